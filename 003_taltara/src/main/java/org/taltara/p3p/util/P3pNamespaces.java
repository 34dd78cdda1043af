package org.taltara.p3p.util;

import org.jdom.Element;
import org.taltara.util.Utils;

/**
 * Class for holding the P3P namespaces known by the P4PP Java API.
 */
public class P3pNamespaces {

	/** Array of the full URL representation of P3P namespaces. The first is the most recent. */
	private static final String[] P3P_NAMESPACE_URIS = {
		"http://www.w3.org/2002/01/P3Pv1", // the most recent namespace
	    "http://www.w3.org/2000/12/P3Pv1",
	    "http://www.w3.org/2000/P3Pv1",
	    "http://www.w3.org/2001/09/P3Pv1"
    };

	/**
	 * Returns the P3P XML namespaces that are known by the P4PP Java API.
	 * @return Returns a String[] of P3P XML namespace declarations.
	 */
	public static String[] getP3pNamespaceUris() {
		return P3P_NAMESPACE_URIS;
	}

	/**
	 * Checks if a String represents a P3P namespace URI.
	 * @param namespaceURI String to be inspected.
	 * @return Returns true if the String does
	 *         represent a  namespace URI, otherwise false is returned.
	 */
	public static final boolean isP3pNamespaceURI(String namespaceURI) {
		return Utils.stringIsContainedInArray(namespaceURI, P3P_NAMESPACE_URIS);
	}

	
	/**
	 * Gets the value for a P3P namespace attribute of a JDOM element.
	 * @param element The element being inspected.
	 * @param attributeName The attribute name possibly prefiexed (e.g. "required")
	 * @return Returns the value belonging to the P3P namespace attribute.
	 */
	public final static String getP3PAttributeValue(Element element, String attributeName) {
		return Utils.getValueForNamespacedAttribute(element, attributeName, P3P_NAMESPACE_URIS);
	}

}
