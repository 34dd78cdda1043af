package pki;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HexFormat;
import java.util.Hashtable;
import java.util.Vector;

import org.bouncycastle.asn1.x509.X509NameTokenizer;

/**
 * Static helpers. Failures are printed and reported as a null or empty result instead of being
 * thrown.
 */
public class PKIUtils {

	/**
	 * Returns null if the file cannot be read or does not hold an X.509 certificate.
	 */
	public static X509Certificate getFileCertificate(String filename) { 
		X509Certificate cert = null;
		try {
			FileInputStream fs = new FileInputStream(filename);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			cert = (X509Certificate)cf.generateCertificate(fs);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return cert;
	}
		
	public static X509Certificate getStoreCertificate(String keyStoreFileName, String alias) {
		X509Certificate cert = null;
		try {
			KeyStore store = loadStore(keyStoreFileName);
			if(store != null) cert = (X509Certificate)store.getCertificate(alias);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return cert;
	}
	
	/**
	 * Returns an empty array when the store cannot be loaded.
	 */
	public static String[] getAliasFromStore(String keyStoreFileName) {
		String[] stringArray = {};
		try {
			KeyStore store = loadStore(keyStoreFileName);
			if(store != null) {
				Enumeration aliases = store.aliases();
				Vector vec = new Vector();
				while (aliases.hasMoreElements()) {
					vec.addElement(aliases.nextElement());
				}
				// The empty array tells toArray to allocate a String[] of the needed size.
				stringArray = (String[])vec.toArray(stringArray);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return stringArray;	
	}
	
	private static KeyStore loadStore(String filename) {
		KeyStore store = null;
		try {
			// only hand out the store once it has been loaded successfully
			KeyStore instance = KeyStore.getInstance("JKS");
			// With a null password, JKS loads without checking store integrity.
			instance.load(new FileInputStream(filename), null);
			store = instance;
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return store;
	}
	
	public static void saveCertificate(String filename, X509Certificate cert) {
		try {
			byte[] bytes = cert.getEncoded();
			FileOutputStream fOut = new FileOutputStream(filename);
			fOut.write(bytes);
			fOut.close();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * The SHA-1 fingerprint of the encoded certificate as upper-case hex pairs separated by
	 * colons, as keytool -printcert shows it. Returns null if it cannot be computed.
	 */
	public static String getFingerprint(X509Certificate cert) {
		String fingerprint = null;
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(cert.getEncoded());
			fingerprint = HexFormat.ofDelimiter(":").withUpperCase().formatHex(digest);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return fingerprint;
	}

	/**
	 * Splits the subject DN on commas into name and value pairs, for example "CN=A, O=B" gives
	 * {CN=A, O=B}; a quoted or escaped comma stays in its value, so O="B, Inc." gives O=B, Inc.
	 * A later duplicate name overwrites an earlier one.
	 */
	public static Hashtable splitSubject(X509Certificate cert) {
		Hashtable res = new Hashtable();
		String subject = cert.getSubjectDN().getName();
		X509NameTokenizer st = new X509NameTokenizer(subject);
		while(st.hasMoreTokens()) {
			String pair = st.nextToken().trim();
			int idx = pair.indexOf("=");
			String key = pair.substring(0, idx);
			String value = pair.substring(idx + 1);
			res.put(key, value);
		}
		return res;
	}
		
}
