package org.taltara.p3p.document.dataschema;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * A category which does not have a name that can be built using plain XML
 * namespace constraints (as all the P3P-defined categories do), but which
 * extends the Category class and, instead, carries an explanatory sentence
 * detailing the meaning of the category.
 *
 */
class ExplainedCategory extends Category {

  private String explanation;
  
  public ExplainedCategory(String name, String explanation) {
    super(name);
    this.explanation = explanation;
  }

  /**
   * Both name and explanation must match, and this side never equals a plain Category.
   */
  public boolean equals(Object o_) {
    if (
      (o_ == null) ||
      !(o_ instanceof ExplainedCategory)
    ) return false;

    ExplainedCategory other = (ExplainedCategory) o_;
    return (
      (this.getName().equals(other.getName()) ) &&
      (this.getExplanation().equals(other.getExplanation()) ) );
  }

  public String toString() {
    return new StringBuffer ("category ")
      .append (getName()).append (" (")
      .append (getExplanation()).append (")").toString();
  }

  /**
   * The explanation becomes the element's text content.
   */
  public Element asElement(Namespace namespace_) {
    return new Element (this.getName(), namespace_)
      .addContent (this.getExplanation());
    }

  private String getExplanation () {
    return explanation;
  }

}
