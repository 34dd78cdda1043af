/*
 * JUnit tests that drive a certificate authority end to end. setUp loads settings from a
 * properties file, or falls back to built-in defaults, then builds a PKIDatabase and a PKICert,
 * links them to each other and starts both; tearDown stops them and closes any JDBC connection.
 * The tests check the CA key in the keystore and the stored data layout (serialized file or MySQL
 * tables). They issue person and pseudonym certificates and compare each one's public key and
 * serial with the database's last serial. The last test runs a PKIServer and trades certificates
 * over an SSONET socket. The fields database, certifier and c are shared by every test and reset
 * in setUp and tearDown.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Properties;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.jce.X509V3CertificateGenerator;
import org.ssonet.net.ActionConfiguration;
import org.ssonet.net.BaseConfiguration;
import org.ssonet.net.CertificateListener;
import org.ssonet.net.SSONETContext;
import org.ssonet.net.impl.SSONETClientSocket;

import pki.PKICert;
import pki.PKIDatabase;
import pki.PKIServer;

public class PKITest extends TestCase {
	PKIDatabase database=null;
	PKICert certifier=null;
	/**
	 * JDBC connection, opened only by initializeDB (MySQL backend), otherwise null; tearDown
	 * closes it.
	 */
	Connection c=null;
	/**
	 * Filled in setUp, either from the file or from the defaults below, then passed to every PKI
	 * component.
	 */
	Properties settings=new Properties();

	public PKITest(String name) {
		super(name);
	}

	public void setUp(){
		// Any failure while reading the file, such as a missing file, lands in the catch. The
		// defaults are then written with setProperty, which overwrites any keys the failed load
		// had already set.
		try {
			FileInputStream in=new FileInputStream("data/pkiSettings.properties");
			settings.load(in);
			in.close();
		} catch (Exception e) {
			settings.setProperty("keyStoreFileName", "data/pkikeys");
			settings.setProperty("secretKeyPassword","secret");
			settings.setProperty("keyStorePassword","secret");
			settings.setProperty("dbType","file");
			settings.setProperty("fileDBFileName","data/pkidata");
			settings.setProperty("mysqlHost","localhost");
			settings.setProperty("mysqlPort","3306");
			settings.setProperty("mysqlDBName","pki");
			settings.setProperty("mysqlUsername","pkiadmin");
			settings.setProperty("mysqlPassword","pkiadmin");
		}
		// The order is needed because the two objects refer to each other: the certifier is
		// started before the database receives it, and the database is started before the
		// certifier is given the database.
		database=new PKIDatabase(settings);
		certifier=new PKICert(settings);
		certifier.start();
		database.setCertifier(certifier);
		database.start();

		certifier.setDatabase(database);
	}

	/**
	 * The database is stopped before the certifier, and errors from closing the connection are
	 * ignored so that teardown always ends.
	 */
	public void tearDown(){
		database.stop();
		database=null;
		certifier.stop();
		certifier=null;
		try {
			if (c!=null)
				c.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Passes only if the JKS store at the fixed path opens with the fixed password and holds a
	 * certificate under alias "pki".
	 */
	public void test1_Keystore() throws Exception{
			String keyStorePath = "data/pkikeys";
			KeyStore keyStore = KeyStore.getInstance("JKS");
			keyStore.load(new FileInputStream(keyStorePath),"secret".toCharArray());
			X509Certificate cert=(X509Certificate)keyStore.getCertificate("pki");
			assertTrue("cert!=null", cert!=null);
	}

	/**
	 * The file branch expects exactly four serialized objects in this order: the last serial as
	 * BigInteger, then the persons, roles and pseudos tables. available()==0 checks that nothing
	 * follows them. In the MySQL branch each query throws if its table or column is missing; only
	 * the lastSerial row in config must actually exist.
	 */
	public void test2_Database()throws Exception{
		if (settings.getProperty("dbType").equals("file")){
			FileInputStream fis;
			fis=new FileInputStream("data/pkidata");
			ObjectInputStream ois=new ObjectInputStream(fis);
			BigInteger last=(BigInteger)ois.readObject();
			Hashtable persons=(Hashtable)ois.readObject();
			Hashtable roles=(Hashtable)ois.readObject();
			Hashtable pseudos=(Hashtable)ois.readObject();
			assertTrue(last!=null);
			assertTrue(persons!=null);
			assertTrue(roles!=null);
			assertTrue(pseudos!=null);
			assertTrue("fis.available()==0",fis.available()==0);
			fis.close();
			}
		else{
			assertTrue("initilize MYSQL DB",initializeDB());
			Statement s=c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			ResultSet r=s.executeQuery("SELECT serial FROM persons");
			r=s.executeQuery("SELECT person FROM roles");
			r=s.executeQuery("SELECT person FROM pseudos");
			r=s.executeQuery("SELECT name FROM config");
			assertTrue("lastSerial is set",s.executeQuery("SELECT value FROM config WHERE name='lastSerial'").first());
		}
	}

	/**
	 * Host and port come from settings, but the database name, user and password are fixed in the
	 * URL. Returns true whenever it gets that far, since any failure is thrown instead, and it
	 * stores the connection in c for tearDown.
	 */
	public boolean initializeDB() throws Exception{
		Class.forName("org.gjt.mm.mysql.Driver").newInstance();
		String hostname=settings.getProperty("mysqlHost","localhost");
		String port=settings.getProperty("mysqlPort","3306");
		c = DriverManager.getConnection("jdbc:mysql://"+hostname+":"+port+"/pki","pkiadmin","pkiadmin");
		return true;
	}

	/**
	 * The CA's own public key is reused as the subject key, so the issued certificate must carry
	 * exactly those key bytes.
	 */
	public void test3_Person()throws Exception{
		String keyStorePath = "data/pkikeys";
		KeyStore keyStore = KeyStore.getInstance("JKS");
		keyStore.load(new FileInputStream(keyStorePath),"secret".toCharArray());
		X509Certificate caCert=(X509Certificate)keyStore.getCertificate("pki");
  		assertTrue(certifier.testCertificate(caCert));
		PublicKey key=caCert.getPublicKey();

		Properties person=new Properties();
		person.setProperty("CN","Test");
		person.setProperty("C","DE");
		X509Certificate cert=certifier.createPersonCertificate(key,person,"secret".toCharArray());

		byte key1[]=cert.getPublicKey().getEncoded();
		byte key2[]=key.getEncoded();
		boolean equal=(key1.length==key2.length);
		assertTrue("same length",equal);
		// The loop condition includes equal, so it stops at the first differing byte and equal
		// stays false; the result is asserted further down.
		for(int i=0;equal&&i<key1.length;i++){
			equal=(key1[i]==key2[i]);
		}
		assertTrue("cert valid",certifier.testCertificate(cert));
		// Issuing must record the new serial as the database's last serial, and the certificate
		// must then be found by that serial and be equal to the issued one.
		assertTrue("correct serial",cert.getSerialNumber().equals(database.getLastSerial()));
		assertTrue("same key",equal);
		X509Certificate cert2=database.getPersonCertificate(cert.getSerialNumber());
		assertTrue("found",cert2!=null);
		assertTrue("equal",cert2.equals(cert));
	}

	/**
	 * Works from an already stored person certificate, so at least one person must exist, for
	 * example from an earlier test3 run. With an empty file store, nextElement throws.
	 */
	public void test4_Pseudonym()throws Exception{
		X509Certificate cert=null;
		if (settings.getProperty("dbType").equals("file")){
			FileInputStream fis;
			fis=new FileInputStream("data/pkidata");
			ObjectInputStream ois=new ObjectInputStream(fis);
			BigInteger last=(BigInteger)ois.readObject();
			Hashtable persons=(Hashtable)ois.readObject();
			Hashtable roles=(Hashtable)ois.readObject();
			Hashtable pseudos=(Hashtable)ois.readObject();
			assertTrue(last!=null);
			assertTrue(persons!=null);
			assertTrue(roles!=null);
			assertTrue(pseudos!=null);
			assertTrue("fis.available()==0",fis.available()==0);
			fis.close();
			// Hashtable enumeration has no defined order, so any stored person may be picked.
			Enumeration en=persons.keys();
			cert=(X509Certificate)persons.get(en.nextElement());
		}
		else{
			if (c==null)
				assertTrue("initilize MYSQL DB",initializeDB());
			Statement s=c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			ResultSet r=s.executeQuery("SELECT cert FROM persons");
			assertTrue("persons has entrys",r.first());
			byte[] buffer;
			buffer=r.getBytes(1);
			// Requests the "BC" provider, which must be registered or getInstance throws.
			CertificateFactory cf=CertificateFactory.getInstance("X.509","BC");
			cert=(X509Certificate)cf.generateCertificate(new ByteArrayInputStream(buffer));
			r.close();
			s.close();
		}
		assertTrue("old cert",cert!=null);
		// A new certificate is issued for the old certificate's public key. It must keep that key,
		// pass testCertificate and take the latest serial. The != check only compares object
		// references.
		X509Certificate cert2=certifier.createCertificate(cert,cert.getPublicKey(),"secret".toCharArray());
		assertTrue("new cert",cert2!=null);
		assertTrue("old != new",cert!=cert2);
		byte key1[]=cert.getPublicKey().getEncoded();
		byte key2[]=cert2.getPublicKey().getEncoded();
		boolean equal=(key1.length==key2.length);
		assertTrue("same length",equal);
		for(int i=0;equal&&i<key1.length;i++){
			equal=(key1[i]==key2[i]);
		}
		assertTrue("valid cert",certifier.testCertificate(cert2));
		assertTrue("correct serial",cert2.getSerialNumber().equals(database.getLastSerial()));
		assertTrue("same key",equal);

	}

	/**
	 * keys1 and keys2 are 1024-bit DSA pairs and keys3 is a 1024-bit RSA pair. cert2 carries the
	 * keys2 public key and is what gets sent to the server. The first cert1 is replaced by a
	 * CA-issued certificate for keys1, which becomes the client's signing certificate. cert3, for
	 * the RSA key, becomes its cipher certificate.
	 */
	public void test6_SSONET()throws Exception{
		X509Certificate cert1=null;
		X509Certificate cert2=null;
		X509Certificate cert3=null;
		X509Certificate cert4=null;

		KeyPairGenerator dsagen=KeyPairGenerator.getInstance("DSA");
		assertTrue(dsagen!=null);
		dsagen.initialize(1024);
		KeyPair keys1=dsagen.generateKeyPair();
		assertTrue(keys1!=null);
		KeyPair keys2=dsagen.generateKeyPair();
		assertTrue(keys2!=null);
		KeyPairGenerator rsagen=KeyPairGenerator.getInstance("RSA");
		assertTrue(rsagen!=null);
		rsagen.initialize(1024);
		KeyPair keys3=rsagen.generateKeyPair();
		assertTrue(keys3!=null);

		X509V3CertificateGenerator gen=new X509V3CertificateGenerator();
		gen.setSubjectDN(new X509Principal("CN=Test1"));
		GregorianCalendar start=(GregorianCalendar)GregorianCalendar.getInstance();
		gen.setNotBefore(start.getTime());
		start.add(Calendar.YEAR,1);
		gen.setNotAfter(start.getTime());
		gen.setPublicKey(keys1.getPublic());
		gen.setSignatureAlgorithm("SHA1withDSA");
		gen.setIssuerDN(new X509Principal("CN=Test1"));
		gen.setSerialNumber(BigInteger.ONE);
		cert1=gen.generateX509Certificate(keys1.getPrivate());
		assertTrue(cert1!=null);

		gen=new X509V3CertificateGenerator();
		gen.setSubjectDN(new X509Principal("CN=Test2"));
		start=(GregorianCalendar)GregorianCalendar.getInstance();
		gen.setNotBefore(start.getTime());
		start.add(Calendar.YEAR,1);
		gen.setNotAfter(start.getTime());
		gen.setPublicKey(keys2.getPublic());
		gen.setSignatureAlgorithm("SHA1withDSA");
		gen.setIssuerDN(new X509Principal("CN=Test2"));
		gen.setSerialNumber(BigInteger.valueOf(2));
		cert2=gen.generateX509Certificate(keys1.getPrivate());
		assertTrue(cert2!=null);

		Properties person=new Properties();
		person.setProperty("CN","Test3");
		person.setProperty("C","DE");
		char[] pw="secret".toCharArray();
		cert1=certifier.createPersonCertificate(keys1.getPublic(),person,pw);
		assertTrue(cert1!=null);
		assertTrue(certifier.testCertificate(cert1));

		gen=new X509V3CertificateGenerator();
		gen.setSubjectDN(new X509Principal("CN=Test2"));
		start=(GregorianCalendar)GregorianCalendar.getInstance();
		gen.setNotBefore(start.getTime());
		start.add(Calendar.YEAR,1);
		gen.setNotAfter(start.getTime());
		gen.setPublicKey(keys3.getPublic());
		gen.setSignatureAlgorithm("SHA1withDSA");
		gen.setIssuerDN(new X509Principal("CN=Test2"));
		gen.setSerialNumber(BigInteger.valueOf(2));
		cert3=gen.generateX509Certificate(keys1.getPrivate());
		assertTrue(cert3!=null);

		// Client context: keys1 signs under cert1, keys3 deciphers under cert3, and peer
		// certificates go through MyListener.
		SSONETContext context=new SSONETContext();
		context.setBaseConfiguration(new BaseConfiguration());
		context.setOwnAnonServiceConfiguration(Boolean.FALSE);
		context.setOwnSigKey(keys1.getPrivate());
		context.setOwnTestCertificate(cert1);
		context.setOwnCiphKey(keys3.getPrivate());
		context.setOwnCipherCertificate(cert3);
		ActionConfiguration conf=new ActionConfiguration(5,5,5,5);
		context.setOwnActionConfiguration(conf);
		context.addCertificateListener(new MyListener());

		// The server shares this test's certifier and database, so serials it issues show up in
		// database.getLastSerial(). The client below connects to the fixed port 7777.
		PKIServer server=new PKIServer(settings);
		PKIServer.debug=true;
		PKIServer.PKIWorker.debug=true;
		server.setCertifier(certifier);
		server.setDatabase(database);
		assertTrue(server.start());

		SSONETClientSocket sock=new SSONETClientSocket("127.0.0.1",7777,context);
		InputStream in=sock.getInputStream();
		assertTrue(in!=null);
		OutputStream out=sock.getOutputStream();
		assertTrue(out!=null);

		System.out.println("Übertrage zweites Zertifikat");
		byte[] cert=cert2.getEncoded();
		assertTrue(cert!=null);
		// Framing: a 4-byte big-endian length from writeInt, then the DER bytes of cert2. The
		// reply is read with the same framing through readInt and readFully.
		DataOutputStream dout=new DataOutputStream(out);
		dout.writeInt(cert.length);
		out.write(cert);
		out.flush();
		System.out.println("Warte auf Pseudonymzertifikat");
		assertTrue(in.available()>=0);
		DataInputStream din=new DataInputStream(in);
		int length=din.readInt();
		byte[] buffer=new byte[length];
		din.readFully(buffer);
		System.out.println("Pseudonymzertifikat erhalten.");
		// Passes only if the reply framing accounts for every byte the server sent.
		assertTrue(in.available()==0);
		out.close();
		server.stop();
		// The returned certificate must validate against the CA and carry the newest serial.
		CertificateFactory cf=CertificateFactory.getInstance("X.509");
		cert4=(X509Certificate)cf.generateCertificate(new ByteArrayInputStream(buffer));
		assertTrue("valid cert",certifier.testCertificate(cert4));
		assertTrue("correct serial",cert4.getSerialNumber().equals(database.getLastSerial()));

		// The pseudonym certificate must hold cert2's public key, yet its full encoding must
		// differ from cert2's, so it is a new certificate for the same key.
		byte key1[]=cert2.getPublicKey().getEncoded();
		byte key2[]=cert4.getPublicKey().getEncoded();
		boolean equal=(key1.length==key2.length);
		assertTrue("same length",equal);
		for(int i=0;equal&&i<key1.length;i++){
			equal=(key1[i]==key2[i]);
		}
		assertTrue("same key",equal);
		key1=cert2.getEncoded();
		key2=cert4.getEncoded();
		boolean different=(key1.length!=key2.length);
		for(int i=0;!different&&i<key1.length;i++){
			different=(key1[i]!=key2[i]);
		}
		assertTrue(different);

	}

	/**
	 * Builds a suite from every public test method of this class by reflection.
	 */
	public static Test suite() {
	    return new TestSuite(PKITest.class);
	  }

	/**
	 * Runs the suite with the JUnit text runner, naming the class as its argument.
	 */
	public static void main(String args[]) {
		  TestRunner.main(new String[] { "PKITest" });
		}

  	/**
  	 * Accepts a peer certificate only if it equals the "pki" certificate in the keystore. Both
  	 * certificates are re-parsed through the Bouncy Castle factory before comparing. Returns 1 on
  	 * a match, -1 on a mismatch and 0 if any step throws, such as an unreadable keystore.
  	 */
  	private class MyListener implements CertificateListener{
		public int checkCertificate(SSONETContext context, X509Certificate cert){
			try{
				System.out.println("Test-Checkcertificate called.");
				String keyStorePath = "data/pkikeys";
				KeyStore keyStore = KeyStore.getInstance("JKS");
				keyStore.load(new FileInputStream(keyStorePath),"secret".toCharArray());
				X509Certificate pkicert=(X509Certificate)keyStore.getCertificate("pki");
				pkicert=(X509Certificate)CertificateFactory.getInstance("X.509","BC").generateCertificate(new ByteArrayInputStream(pkicert.getEncoded()));
				cert=(X509Certificate)CertificateFactory.getInstance("X.509","BC").generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
				int res=pkicert.equals(cert)?1:-1;
				System.out.println("Sigtest in PKITest: "+res);
				return res;
			}
			catch (Exception e){}
			return 0;
		}
	}

}
