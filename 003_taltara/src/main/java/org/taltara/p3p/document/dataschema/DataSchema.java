package org.taltara.p3p.document.dataschema;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.taltara.p3p.util.P3pNamespaces;
import org.taltara.util.uri.UriUtils;

/**
 * Representation of a data schema, as referenced by a policy. In
 * particular, this provides methods to retrieve the data schema, if necessary,
 * and to map data element names to categories.
 */
public abstract class DataSchema {

  private static final String
    NAME_ATTRIBUTE_NAME = "name";
  private static final String
    STRUCTREF_ATTRIBUTE_NAME = "structref";
  public static final String
    P3P_BASE_DATA_SCHEMA_URI_STRING = "http://www.w3.org/TR/P3P/base";
  /**
   * Base URI of this schema. Relative structref values are resolved against it.
   */
  URL uri;
  /**
   * Loaded lazily by getDataSchemaElement.
   */
  Element element = null;

  DataSchema(URL uri) {
    this.uri = uri;
  }

  public String toString () {
    return new StringBuffer ("data schema at \"")
      .append (uri).append ("\"").toString();
  }
  
  /**
   * Picks the schema for a reference of the form base#name by dropping the anchor.
   */
  public static DataSchema getForReferencedDataElement(
    String referencedElement,
    CustomDataSchemaRetriever customSchemaRetriever
  )
    throws MalformedURLException
  {
    String baseUri = UriUtils.withoutAnchor (referencedElement);
    return getForBaseUri (new URL (baseUri), customSchemaRetriever);
  }

  /**
   * Retrieve the category to which the data element/set with the given name is
   * mapped by this (base) data schema.
   */
  public Categories getCategoriesFor(String dataName)
    throws InvalidDataSchemaException, InvalidReferenceException
  {
     
    try {
      // Lookup always starts at DATA-DEF elements. DATA-STRUCT elements are reached only by
      // following structref.
      return getCategoriesRec (SchemaElementType.DATA_DEF, dataName);
    }
    catch (InvalidReferenceException ire) {
      // Any unresolved reference deeper in the recursion is reported with the name asked for here,
      // and the inner message is dropped.
      throw new InvalidReferenceException (
        new StringBuffer ("Referenced data element (or data set) ")
          .append (dataName)
          .append (" was not defined in ")
          .append (this)
          .append (".")
          .toString()
      );
    }
  }

  abstract DataSchema getForReferencedDataElement(
    String referencedElement
  )
  throws MalformedURLException;

  /**
   *
   *  @param type_ SchemaElementType value which restricts the type of schema
   *               elements to be regarded
   */

  public Categories getCategoriesRec(SchemaElementType type_, String dataName)
    throws InvalidDataSchemaException, InvalidReferenceException
  {
 
    // Only the first child in document order whose name equals dataName, or is a dotted prefix of
    // it, decides. Element names are compared without checking their namespace.
    List childrenList = getDataSchemaElement().getChildren(); 
    // for each child element:
    for (int i = 0; i < childrenList.size(); i++) {
      Element childElem = (Element) childrenList.get(i);
      // if child element is a type_ element:
      if (childElem.getName().equals(type_.getName()) ) {
        String nameValue = P3pNamespaces.getP3PAttributeValue (
          childElem, NAME_ATTRIBUTE_NAME);
        if (nameValue == null) {
          throw new InvalidDataSchemaException (
            "<DATA-DEF> and <DATA-STRUCT> " +
            "elements must always have a name attribute!");
       }
 	  // if name value is equal to the given dataName argument
        if (nameValue.equals(dataName) ) {
	// check if categories are defined within the current
	// schema element. If yes: then return these categories:
         Categories categories = new Categories(childElem);
         // Categories declared on the element take precedence over structref.
         if (!categories.isEmpty() ) {
           return categories;
         } else {
           // found the respective schema element but categories were not defined within that
           // element. so we check whether the structref attribute is present:
           String structref = P3pNamespaces.getP3PAttributeValue (
             childElem, STRUCTREF_ATTRIBUTE_NAME
           );
           // if we are looking for a data-struct element and the structref
           // attribute is present: we dereference it and return the
           // categories found at the referenced element.
           if ((type_ == SchemaElementType.DATA_STRUCT)
             && (structref != null)
          ) {
           URL structrefUrl;
           try {
            // A relative structref such as "#x" resolves against this schema's URI and so stays in
            // the same schema.
            structrefUrl = new URL (uri, structref);
           }
           catch (MalformedURLException e) {
            throw new InvalidDataSchemaException (
              new StringBuffer ("structref attribute \"")
              .append (structref)
              .append ("\" was no valid URI reference.")
              .toString()
            );
           }
           // The anchor of the structref names the DATA-STRUCT to search. For example, "#person"
           // gives "person" in the schema the URL points to.
           String nextDataName = structrefUrl.getRef();
	   try {
           return getForReferencedDataElement (structrefUrl.toExternalForm())
             .getCategoriesRec (
               SchemaElementType.DATA_STRUCT, nextDataName)
             ;
	   }
	   catch (MalformedURLException e) {
	     // can't happen
	     throw new RuntimeException (
	       "Internal Error: URL::toExternalForm () returned invalid URL?!"
	     );
       }
          }
           
         }
         
         // An exact DATA-DEF match without categories yields an empty result, because its
         // structref is not followed. The same holds for an exact DATA-STRUCT without structref.
         return new Categories(); // return an empty list

        }
        else
        // now look if only a part of the given dataName matches. If this is
        // the case, then we have a dot separated dataName which points to a
        // subelement of the <DATA-STRUCT> element just found.
        if (dataName.startsWith (new StringBuffer (nameValue).append (".").toString()) )
        {
          // found the respective schema element, though the categories had to be taken
          // from the element referenced by the defining structref attribute.
          // if we are looking for a data-struct element and the categories
          // attribute is present in the current element, then return
          // these:

          Categories categories = new Categories (childElem);
          // A DATA-STRUCT with its own categories covers every sub-name. A DATA-DEF always goes
          // through structref.
          if (
            (type_ == SchemaElementType.DATA_STRUCT) &&
            ( !categories.isEmpty() )
          ) {
            return categories;
          }
          // (else:) the structref attribute must be present: dereference it
          // and return the categories found at the referenced element, if
          // any. this result overrides the categories just found.
          // otherwise return the categories of the current element.
          String nextDataName =
          dataName.substring (nameValue.length());

          // substring keeps the leading dot. For example, dataName "user.name.given" under name
          // "user" gives ".name.given".
          String structref =
          P3pNamespaces.getP3PAttributeValue (childElem, STRUCTREF_ATTRIBUTE_NAME);
          URL structrefUrl;
          if (structref == null )
          {
            // A dotted name under an element without structref cannot be resolved.
            throw new InvalidReferenceException (
              "Referenced data element (or data set) was not defined in " +
              "the referenced data schema."
            );
          }
          else {
            try {
             structrefUrl = new URL (uri, structref);
            }
            catch (MalformedURLException e) {
             throw new InvalidDataSchemaException (
               new StringBuffer ("structref attribute \"")
               .append (structref)
               .append ("\" was no valid URI reference.")
               .toString()
             );
            }
           }
           
           // Example: structref "#person" with ".name.given" gives "person.name.given", searched
           // as a DATA-STRUCT.
           nextDataName = new StringBuffer ().append (structrefUrl.getRef())
             .append (nextDataName).toString();
           Categories categoriesFound;
           try {
           categoriesFound = getForReferencedDataElement (
             structrefUrl.toExternalForm()
           ) .getCategoriesRec (
             SchemaElementType.DATA_STRUCT,
             nextDataName
           );
    	   }
	       catch (MalformedURLException e) {
    	     // can't happen
    	     throw new RuntimeException (
	           "Internal Error: URL::toExternalForm () returned invalid URL?!"
           );
           }

           // Referenced categories override the element's own. If they are empty, the element's
           // own categories are returned, which may also be empty.
           if (!categoriesFound.isEmpty()) {
             return categoriesFound;
           }
           
       return categories;
        }
      } // end of if ()
    } // end of for ()

    // we have searched the whole data schema but didn't find any data schema
    // element carrying the name to be searched for.
    // in this case we are going to look at the schema elements of the given
    // type for a dotted name starting with the given dataName:
    List dataNames =
      getDataSchemaTypeNameAttributesForDataArgument(type_, dataName);
    // Fallback when no element matched: collect the names that extend dataName and union their
    // categories. For example, "user" collects "user.name" and "user.home". Each of these may fall
    // back again.
    if (dataNames.isEmpty()) {
      // No exact, prefix or extending name exists.
      throw new InvalidReferenceException (
        "Data element/set was not defined in the data schema.");
    }
    Iterator iter = dataNames.iterator();
    Categories cat = new Categories ();
    while (iter.hasNext()) {
      String nextDottedName = (String) iter.next();
      cat.union (getCategoriesRec (type_, nextDottedName));
    }
    return cat;
  }

  /**
   * Retrieve a list of all attributes named "name" of all Elements starting
   * with the string argument's value with a dot added.
   *
   * Attributes must not be null.
   *
   * @param type_
   * Specify the type of schema elements to be considered
   *
   * @param argument
   * String which is considered while reading the <name> attributes of the
   * child elements of the schema root element
   *
   * @return
   * the list of matching name values, empty if there was none.
   */
  private List getDataSchemaTypeNameAttributesForDataArgument (
    SchemaElementType type_, String argument
  )
    throws InvalidDataSchemaException {

    // 10 is only the initial capacity.
    List namesFound = new ArrayList(10);
    List childrenList = getDataSchemaElement().getChildren();
    for (int i = 0; i < childrenList.size(); i++) {
      Element childElem = (Element) childrenList.get(i);
      if (childElem.getName().equals(type_.getName())) {
        // childElem is a type_ element
        String nameValue = P3pNamespaces.getP3PAttributeValue (
          childElem, NAME_ATTRIBUTE_NAME);
        if (nameValue == null) {
          throw new InvalidDataSchemaException (
            "<DATA-STRUCT> element had no name attribute!");
        }
        // The added dot keeps "username" from matching the argument "user".
        if (nameValue.startsWith (new StringBuffer (argument).append (".").toString())) {
          namesFound.add (nameValue);
        }
      }
    }
    return namesFound;
  }

  /**
   * Any URI other than the base gets a new CustomDataSchema on every call, so its element is
   * retrieved again each time.
   */
  static DataSchema getForBaseUri (URL baseUri, CustomDataSchemaRetriever customRetriever) {
    try {
      if (baseUri.equals (new URL (P3P_BASE_DATA_SCHEMA_URI_STRING))) {
        return P3pBaseDataSchema.getInstance();
      }
    }
    catch (MalformedURLException e) {
        /* this should not happen !*/
        throw new RuntimeException (
          "Internal error in class DataSchema:\n" +
          "P3P_BASE_DATA_SCHEMA_URI_STRING was no valid URL string!");
    }

    return new CustomDataSchema (baseUri, customRetriever);
  }
  
  private Element getDataSchemaElement() throws InvalidDataSchemaException {
    // Retried on each call while initializeElement leaves element null.
    if (element == null) {
      initializeElement();
    }
    return element;
  }

  abstract void initializeElement() throws InvalidDataSchemaException;

}
