/*
 * A checked exception that a CustomDataSchemaRetriever throws when it cannot supply a schema's
 * root element.
 */
package org.taltara.p3p.document.dataschema;

public class DataSchemaCouldNotBeRetrievedException extends Exception {

  public DataSchemaCouldNotBeRetrievedException() {
    super();
  }

  public DataSchemaCouldNotBeRetrievedException(String message) {
    super(message);
  }
}
