/*
 * JUnit tests that build PolicyReference objects from XML files in a testfiles directory on the
 * system classpath. They check expiry parsing, request and cookie policy lookup, inline policy
 * retrieval and hint indexing. Request tests parse HttpRequest objects either from text files or
 * from a request line built in memory.
 */
package org.taltara.p3p.document;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.jdom.Attribute;
import org.jdom.Element;
import org.taltara.proxy.Cookie;
import org.taltara.proxy.HttpRequest;
import org.taltara.proxy.IllegalMethodException;

public class PolicyReferenceTest extends TestCase {

	/** directory where our testfiles are stored */
	private final static File testDir = getTestDir();
	
	static File getTestDir() {
		String testDirString = "org/taltara/p3p/document/" + "testfiles";
		// getSystemResource returns null when the directory is not on the classpath, and then
		// initialising testDir fails before any test runs.
		URL testDirURL = ClassLoader.getSystemResource(testDirString);
		return new File (testDirURL.getFile());
	}
		
	public PolicyReferenceTest(String name) {
		super(name);
	}

	/**
	 *  Test the constructor
	 */
	public void testCreatePR() throws P3PDocumentNotConstructableException, ExpiryInThePastException,
			UnparsableExpiryElementException {
		File p3p = new File(testDir, "infomesh.net.w3c.p3p.xml");
		File w3c = new File(testDir, "www.cdt.org.w3c.p3p.xml");
		File p3pNo;
		p3pNo = new File(testDir, "p3p.xml");
		PolicyReference pref1 = new PolicyReference(p3p, null);
		PolicyReference pref2 = new PolicyReference(w3c, null);
		// Compares the expiry parsed from p3p.xml with an ExpiryDate built here from a hand-made
		// EXPIRY element, using ExpiryDate.equals.
		ExpiryDate myExpiry = new PolicyReference(p3pNo, null).getExpiryDate ();
		Element myExpiryElement = new Element ("EXPIRY");
		myExpiryElement.addAttribute(new Attribute("date", "Wed, 01 May 2199 08:49:37 GMT"));
		ExpiryDate myExpiry2 = new ExpiryDate (myExpiryElement);
		Assert.assertTrue(pref1 != null);
		Assert.assertTrue(pref2 != null);
		Assert.assertTrue(myExpiry2.equals(myExpiry));
	}

	/**
	 *  Test the getPolicyLocation() method 
	 *
	 */
	
	public void testGetPolicyLocationRequest() throws FileNotFoundException, IOException, IllegalMethodException,
			P3PDocumentNotConstructableException, MalformedURLException {
		File prfFile = new File(testDir, "p3p.xml");
		File request = new File(testDir, "Request1.txt");
		FileInputStream requestStream = new FileInputStream(request);
		PolicyReference prf = new PolicyReference(prfFile, null);
		HttpRequest hr = HttpRequest.createHttpRequest(requestStream);
		requestStream.close();
		// This passes only if Request1.txt matches an INCLUDE under a POLICY-REF whose about
		// attribute is /~jdoe/Policy.xml, and that entry's EXCLUDEs do not match.
		Assert.assertEquals(prf.getPolicyLocationForRequest(hr), "/~jdoe/Policy.xml");
	}

	public void testGetInlinyPolicy() throws P3PDocumentNotConstructableException, NoSuchPolicyException {
		File prfFile = new File(testDir, "p3p.xml");
		PolicyReference prf = new PolicyReference(prfFile, null);
		// The expected value is JDOM's Element.toString output for a POLICY root element in the
		// P3P namespace.
		Assert.assertEquals("[Element: <POLICY [Namespace: http://www.w3c.org/2000/12/P3Pv1]/>]",  prf.getInlinePolicy("policy1").getJdom().getRootElement().toString());
	}

	public void testGetPolicyLocationForCookie() throws FileNotFoundException, IOException, IllegalMethodException,
			P3PDocumentNotConstructableException, MalformedURLException {
		File prfFile = new File(testDir, "p3p.xml");
		File request = new File(testDir, "Request3.txt");
		FileInputStream requestStream = new FileInputStream(request);
		PolicyReference prf = new PolicyReference(prfFile, null);
		HttpRequest hr = HttpRequest.createHttpRequest(requestStream);
		requestStream.close();
		// The cookie is fetched from the parsed request by name, so Request3.txt must carry a
		// session-id cookie.
		Assert.assertEquals("cookiePolicy.xml", prf.getPolicyLocationForCookie(hr, (Cookie)hr.getCookies().get("session-id")));
	}

	/**
	 * p3p.xml excludes /~jdoe/ from its first POLICY-REF and limits the second to GET.
	 */
	public void testMethodAndExclusion() throws Exception {
		PolicyReference prf = new PolicyReference(new File(testDir, "p3p.xml"), null);
		// The result is null because the first POLICY-REF excludes /~jdoe/ and the second is
		// skipped for POST.
		Assert.assertNull(prf.getPolicyLocationForRequest(request("POST", "/~jdoe/test.html")));
		// /index.html escapes the exclusion, so the first POLICY-REF's about value is returned
		// before the second is considered.
		Assert.assertEquals("/P3P/site.xml", prf.getPolicyLocationForRequest(request("POST", "/index.html")));
	}

	private static HttpRequest request(String method, String path) throws Exception {
		return HttpRequest.createHttpRequest(new ByteArrayInputStream((method
				+ " http://www.dept.example" + path + " HTTP/1.1\r\nContent-Length: 0\r\n\r\n").getBytes()));
	}

	public void testHints() throws P3PDocumentNotConstructableException {
		File prfFile = new File(testDir, "p3p.xml");
		PolicyReference prf = new PolicyReference(prfFile, null);
		Hashtable hints = prf.getHints();
		// Hints are keyed by Hint.getHost, so a later HINT with the same host replaces an earlier
		// one.
		Assert.assertEquals("/policies/prf.p3p", ((Hint)hints.get("www.example.com")).getFile());
		// This depends on Hashtable enumeration order, which follows the hash codes and table size
		// rather than document order.
		Enumeration keysEnum = hints.keys();
		Assert.assertEquals(keysEnum.nextElement(), "www.example.org");
		Assert.assertEquals(keysEnum.nextElement(), "www.example.com");
	}
		 
	
	public static Test suite() {
		return new TestSuite(PolicyReferenceTest.class);
	}

	public static void main(String args[]) {
		TestRunner.run(PolicyReferenceTest.class);
	}

}
