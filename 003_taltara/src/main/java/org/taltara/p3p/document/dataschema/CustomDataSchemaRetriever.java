package org.taltara.p3p.document.dataschema;

import java.net.URL;

import org.jdom.Element;

/**
 * An interface for custom data schema retrievers.
 */
public interface CustomDataSchemaRetriever {

  /**
   * Retrieve the custom data schema at the given URI and return the JDOM
   * Element representing its root element.
   */
  Element getDataSchemaElementForCustomSchemaAt(URL uri)
    throws DataSchemaCouldNotBeRetrievedException, InvalidDataSchemaException;
}
