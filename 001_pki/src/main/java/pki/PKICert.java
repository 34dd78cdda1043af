package pki;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;

import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.jce.X509V3CertificateGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Loads a JKS keystore and issues certificates signed by the key under alias "pki". Each
 * certificate is valid for one year from the moment it is issued.
 */
public class PKICert
{
	/**
	 * for testing - enables debug output in testCertificate.
	 */
	public static boolean debug = false;
	Properties settings = null;
	
	PKIDatabase data = null;
	
	KeyStore ks = null;
	char[] storePassword = null;

    /**
     * Registers the BouncyCastle provider once, when the class loads, before any certificate is
     * generated.
     */
    static
    {
        Security.addProvider(new BouncyCastleProvider());
    }
    
    /**
     * Only drops the database reference; the loaded keystore stays in memory.
     */
    public void stop()
    {
    	data = null;
    }
    
    public PKICert(Properties settings)
    {
    	this.settings = settings;
    }

    public boolean start()
    {
    	// A missing keystorePassword setting becomes a null password.
    	storePassword = ((settings.getProperty(Main.keyStorePassword) == null) ? null : settings.getProperty(Main.keyStorePassword).toCharArray());
    	
    	InputStream is = null;
    	// Tries the setting as a file path first, then as a classpath resource. If neither is
    	// found, is stays null, load creates an empty keystore, and start still returns true
    	// without the "pki" alias.
    	try
    	{
    		is = new FileInputStream(settings.getProperty(Main.keyStoreFileName));
    	}
    	catch (Exception e)
    	{
    		// fall back to the keystore on the classpath
    		is = this.getClass().getResourceAsStream("/"+settings.getProperty(Main.keyStoreFileName));
    	}
        try
        {
            ks = KeyStore.getInstance("JKS");
            ks.load(is, storePassword);
        }
        catch (Exception e)
        {
            System.out.println("ERR: failed to load Keystore.");
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    public void setDatabase(PKIDatabase data)
    {
    	this.data = data;
    }
    
    /**
     * A certificate passes only if it is inside its validity period, is signed by the "pki" key,
     * and it is the CA's own certificate or its serial is that of a stored person certificate or of
     * a pseudonym of a stored person. Any exception means false.
     */
    public boolean testCertificate(X509Certificate cert)
    {
		try
		{
			if (debug)
			{
				System.out.println("Testing: "+cert);
			}
			X509Certificate rootCA = (X509Certificate)ks.getCertificate("pki");
			if (debug)
			{
				System.out.println("Found: "+rootCA);
			}
			PublicKey key = rootCA.getPublicKey();

			if (debug)
			{
				System.out.println("Checking validity");
			}
			cert.checkValidity();   // checks the validity period against the current date
			if (debug)
			{
				System.out.println("Checking signature");
			}
			cert.verify(key);       // checks the signature of the certificate - its important that that is valid too.

			if (debug)
			{
				System.out.println("Passed. Certificate is valid.");
			}
			
			// check if it is the root itself, a known PERSON or a childcert of a known PERSON
			boolean isPersonCert = cert.equals(rootCA) || (data.getCertificate(cert.getSerialNumber()) != null);
			
			if (debug)
			{
				System.out.println("Is known person: "+isPersonCert );
			}
			return isPersonCert;
		}
		catch (Exception e)
		{
			if (debug)
			{
				System.out.println("FAILED!!! Certificate is invalid.");
			}
			return false;
		}
    }
    
    /**
     * Creates a person certificate signed with the "pki" key and stores it in the database.
     * @param key
     * @param certinfo
     * @param keystorePassword
     * @return the certificate, or null on failure
     */
    
    public X509Certificate createPersonCertificate(PublicKey key, Properties certinfo, char[] keystorePassword)
    {   
        X509Certificate pki_cert = null;
        // create serial number
        BigInteger sn = data.getNextSerialNumber();
        
        X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
        
        // CN always comes first. OU, O, L, ST and C follow in that order, each only when it is
        // non-empty. For example, CN=x, O=y and C=z give "CN=x,O=y,C=z". Each value is escaped,
        // so "y, Inc." stays one value of O.
        String distinguishednamestring = "CN="+escapeDN(certinfo.getProperty("CN"));
        String[] restofdnstring = {"OU","O","L","ST","C"};
        
        for (int i = 0; i < restofdnstring.length; i++)
        {
        	String dnitem = certinfo.getProperty(restofdnstring[i]);
	        if (dnitem != null && dnitem.length() > 0)
	        { 
	        	distinguishednamestring=distinguishednamestring+","+restofdnstring[i]+"="+escapeDN(dnitem);
	        }
        }
        /*
        // CN = Cert name - distinguishedname = COMMON NAME - The name of the certificate owner
        // OU = Organization Unit - which department of the company the certificate owner belongs to
        // O =  Name of the company
        */
        certGen.setSubjectDN(new X509Principal(distinguishednamestring));
        
       // Zeitraum fest setzen
        GregorianCalendar cal = (GregorianCalendar)GregorianCalendar.getInstance();
        certGen.setNotBefore(cal.getTime());
        // The not-after date is exactly one calendar year after the not-before date.
        cal.add(Calendar.YEAR, 1); // 1 Jahr zum aktuellen
        certGen.setNotAfter(cal.getTime());
       
        // Der public Key des Besitzers des Zertifikats
        certGen.setPublicKey(key);

        try
        {
            // Das Server-Zertifikat fuer die alias - Daten
           X509Certificate servercert = (X509Certificate)ks.getCertificate("pki");

        // Die Signatur des RootCA.
            certGen.setSignatureAlgorithm(servercert.getSigAlgName());
            
        // Aussteller - nam
            certGen.setIssuerDN(new X509Principal(servercert.getSubjectDN().getName()));
        // Hier muss die generierte Seriennummer eingesetzt werden.
            certGen.setSerialNumber(sn);
        // Zertifikat Privater Schlüssel, Aussteller, Signaturalgorithmus, Seriennummer +Zertifikat erzeugen
            pki_cert = certGen.generateX509Certificate((PrivateKey)ks.getKey("pki", keystorePassword));
        }
        catch (Exception e)
        {
            System.out.println("\n FAILURE: "+e.getMessage()+"\n");
            e.printStackTrace();
            return null;
        }
        
        // Stored only after signing succeeds; on failure null is returned and nothing is stored.
        data.addPersonCertificate(pki_cert);

        return pki_cert;
    } 
    
    /**
     * Puts a backslash before each character that the distinguished name string gives a meaning
     * (backslash, comma, + and quote), so "Foo, OU=x" is one value, not two attributes.
     */
    private static String escapeDN(String value)
    {
    	return (value == null) ? null : value.replaceAll("[\\\\,+\"]", "\\\\$0");
    }
    
    /**
     * @return the certificate, or null when the serial is no stored person certificate or on failure
     */
    public X509Certificate createCertificate(BigInteger personcertserialnumber, PublicKey key, char[] secretKeyPassword)
    {
    	X509Certificate personcert = data.getPersonCertificate(personcertserialnumber);
    	if (personcert == null)
    	{
    		return null;
    	}
    	return createCertificate(personcert, key, secretKeyPassword);
    }
    
    
    /**
     * Issues a certificate under a person certificate. Its subject is just the new serial, so
     * serial 42 gives "CN=42". It is stored under the parent's serial.
     */
    public X509Certificate createCertificate(X509Certificate personcert, PublicKey key, char[] keystorepassword)
    {   
    	X509Certificate cert = null;
    	
    	BigInteger personcertsn = personcert.getSerialNumber();
    	
    	// create serial number
        BigInteger sn = data.getNextSerialNumber();
        
        X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
        
        /* CN = Cert name - distinguishedname = COMMON NAME - The name of the certificate owner
         * OU = Organization Unit - which department of the company the certificate owner belongs to
         * O =  Name of the company
        */
        String distinguishednamestring = "CN="+sn.toString();
        certGen.setSubjectDN(new X509Principal(distinguishednamestring));
        
       // Zeitraum fest setzen
        GregorianCalendar cal = (GregorianCalendar)GregorianCalendar.getInstance();
        certGen.setNotBefore(cal.getTime());
        cal.add(Calendar.YEAR, 1); // 1 Jahr zum aktuellen
        certGen.setNotAfter(cal.getTime());
       
        // Der public Key des Besitzers des Zertifikats
        certGen.setPublicKey(key);

        try
        {
            // Das Server-Zertifikat fuer die alias - Daten
           X509Certificate servercert = (X509Certificate)ks.getCertificate("pki");

        // Die Signatur des RootCA.
            certGen.setSignatureAlgorithm(servercert.getSigAlgName());
            
        // Aussteller - nam
            certGen.setIssuerDN(new X509Principal(servercert.getSubjectDN().getName()));
        // Hier muss die generierte Seriennummer eingesetzt werden.
            certGen.setSerialNumber(sn);
        // Zertifikat Privater Schlüssel, Aussteller, Signaturalgorithmus, Seriennummer +Zertifikat erzeugen
            cert = certGen.generateX509Certificate((PrivateKey)ks.getKey("pki", keystorepassword));
        }
        catch (Exception e)
        {
            System.out.println("\n FAILURE: "+e.getMessage()+"\n");
            e.printStackTrace();
            return null;
        }
        
        data.addCertificate(personcertsn, cert);

    	return cert;
    } 

}
