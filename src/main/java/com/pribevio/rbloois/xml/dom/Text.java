/*
 * DOM node that holds one string of character data and returns it through getText.
 */
package com.pribevio.rbloois.xml.dom;

/**
 * A text node, replayed by DOMReader beside plain String children.
 */
public class Text extends DOMObject {
  protected String text;

  public Text(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}
