/*
 * A default CustomDataSchemaRetriever that supports no custom schemas. Every lookup fails with
 * DataSchemaCouldNotBeRetrievedException, which CustomDataSchema.initializeElement turns into a
 * RuntimeException.
 */
package org.taltara.p3p.document;

import java.net.URL;

import org.jdom.Element;
import org.taltara.p3p.document.dataschema.CustomDataSchemaRetriever;
import org.taltara.p3p.document.dataschema.DataSchemaCouldNotBeRetrievedException;
import org.taltara.p3p.document.dataschema.InvalidDataSchemaException;

/**
 * A very simple default custom data schema retriever that always throws an
 * exception.
 */
public class SimpleDataSchemaRetriever implements CustomDataSchemaRetriever {
  public SimpleDataSchemaRetriever() {
  }
  public Element getDataSchemaElementForCustomSchemaAt(URL uri)
    throws DataSchemaCouldNotBeRetrievedException, InvalidDataSchemaException
  {
    // This is thrown for every URL, including null, and the declared InvalidDataSchemaException is
    // never thrown here.
    throw new DataSchemaCouldNotBeRetrievedException (
      "Unfortunately, custom data schemas are not supported yet.\n" +
      "You might want to add some support\n" +
      "by providing an implementation of the" +
      "DataSchemaRetriever interface !"
    );

  }
}
