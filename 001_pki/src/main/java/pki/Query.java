/*
 * Turns its -query argument into a certificate serial number and prints the certificate the
 * database holds for it. Settings are layered in a fixed order: built-in defaults, then the
 * settings file, then command-line options. A PKICert and a PKIDatabase are built from those
 * settings and started in turn, each given a reference to the other, before the lookup by serial
 * number.
 */
package pki;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.Properties;

public class Query {
	
	/**
	 * Replaced wholesale by setDefaultSettings, so anything put here earlier is lost.
	 */
	private static Properties settings = new Properties();
	
	/**
	 * Property key names shared with the settings file; each constant's value equals its own name.
	 */
	public static final String keyStoreFileName = "keyStoreFileName";
	public static final String secretKeyPassword = "secretKeyPassword";
	public static final String keyStorePassword = "keyStorePassword";
	public static final String dbType = "dbType";
	public static final String fileDBFileName = "fileDBFileName";
	public static final String mysqlHost = "mysqlHost";
	public static final String mysqlPort = "mysqlPort";
	public static final String mysqlDBName = "mysqlDBName";
	public static final String mysqlUsername = "mysqlUsername";
	public static final String mysqlPassword = "mysqlPassword";
	
    private static String settingsFileName = "data/pkiSettings.properties";

	
	/**
	 * Created in main only while still null.
	 */
	static PKICert cert = null;
	static PKIDatabase data = null;

	private static void usage() {
		final String[] msg = { 
			"Usage: pki.Query [options] command",
			"Options are:",
			"  -keypass      %s  use secret for server operation",
			"  -storephrase  %s  use secret to validate the integrity of the keystore",
			"  -mysql            use mysql database instead of file database",
			"Commands are:",
			"  -query        %s  display personcertificate for serial number",
			"  -help             print this help message and exit",
		};
		
		for(int m = 0; m < msg.length; m++) {
			System.out.println(msg[m]);
		}
	}
	
	/**
	 * Properties.load adds or replaces only the keys found in the file, so defaults remain for the
	 * rest. A missing or unreadable file prints a message and keeps the defaults.
	 */
	private static void loadSettings() {
		try {
			File file = new File(settingsFileName);
			FileInputStream in = new FileInputStream(file);
			settings.load(in);
			in.close();
		} catch(Exception ex) {
			System.out.println("Unable to read Settings from file: " + settingsFileName);
		}
	}
	
	private static void setDefaultSettings() {
		settings = new Properties();
		settings.setProperty(keyStoreFileName, "data/pkikeys");
		settings.setProperty(secretKeyPassword, "secret");
		settings.setProperty(keyStorePassword, "secret");
		settings.setProperty(dbType, "mysql");
		settings.setProperty(fileDBFileName, "data/pkidata");
		settings.setProperty(mysqlHost, "dbhost.example");
		settings.setProperty(mysqlPort, "3306");
		settings.setProperty(mysqlDBName, "pki");
		settings.setProperty(mysqlUsername, "pkiadmin");
		settings.setProperty(mysqlPassword, "pkiadmin");
	}

	/**
	 * setDefaultSettings must run before loadSettings because it replaces the whole Properties
	 * object. Options are read left to right: a value option with no value exits with -1, an
	 * unrecognised argument prints usage and exits with 0, and a repeated -query keeps the last
	 * value.
	 */
	public static void main(String[] args) throws Exception {

		setDefaultSettings();
		loadSettings();
		String query = null;

		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("?") || args[i].equals("-help")) {
				usage();
				System.exit(0);
				
			} else if(args[i].equals("-storephrase")) {
					i++;
					if(i >= args.length) {
						usage();
						System.exit(-1);
					}
					settings.setProperty(keyStorePassword, args[i]);
					
			} else if(args[i].equals("-keypass")) {
				i++;
				if(i >= args.length) {
					usage();
					System.exit(-1);
				}
				settings.setProperty(secretKeyPassword, args[i]);

			} else if(args[i].equals("-mysql")) {
				settings.setProperty(Query.dbType, "mysql");

			} else if(args[i].equals("-query")) {
				i++;
				if(i >= args.length) {
					usage();
					System.exit(-1);
				}
				query = args[i];

			} else {
				usage();
				System.exit(0);
			}
			
		}

		if(query == null) {
			System.out.println("No command given.");
			usage();
			System.exit(-1);
		}
		
		try {
			final String prefix = "ERR: ";
				
			// find out whether query is a number or a certificate file
			BigInteger num = null;
			// A decimal string such as "12345" or "-7" becomes the serial number directly.
			// Anything else, including hex such as "1A", is tried as a certificate file path, and
			// that certificate's serial number is used.
			try {
				num = new BigInteger(query);
			} catch(Exception ex) {
			}
			
			if(num != null) {
				System.out.println("INF: " + query + " is a number.");
			} else {
				// check for certificate
				X509Certificate certificate = PKIUtils.getFileCertificate(query);
				if(certificate == null) {
					System.out.println("ERR: Could not load " + query + " as certificate.");
				} else {
					System.out.println("INF: " + query + " is a certificate.");
					num = certificate.getSerialNumber();
				}
			}

			if(num == null) {
				System.out.println(prefix + "Abort.");
				System.exit(1);
			}
			
			// now do the database query
			if (cert == null) {
				cert = new PKICert(settings);
			}

			if (data == null) {
				data = new PKIDatabase(settings);
			}

			// The certifier must start before the database is linked to it and started; cert gets
			// the database only after both have started.
			if (!cert.start()) {
				System.out.println(prefix + "Certifier could not be started.");
			} else {
				data.setCertifier(cert);
				if (!data.start()) {
					System.out.println(prefix + "Database could not be started.");
				} else {
					cert.setDatabase(data);
					X509Certificate certificate = data.getCertificate(num);
					if(certificate != null) {
						System.out.println("Found: " + certificate);
					} else {
						System.out.println("No Person found.");
					}
				}
			}

		} catch (Exception ex) {
			System.out.println("ERR: Query failed: " + ex);
			ex.printStackTrace();
		}
	}

}
