package org.taltara.proxy;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * This class contains JUnit unit tests which assure correct behavior of the corresponding methods in
 * org.taltara.proxy.HttpRequest. 
 */
public class HttpRequestTest extends TestCase {
	
	/** A more or less common example of a HTTP GET request */
	private HttpRequest getRequest;
	/** Another more or less common example of a HTTP GET request */
	private HttpRequest get2Request;
	/** A more or less common example of a HTTP POST request */
	private HttpRequest postRequest;

	/**
	 * Creates three HTTP requests which are to be more or less common requests.
	 * @param name The name to be passed to the superclass constructor.
	 * @throws MalformedURLException Thrown if an URL from a HTTP Request is malformed
	 * @throws IllegalMethodException Thrown if the method part of a HTTP request contains no RFC-compliant method.
	 * @throws IOException Thrown if the HTTP request contains an IO exception.
	 */
	public HttpRequestTest(String name) throws MalformedURLException, IllegalMethodException, IOException{

		super(name);
		
		URL testFiles = ClassLoader.getSystemResource("org/taltara/proxy/testfiles");
		File testdir = new File(testFiles.getFile());
		File id1 = new File(testdir, "GETRequest.txt");
		File id2 = new File(testdir, "GET2Request.txt");
		File ip1 = new File(testdir, "POSTRequest.txt");
		FileInputStream idfs1 = new FileInputStream(id1);
		FileInputStream idfs2 = new FileInputStream(id2);
		FileInputStream ipfs1 = new FileInputStream(ip1);

		getRequest = HttpRequest.createHttpRequest(idfs1);
		get2Request = HttpRequest.createHttpRequest(idfs2);
		postRequest = HttpRequest.createHttpRequest(ipfs1);
		idfs1.close();
		idfs2.close();
		ipfs1.close();
	}

	/**
	 * Tests if the chosen HTTP requests were created as expected.
	 */
	public void testCreating() {
		Assert.assertTrue(getRequest instanceof GETRequest);
		Assert.assertTrue(postRequest instanceof POSTRequest);
	}

	/**
	 * Tests if some of the HTTP header fields of the two chosen Requests were created as expected.
	 */
	public void testHeaders() {

		Assert.assertEquals("no-cache", getRequest.getHeader("pragma"));
		Assert.assertEquals("www.superserver.com", postRequest.getHeader("Host"));
	}
	
	/**
	 * Tests if the Cookies of the two chosen Requests were created as expected.
	 */
	public void testCookies() throws Exception {
		Hashtable cookies = getRequest.getCookies();
		Assert.assertTrue(postRequest.getCookies() != null);
		Assert.assertEquals("028-4364001-6124512", ((Cookie)cookies.get("session-id")).getValue());
		Assert.assertEquals(".dept.example", ((Cookie)cookies.get("session-id")).getDomain());
		Assert.assertEquals("/~jdoe/test.html", ((Cookie)cookies.get("session-id")).getPath());
		Assert.assertEquals("277-0315898-2306732", ((Cookie)cookies.get("ubid-acbde")).getValue());		
	
	}

	/**
	 * Tests if the Body of the only POST request we used was created as expected.
	 */
	public void testBody() throws Exception {
		Assert.assertTrue(!((POSTRequest)postRequest).isEmpty());
		Assert.assertTrue(((POSTRequest)postRequest).getBody().length == 9);
		char[] test = {'1','2','3','4','5','6','7','8','9'};
		for (int i=0; i<test.length; i++)
			Assert.assertEquals(test[i], ((POSTRequest)postRequest).getBody()[i]);
	}

	/**
	 * Tests if two chosen HTTP requests were determined to be equal as expected.
	 */
	public void testEquals() {
		 Assert.assertTrue(getRequest.equals(get2Request));
	}

	/**
	 * The same request without its cookies used to be equal to it.
	 */
	public void testNotEqualWithoutTheCookies() throws Exception {
		HttpRequest noCookies = HttpRequest.createHttpRequest(new ByteArrayInputStream(
				"GET http://www.dept.example/~jdoe/test.html HTTP/1.1\r\n\r\n".getBytes()));
		Assert.assertFalse(noCookies.equals(getRequest));
	}

	// START: boilerplate JUnit test code
	public static Test suite() { 
		return new TestSuite(HttpRequestTest.class); 
		} 

	public static void main(String[] args) { 
		TestRunner.run(HttpRequestTest.class); 
		} 
	// END: boilerplate JUnit test code

}
