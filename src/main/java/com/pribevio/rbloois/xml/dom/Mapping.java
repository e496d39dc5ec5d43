/*
 * Value holder for one namespace binding; toString renders it as prefix=uri, for example
 * "r=urn:r", as the element log shows.
 */
package com.pribevio.rbloois.xml.dom;

/**
 * Binds a namespace prefix to a URI; a null prefix is the default namespace.
 */
public class Mapping {
  protected String prefix;
  protected String uri;

  public Mapping(String prefix, String uri) {
    this.prefix = prefix;
    this.uri = uri;
  }

  public String getURI() {
    return uri;
  }

  public String toString() {
    return prefix + "=" + uri;
  }
}
