package org.taltara.p3p.document;

import java.net.MalformedURLException;
import java.net.URL;

import org.jdom.Element;
import org.taltara.p3p.util.P3pNamespaces;

/**
 * Representation of a DATA-GROUP element of a P3P policy.
 */
public class P3pDataGroupElement extends P3pElement implements org.taltara.util.connective.Matchable {

	private final static String BASE_ATTRIBUTE_NAME = "base";

	private final static String DEFAULT_REFERENCES_BASE_URI_STRING = "http://www.w3.org/TR/P3P/base";

	/**
	 * Shared by all instances and created on the first construction. The URL string is a constant,
	 * so a parse failure is reported as an internal error.
	 */
	private static URL defaultReferencesBaseUri = null;

	private URL referencesBaseUri;

	/**
	 * Constructor as invoked by 
	 * {@link P3pElement#createForElement(Element, Policy)} 
	 * creates a {@link P3pElement} for the given DATA-GROUP element.
	 * @param dataGroupElement  the protocol-independent DATA-GROUP element
	 * @param policy            the enclosing policy
	 * @throws NullPointerException    if the <code>policy</code> parameter is null
	 */
	P3pDataGroupElement(Element dataGroupElement, Policy policy)
			throws InvalidPolicyException {
		super(dataGroupElement, policy);

		if (defaultReferencesBaseUri == null) {
			try {
				defaultReferencesBaseUri = new URL(DEFAULT_REFERENCES_BASE_URI_STRING);
			} catch (MalformedURLException e) {
				throw new RuntimeException(
						"Internal APPEL ruleset evaluator error occurred at "
								+ "P3pDataGroupElement::P3pDataGroupElement (Element)");
			}
		}

		String baseAttributeValue = P3pNamespaces.getP3PAttributeValue(dataGroupElement,
				BASE_ATTRIBUTE_NAME);

		// No base attribute uses the default base. An empty base uses the enclosing policy's URL,
		// which is null when the policy was built without one. Any other value is parsed without
		// context, so it must be an absolute URL by itself.
		if (baseAttributeValue == null) {
			referencesBaseUri = defaultReferencesBaseUri;
		} else if (baseAttributeValue.equals("")) {
			referencesBaseUri = policy.getURL();
		} else {
			try {
				referencesBaseUri = new URL(baseAttributeValue);
			} catch (MalformedURLException e) {
				throw new InvalidPolicyException(
						"base attribute value of <DATA-GROUP> expression is no valid URI: "
								+ baseAttributeValue);
			}
		}
	}

	/**
	 * gets the base URI as specified by a DATA-GROUP element 
	 * @return the base URI against which the ref attributes of the contained DATA 
	 *         elements are resolved
	 */
	public URL getReferencesBaseUri() {
		return referencesBaseUri;
	}

	/*
	 * (non-Javadoc)
	 * @see org.taltara.p3p.document.P3pElement#toString()
	 */
	public String toString() {
		return "P3P <DATA-GROUP> element";
	}

}
