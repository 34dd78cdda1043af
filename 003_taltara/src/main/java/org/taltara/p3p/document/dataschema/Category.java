/*
 * A Category names a P3P data category by its element name. getForElement turns other-category
 * elements into ExplainedCategory objects that carry the element text.
 */
package org.taltara.p3p.document.dataschema;

import org.jdom.Element;
import org.jdom.Namespace;

public class Category {

  private static final String OTHER_CATEGORY_NAME = "other-category";
  private String name;
 
  public Category(String name_) {
    this.name = name_;
  }

  public static Category getForElement(Element categoryElement) {
    if (categoryElement.getName().equals(OTHER_CATEGORY_NAME)) {
      String txt = categoryElement.getText();
      // Keeps the explanation non-null so that ExplainedCategory.equals can call equals on it.
      if (txt == null) txt = "";
      return new ExplainedCategory(categoryElement.getName(), txt );
    } else {
      return new Category(categoryElement.getName() );
    }
  }
 
  /**
   * Only names are compared, so a plain Category named other-category equals any
   * ExplainedCategory, while ExplainedCategory.equals also compares explanations; the relation is
   * not symmetric.
   */
  public boolean equals(Object o_) {
    if ( (o_ == null) || !(o_ instanceof Category)) return false;
    Category other = (Category) o_;
    return (this.getName().equals( other.getName() ) );
  }

  public String toString() {
    return new StringBuffer ("category ").append (getName()).toString();
  }

  public Element asElement(Namespace namespace_) {
    return new Element (this.getName(), namespace_);
  }

  protected String getName () {
    return name;
  }
}
