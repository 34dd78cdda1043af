package org.taltara.p3p.document.dataschema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.taltara.p3p.util.P3pNamespaces;

public class Categories {

  /**
   * Holds Category instances in insertion order.
   */
  private List categories;

  private static final String CATEGORIES_ELEMENT_NAME = "CATEGORIES";

  public Categories(Element dataDefElement) {
    this.categories = createListOfTheCategories (dataDefElement);
  }
  // an empty instance
  public Categories () {
    categories = new ArrayList ();
  }
  
  public String toString () {
    return categories.toString();
  }
  
  public boolean isEmpty () {
    return categories.isEmpty();
  }

  public Iterator iterator () {
    return categories.iterator();
  }
  
  /**
   * Adds each category not already present and keeps the order of first appearance.
   */
  public void union (Categories categories_) {
    Iterator iter = categories_.iterator();
    while (iter.hasNext()) {
      Category nextCategory = (Category) iter.next();
      union (nextCategory);
    }
  }
 
  public void union (Category category_) {
    boolean contained_already = false;
    Iterator iter = this.iterator();
    while (iter.hasNext()) {
      Object nextObject = iter.next();
      // Linear scan where duplicates are judged by equals.
      if (nextObject.equals(category_)) {
        contained_already = true;
        break;
      }
    } // end of while ()
    if (contained_already == false) {
      this.categories.add (category_);
    }
  }
  
  // returns a list containing Category instances corresponding to the
  // categories found in the given data definition element.
  // if there is no category element, the empty list is returned.
  private static List createListOfTheCategories(Element dataDefElement) {
    // Every CATEGORIES child in a P3P namespace contributes, and several such sections are
    // concatenated. Each child of CATEGORIES becomes a Category whatever its namespace. Duplicates
    // are kept here, unlike in union.
    ArrayList categoriesList = new ArrayList();
    List daughter = dataDefElement.getChildren();
    for (int i = 0; i < daughter.size(); i++) {
      Element nextElement = (Element) daughter.get(i);
      if (nextElement.getName().equals(CATEGORIES_ELEMENT_NAME) &&
        P3pNamespaces.isP3pNamespaceURI(nextElement.getNamespaceURI()) ) {
          // categories element found
          List categoryElements = nextElement.getChildren();
          for (int j = 0; j < categoryElements.size(); j++) {
            categoriesList.add (
              Category.getForElement ( (Element) categoryElements.get(j))
            );
          }
      } // end of if ()
    } // end of for ()
    return categoriesList;
  }
}
