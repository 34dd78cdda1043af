package org.taltara.p3p.document.dataschema;

/**
 * Only this package can create it. DataSchema.getCategoriesFor rewraps it with the name that was
 * looked up.
 */
public class InvalidReferenceException
  extends Exception
{
  /**
   * Constructor for InvalidReferenceException.
   */
  InvalidReferenceException()
  {
    super();
  }

  /**
   * Constructor for InvalidReferenceException.
   * @param message
   */
  InvalidReferenceException(String message)
  {
    super(message);
  }

}
