/*
 * A data schema at a non-base URL whose root element is fetched lazily through a
 * CustomDataSchemaRetriever. Structref lookups from it are resolved through
 * DataSchema.getForBaseUri using the same retriever.
 */
package org.taltara.p3p.document.dataschema;

import java.net.MalformedURLException;
import java.net.URL;

import org.taltara.util.uri.UriUtils;

class CustomDataSchema extends DataSchema {
  private CustomDataSchemaRetriever retriever;
  
  CustomDataSchema(URL uri, CustomDataSchemaRetriever retriever) {
    super (uri);
    this.retriever = retriever;
  }

  DataSchema getForReferencedDataElement(String referencedElement)
    throws MalformedURLException
  {
    String baseUri = UriUtils.withoutAnchor (referencedElement);
    // Passing the same retriever means any further custom schema reached through a structref is
    // fetched the same way.
    return DataSchema.getForBaseUri (new URL (baseUri), retriever);
  }

  void initializeElement() throws InvalidDataSchemaException {
    try {
      this.element = retriever.getDataSchemaElementForCustomSchemaAt (this.uri);
    }
    catch (DataSchemaCouldNotBeRetrievedException e) {
      // A retrieval failure becomes unchecked, so callers of getCategoriesFor do not see it as
      // InvalidDataSchemaException.
      throw new RuntimeException (
        "The policy references a custom " +
        "(non-standard) data schema that could not be retrieved:\n" +
        e.getMessage());
    }
  }

}
