/*
 * Unchecked exception thrown by Element mutators after lock; every constructor only passes its
 * arguments to RuntimeException.
 */
package com.pribevio.rbloois.xml.dom;

public class LockedException extends RuntimeException {
  public LockedException() {
  }

  public LockedException(String string) {
    super(string);
  }

  public LockedException(String string, Throwable throwable) {
    super(string, throwable);
  }

  public LockedException(Throwable throwable) {
    super(throwable);
  }
}
