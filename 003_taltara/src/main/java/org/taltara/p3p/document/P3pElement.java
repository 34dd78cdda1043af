package org.taltara.p3p.document;

import java.util.List;

import org.jdom.Element;
import org.taltara.p3p.util.P3PLogger;

/**
 * Representation of an element of a P3P policy. Decides (on construction) class to which
 * P3P elements get translated for DATA elements ({@link P3pDataElement}), DATA-GROUP
 * elements ({@link P3pDataGroupElement}), and others (by default {@link P3pElement}).<br>
 * <br>
 * Caution: In order to correctly deal with category expansion, construction of data
 * elements must go through the <code>createForElementAndFather</code>
 * method specially provided for this.
 */
public class P3pElement implements ContainableWithinAP3pElement {

	/**
	 * Compared with the local name only, so a DATA element in any namespace takes the DATA path.
	 */
	private final static String DATA_ELEMENT_NAME = "DATA";

	private final static String DATA_GROUP_ELEMENT_NAME = "DATA-GROUP";

	/** hasBeenMatchedFlag */
	private boolean hasBeenMatchedFlag = false;

	/**
	 * P3P elements and pcdatas contained within this element (invariant: initially null,
	 * is set once at getContainedP3pElements)
	 */
	protected P3pElementsAndPcdatas containedP3pElements = null;

	/** Element that forms the core of the P3pElement */
	private org.jdom.Element element;

	/** <code>Policy</code> that this <code>P3pElement</code> is part of */
	private Policy policy;

	/**
	 * Constructor.
	 * @param element      the respective element from an organic XML document
	 * @param policy       the policy this <code>P3pElement</code> forms part of
	 */
	protected P3pElement(org.jdom.Element element, Policy policy) {
		this.element = element;
		this.policy = policy;
	}

	/**
	 * Creates P3pElements of subclasses of {@link P3pElement}, depending on given 
	 * (DATA or DATA-GROUP) elements. DATA elements need their enclosing DATA-GROUP
	 * element in order to resolve their references.
	 * @param element  the respective element from an organic XML document
	 * @param father   P3pElement being the logical enclosing element for the given
	 *          <code>org.jdom.element</code>
	 * @param policy   the policy this <code>P3pElement</code> forms part of
	 * @throws InvalidPolicyException      if the policy when a DATA element occurs that 
	 *                                     is not within an DATA-GROUP element
	 * @return P3pElement according to element name
	 * @see P3pElement#createForElement(Element, Policy)
	 */
	public static P3pElement createForElementAndFather(Element element, P3pElement father,
			Policy policy) throws InvalidPolicyException {
		// DATA elements need the base URI of their DATA-GROUP father, so they are handled here and
		// never passed on to createForElement.
		if (isDataElement(element)) { // is DATA
			if (father == null) {
				throw new InvalidPolicyException(
						"A <DATA> element must have an enclosing <DATA-GROUP> element.");
			}
			// Is DATA element and has father
			try {
				// The cast requires the father to be a DATA-GROUP. Any other father type becomes
				// an InvalidPolicyException instead of a ClassCastException leaving this method.
				return new P3pDataElement(element, ((P3pDataGroupElement) father)
						.getReferencesBaseUri(), policy);
			} catch (ClassCastException e) {
				throw new InvalidPolicyException(
						"Father of <DATA> element must be a <DATA-GROUP> element, but was "
								+ element + ".");
			}
		} else
		// is not DATA
		{
			try {
				// createForElement throws IllegalArgumentException only for DATA elements, which
				// the branch above already took, so reaching the catch is an internal error.
				return createForElement(element, policy);
			} catch (IllegalArgumentException e) {
				throw new RuntimeException(
						"Internal error within APPEL rule evaluator in P3pElement::"
								+ "createForElementAndFather ().");
			}
		}
	}

	/**
	 * creates P3pElements of subclasses of <code>P3pElement</code>, depending on given
	 * DATA-GROUP or other elements.<br>
	 * <br>
	 * This method does not deal with <code>element</code>s representing DATA elements.
	 * This is done by <code>createForElementAndFather</code>.
	 * @param element  the respective element from an organic XML document
	 * @param policy   the policy this <code>P3pElement</code> forms part of
	 * @throws InvalidPolicyException    if a DATA-GROUP element is invalid
	 * @throws IllegalArgumentException  if <code>element</code> is a DATA element, which can 
	 *                                   only be constructed through 
	 *                                   <code>createForElementAndFather</code>
	 * @return P3pElement depending on the element given
	 */
	public static P3pElement createForElement(Element element, Policy policy)
			throws InvalidPolicyException, IllegalArgumentException {
		// DATA-GROUP is tested first, DATA is rejected, and every other name becomes a plain
		// P3pElement.
		if (isDataGroupElement(element)) // is DATA-GROUP
		{
			return new P3pDataGroupElement(element, policy);
		} else {
			// is DATA
			// a DATA element needs a father, so it must be created through
			// createForElementAndFather instead
			if (isDataElement(element)) {
				throw new IllegalArgumentException(
						"DATA element expressions cannot be created by calling"
								+ " P3pElement::createForElement (). Call "
								+ "P3pElement::createForElementAndFather() instead!");
			} else {
				// any other element:
				return new P3pElement(element, policy);
			}
		}
	}

	/**
	 * Method is needed for P3pDataElements: In order to expand the categories, they need
	 * the data schema retriever of their policy.
	 * @return the policy this <code>P3pElement</code> forms part of
	 */
	Policy getPolicy() {
		return policy;
	}

	/**
	 * returns whether <code>element</code> is a DATA element
	 */
	private static boolean isDataElement(Element element) {
		return element.getName().equals(DATA_ELEMENT_NAME);
	}

	/**
	 * returns whether <code>element</code> is a DATA-GROUP element
	 */
	private static boolean isDataGroupElement(Element element) {
		return element.getName().equals(DATA_GROUP_ELEMENT_NAME);
	}

	/**
	 * see {@link org.taltara.util.connective.Matchable#setHasBeenMatched()}.
	 */
	public void setHasBeenMatched() {
		hasBeenMatchedFlag = true;
	}

	/**
	 * computes and returns the P3P elements and PC data contained within this element
	 * @return the P3P elements and PCDATAs contained within this element
	 */
	public P3pElementsAndPcdatas getContainedP3pElements() throws InvalidPolicyException {
		// Built on first request and cached afterwards. Building constructs the child P3pElements,
		// and for DATA children this rewrites ref attributes and CATEGORIES children in the JDOM
		// tree.
		if (containedP3pElements == null) {
			initializeContainedP3pElements();
		}
		if (P3PLogger.isDebugEnabled())
			P3PLogger.debug("ContainedP3pElements returned: " + containedP3pElements);
		return containedP3pElements;
	}

	/**
	 * gets attributes as returned from <code>getAttributes()</code> of the contained
	 * <code>org.jdom.Element</code>.
	 */
	public List getAttributes() {
		// The JDOM attribute list is handed out without copying here.
		return element.getAttributes();
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "P3P element <" + element.getName() + ">";
	}

	/**
	 * returns whether the contained element has the given name
	 */
	public boolean hasEqualName(String nameToCompare) {
		return element.getName().equals(nameToCompare);
	}

	/*
	 * (non-Javadoc)
	 * @see org.taltara.p3p.document.ContainableWithinAP3pElement#resetExactMatchingInfo()
	 */
	public void resetExactMatchingInfo() {
		// Clears only this element's own flag. Contained entries are reset through
		// P3pElementsAndPcdatas.
		setHasNotBeenMatched();
	}

	/*
	 * (non-Javadoc)
	 * @see org.taltara.p3p.document.ContainableWithinAP3pElement#hasBeenMatchedExactly()
	 */
	public boolean hasBeenMatchedExactly() {
		// this class' hasBeenMatched is identical to hasBeenMatchedExactly
		return hasBeenMatched();
	}

	/*
	 * (non-Javadoc)
	 * @see org.taltara.p3p.document.ContainableWithinAP3pElement#hasBeenMatched()
	 */
	public boolean hasBeenMatched() {
		return hasBeenMatchedFlag;
	}

	/**
	 * initializes the set of contained P3P elements and PC data
	 */
	protected void initializeContainedP3pElements() throws InvalidPolicyException {
		// Passing this element as the father lets DATA children reach their DATA-GROUP's base URI.
		containedP3pElements = new P3pElementsAndPcdatas(this);
	}

	/**
	 * Gets element as given to instance.
	 * @return the <code>Element</code> used for creation
	 */
	Element getElement() {
		return element;
	}

	/**
	 * Resets the matched flag.
	 */
	private void setHasNotBeenMatched() {
		this.hasBeenMatchedFlag = false;
	}

}
