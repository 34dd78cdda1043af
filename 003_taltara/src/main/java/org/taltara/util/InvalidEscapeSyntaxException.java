/*
 * Checked exception signalling a malformed escape sequence, optionally carrying a message.
 */
package org.taltara.util;


public class InvalidEscapeSyntaxException extends Exception {



  public InvalidEscapeSyntaxException () {
    super();
  }


  
  public InvalidEscapeSyntaxException (String message) {
    super(message);
  }

}
