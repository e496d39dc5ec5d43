package com.pribevio.rbloois;

/**
 * Provides support for getting the version
 * of your module. For this you need to do the following:<pre><code>
 * 	MyClass.java
 * 	Version.java
 * 	<b>version.properties</b>
 * 	all.jar
 * </code></pre>
 * The all.jar should contain <code>MyClass.class</code>,
 * <code>Version.class</code> and <b>version.properties</b> and
 * <i>all</i> of them should be in one package.
 * Now see the contents of each type of file:
 * <dl>
 * <dt>MyClass.java</dt>
 * <dd>In your code you will call your classes <code>getVersion()</code>
 * method, which will find the <code>Version.class</code> first somewhere
 * up in the inheritance tree and then read the <b>version.properties</b>
 * to get your version string.
 * <pre><code>
 * public class MyClass extends Version {
 *     ...
 *     public void tellMyVersion() {
 *         System.out.println(getVersion());
 *     }
 * }
 * </code></pre>
 * Note that there is nothing in MyClass that specifies the version.
 * </dd>
 * <dt>Version.java</dt>
 * <dd>The class that provides the facilities to read the version from the
 * <b>version.properties</b> file. Here it is:
 * <pre><code>
 * public class Version extends VersionSupport {}
 * </code></pre>
 * You only need to do something in this class if you want
 * to override the finding of the <b>version.properties</b>. See
 * <code>VersionSupport</code> for more info on this.
 * </dd>
 * <dt>version.properties</dt>
 * <dd>This looks like this:<pre><code>
 * module.version=0.2
 * </code></pre>
 * You will only have to update this when you release a new version.
 * </dd>
 * <dt>all.jar</dt>
 * <dd>It's necessary to zip up all these classes in the one jar so that
 * the <code>Version.class</code> can be resolved in the package where
 * MyClass resides.
 * </dd>
 * </dl>
 * <p>
 * The import statements required for each of these files are as
 * follows:
 * <br>MyClass.java:<pre><code>import com.xxx.whatever.Version;</code></pre>
 * <br>Version.java:<pre><code>import com.xxx.whatever.VersionSupport;</code></pre>
 */
public class Version extends VersionSupport
{
}
