package org.taltara.p3p.document;

import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.taltara.proxy.Cookie;
import org.taltara.proxy.HttpRequest;

/**
 *	PolicyReference represents a parsed Policy Reference File. It is constructed
 *	with a file and can return the location of a matching
 * remote policy.
 *
 */
public class PolicyReference extends P3PDocument {

	/** keeps track how many PolicyReference objects were created */
	static int objectCounter = 1;

	/** Hashtable containing Hint objects */
	private Hashtable hints;
	/** PolicyCollection object containing all Policy instances */
	private PolicyCollection policyCollection;
	
	/**
	 *  cretes a new PolicyReference from a local file
	 *
	 *  @param prf a local XML Policy Reference File
	 *  @param prfURL the URL of the Policy Reference File. 
	 */
	public PolicyReference(File prf, URL prfURL)
		throws P3PDocumentNotConstructableException {
		// Each instance takes the next number, starting at 1. The number only labels the debug log
		// lines.
		myID = objectCounter++;
		documentMethodCall("constructor");
		
		try {
			// Parse failures arrive as JDOMException and are rethrown below with only their
			// message.
			file2dom(prf);
			Element references = rootElement.getChild("POLICY-REFERENCES", myNamespace);
			Element expiryElement = references.getChild("EXPIRY", myNamespace);
			List hintList = references.getChildren("HINT", myNamespace);
			// expiryDate is set before handleHints runs because every Hint receives it. A PRF
			// without EXPIRY gets the default ExpiryDate, and an EXPIRY in the past aborts
			// construction.
			if (expiryElement == null) 
				expiryDate = new ExpiryDate();
			else 
				expiryDate = new ExpiryDate(expiryElement);
			//now the collection of inline policies:
			Element policies = rootElement.getChild("POLICIES", myNamespace);
			// Without POLICIES, policyCollection stays null and getInlinePolicy always throws.
			if (policies != null)
				policyCollection = new PolicyCollection(policies, prfURL);
			//finally if present the hints:
			if (!hintList.isEmpty())
				handleHints(hintList);
		}
		catch (JDOMException je) {
			// All three checked failures become P3PDocumentNotConstructableException and keep only
			// the message.
			throw new P3PDocumentNotConstructableException(je.getMessage());
		}
		catch (ExpiryInThePastException eitpe) {
			throw new P3PDocumentNotConstructableException(eitpe.getMessage());
		}
		catch (UnparsableExpiryElementException uee) {
			throw new P3PDocumentNotConstructableException(uee.getMessage());
		}
		finally {
			printDone("constructor");
		}
	}

	/**
	 *  Extracts the Hint information from the abstract JDOM representation
	 *
	 *  @param hintList a List of HINT Elements
	 */
	private void handleHints(List hintList) {
		// Keyed by host, so a later HINT for the same host replaces an earlier one.
		hints = new Hashtable();
		Hint hint;
		Element hintElement;
		for (Iterator it = hintList.iterator(); it.hasNext(); ) {
			hintElement = (Element) it.next();
			hint = new Hint(hintElement, expiryDate); 
			hints.put(hint.getHost(), hint);
		}
	}
	
	/**
	 * Looks up a policy inlined in this PRF's POLICIES section by name, and throws when the PRF
	 * had none.
	 */
	public Policy getInlinePolicy(String name) 
		throws NoSuchPolicyException {
		if (policyCollection != null) {
			return policyCollection.getPolicyByName(name);
		}
		else throw new NoSuchPolicyException("There are no policies in this PRF.");
	}
	
	/**
	 *  Returns a Hashtable filled with Hint objects.
	 *
	 *  @return  a Hashtable containing Hint objects
	 */
	public Hashtable getHints() {
		// null when the PRF had no HINT elements.
		return hints;
	}
	
	/**
	 *  This method takes the path of the requested resource and searches the policy
	 *  reference file for a matching resource. If a POLICY-REF element is found
	 *  it returns the URI of the 'about' (policy file) attribute.
	 *  If no match is found, the return value is null.
	 *
	 *  @return the URI String or null, if no match was found
	 */
	public String getPolicyLocationForRequest(HttpRequest request) {
		return getPolicyLocation(new MatchObject(request));
	}
	
	public String getPolicyLocationForCookie(HttpRequest request, Cookie cookie) {
		return getPolicyLocation(new CookieMatchObject(request, cookie));
	}
	
	/**
	 * POLICY-REFs are tried in document order, and the first one with a matching include and no
	 * applying exclusion wins. Returns null when none does. The about value is returned as written
	 * and is not resolved against the PRF's URL.
	 */
	private String getPolicyLocation(Matchable matchObject) {
			documentMethodCall("getPolicyLocation");
				try {
					Element pSection = rootElement.getChild ("POLICY-REFERENCES", myNamespace);
					java.util.List pRefs = pSection.getChildren ("POLICY-REF", myNamespace);
					String locationFound = null;
					for (Iterator it = pRefs.iterator(); it.hasNext(); ) {
						Element policyRef = (Element) it.next();
						// if matchObject simply doesn't care about INCLUDEs and EXCLUDEs
						// (e.g. cookie-use-matchObject) then we can save ourselves the
						// trouble to look into them
						if (matchObject.methodIsNotRelevantFor(policyRef)) continue;
						else {
							// A POLICY-REF without an about attribute also yields null here, so
							// the search moves on to the next one.
							locationFound = processInAndExcludes(policyRef, matchObject);
							if (locationFound != null) return locationFound;
						}
					}
					return locationFound;
				}
			finally {
				printDone("getPolicyLocation");
			}
	}
			
	/**
	 *  checks EXCLUDE and INCLUDE elements of a POLICY-REF element against
	 * the match object. It always treats EXCLUDEs with higher priority, i.e. if the
	 * path is matched by both an INCLUDE and an EXCLUDE, then null will be returned.
	 *
	 *  @param policyRef a POLICY-REF element
	 *  @param matchObject MatchObject instance of path to be matched
	 *  @return  null, if no match is found; a String representing the location of the
	 *           remote policy file otherwise.
	 */

	private String processInAndExcludes(Element policyRef, Matchable matchObject) {
		documentMethodCall("processInAndExcludes");
		try {
			// Exclusion is checked first so that it overrides any matching include.
			if (matchObject.isExcludedBy(policyRef)) return null;
			else {
				// The match object chooses which child elements count as includes.
				Iterator it = policyRef.getChildren (matchObject.getIncludeTag(), myNamespace).iterator();
				while (it.hasNext()) {
					Element include = (Element)it.next();
					if (matchObject.isMatchedBy(include)) return policyRef.getAttributeValue ("about");
				}
			}
			return null;
		}
		finally {
			printDone("processInAndExcludes");
		}
			
	}		 	
}
