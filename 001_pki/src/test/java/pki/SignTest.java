package pki;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

import junit.framework.TestCase;

import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.jce.X509V3CertificateGenerator;

public class SignTest extends TestCase {

	public SignTest(String name) {
		super(name);
	}

	/**
	 * pki.Sign -sign replaces a self-signed certificate file with a CA-signed person certificate
	 * for the same key and subject, and stores it in the database.
	 */
	public void testSignIssuesPersonCertificate() throws Exception {
		assertTrue(new PKIDatabase(TestData.fileSettings()).initDB());
		// a self-signed certificate as keytool makes it: the one of the key store's cipher key
		X509Certificate own = PKIUtils.getStoreCertificate("data/pkikeys", "cipher");
		PKIUtils.saveCertificate("person.der", own);

		InputStream in = System.in;
		System.setIn(new ByteArrayInputStream("\n".getBytes()));
		try {
			TestData.run(false, new String[] { "-sign", "person.der" });
		} finally {
			System.setIn(in);
		}

		X509Certificate signed = PKIUtils.getFileCertificate("person.der");
		X509Certificate ca = PKIUtils.getStoreCertificate("data/pkikeys", "pki");
		signed.verify(ca.getPublicKey());
		assertEquals(ca.getSubjectX500Principal(), signed.getIssuerX500Principal());
		assertEquals(own.getPublicKey(), signed.getPublicKey());
		assertEquals(own.getSubjectX500Principal(), signed.getSubjectX500Principal());
		assertEquals(BigInteger.ONE, signed.getSerialNumber());
		assertEquals(signed, Sign.data.getPersonCertificate(BigInteger.ONE));
	}

	/**
	 * A comma in a subject's value stays in that value: O="Foo, OU=Injected" is signed as one O,
	 * not as an O and an OU.
	 */
	public void testSignKeepsCommaInValue() throws Exception {
		assertTrue(new PKIDatabase(TestData.fileSettings()).initDB());
		KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
		rsa.initialize(1024);
		KeyPair keys = rsa.generateKeyPair();
		X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
		gen.setSubjectDN(new X509Principal("CN=Ann,O=Foo\\, OU=Injected,C=DE"));
		gen.setIssuerDN(new X509Principal("CN=Ann,O=Foo\\, OU=Injected,C=DE"));
		gen.setNotBefore(new Date());
		gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
		gen.setPublicKey(keys.getPublic());
		gen.setSignatureAlgorithm("SHA1withRSA");
		gen.setSerialNumber(BigInteger.TEN);
		X509Certificate own = gen.generateX509Certificate(keys.getPrivate());
		PKIUtils.saveCertificate("ann.der", own);

		InputStream in = System.in;
		System.setIn(new ByteArrayInputStream("\n".getBytes()));
		try {
			TestData.run(false, new String[] { "-sign", "ann.der" });
		} finally {
			System.setIn(in);
			Sign.data.stop();
		}

		X509Certificate signed = PKIUtils.getFileCertificate("ann.der");
		signed.verify(PKIUtils.getStoreCertificate("data/pkikeys", "pki").getPublicKey());
		assertEquals(own.getSubjectX500Principal(), signed.getSubjectX500Principal());
	}
}
