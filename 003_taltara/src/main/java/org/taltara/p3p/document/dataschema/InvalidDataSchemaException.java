package org.taltara.p3p.document.dataschema;

/**
 * Constructors are package-private, so only this package raises it and other code can only catch
 * it.
 */
public class InvalidDataSchemaException
  extends Exception
{
  /**
   * Constructor for InvalidDataSchemaException.
   */
  InvalidDataSchemaException()
  {
    super();
  }

  /**
   * Constructor for InvalidDataSchemaException.
   * @param message
   */
  InvalidDataSchemaException(String message)
  {
    super(message);
  }

}
