/*
 * Holds one mutable indentation width, kept per thread by Logger.
 */
package com.pribevio.rbloois.logging;

class Indent {

    int indent;

    int get() {return indent;}
    void set( int indent) { this.indent = indent; }

}
