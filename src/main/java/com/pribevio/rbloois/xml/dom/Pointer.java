/*
 * Mutable index holder; ElementTraversal keeps one per level on its stack.
 */
package com.pribevio.rbloois.xml.dom;

class Pointer {
  int pointer;

  Pointer(int pointer) {
    this.pointer = pointer;
  }

  int increment() {
    return ++pointer;
  }

  int get() {
    return pointer;
  }

  void set(int pointer) {
    this.pointer = pointer;
  }
}
