/*
 * Reissues the certificate stored in a file, working from the command line. main starts from
 * hard-coded default settings, overlays the properties file and then applies the options. Given
 * -sign, it loads the certificate, starts the certifier and then the database, which links each to
 * the other, and waits for confirmation. It then has the certifier issue a certificate for the
 * same subject and public key and writes it over the original file. The static cert and data
 * fields are shared by main, startCert and startDatabase, so both must exist before either start
 * method runs.
 */
package pki;

import java.io.File;
import java.io.FileInputStream;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Properties;

public class Sign
{
  /**
   * setDefaultSettings replaces this object, so it must run before loadSettings or the loaded
   * values would be discarded.
   */
  private static Properties settings = new Properties();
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

  static PKIDatabase data = null;
  static PKICert cert = null;
  static PKIServer serv = null;


  private static void usage()
  {
    System.out.println("Usage: pki.Sign [options] command");
    String lines[] =
        {
         "Options are:",
         "  -keypass      %s  use secret for server operation",
         "  -storephrase  %s  use secret to validate the integrity of the keystore",
         "  -mysql            use mysql database instead of file database",
         "Commands are:",
         "  -sign         %s  replace certificate in file with a trusted one",
         "  -help             print this help message and exit"
    };
    for(int i=0; i < lines.length; i++) System.out.println(lines[i]);
  }

  /**
   * Properties.load keeps keys absent from the file, so each missing key falls back to its
   * default; an unreadable or missing file only prints a message.
   */
  private static void loadSettings()
  {
    try
    {
      File f = new File(settingsFileName);
      FileInputStream in = new FileInputStream(f);
      settings.load(in);
      in.close();
    }
    catch(Exception e)
    {
      System.out.println("Unable to read Settings from file: "+settingsFileName);
    }
  }

  private static void setDefaultSettings()
  {
    settings = new Properties();
    settings.setProperty("keyStoreFileName", "data/pkikeys");
    settings.setProperty("secretKeyPassword", "secret");
    settings.setProperty("keyStorePassword", "secret");
    settings.setProperty("dbType", "mysql");
    settings.setProperty("fileDBFileName", "data/pkidata");
    settings.setProperty("mysqlHost", "localhost");
    settings.setProperty("mysqlPort", "3306");
    settings.setProperty("mysqlDBName", "pki");
    settings.setProperty("mysqlUsername", "pkiadmin");
    settings.setProperty("mysqlPassword", "pkiadmin");

  }

  public static void main(String args[]) throws Exception
  {
    setDefaultSettings();
    loadSettings();
    String fileName = null;
    for(int i = 0; i < args.length; i++)
    {
      // Help exits with status 0; the break after System.exit is never reached.
      if(args[i].equals("?") || args[i].equals("-help"))
      {
        usage();
        System.exit(0);
        break;
      }
      // Value-taking options consume the next argument; if none follows, as with a trailing
      // -storephrase, usage is printed and the exit status is -1.
      if(args[i].equals("-storephrase"))
      {
          i++;
          if(i>=args.length)
          {
            usage();
            System.exit(-1);
            break;
          }
          settings.setProperty(keyStorePassword, args[i]);
      }
      else if(args[i].equals("-keypass"))
      {
          i++;
          if(i>=args.length)
          {
            usage();
            System.exit(-1);
            break;
          }
          settings.setProperty(secretKeyPassword, args[i]);
      }
      else if(args[i].equals("-mysql"))
      {
        // The default dbType is already mysql, so this flag only matters when the properties file
        // set another type.
        settings.setProperty(dbType, "mysql");
      }
      else if(args[i].equals("-sign"))
      {
          i++;
          if(i>=args.length)
          {
            usage();
            System.exit(-1);
            break;
          }
          // If -sign is repeated, the last file name wins.
          fileName = args[i];
      }
      else
      {
          // Unrecognized arguments print usage but exit with status 0, unlike a missing option
          // value.
          usage();
          System.exit(0);
          break;
      }

    }

    // Options given without -sign leave fileName null and end here with status -1.
    if(fileName== null)
    {
        System.out.println("No command given.");
        usage();
        System.exit(-1);
    }
    else
    {
        try
        {
	  File f = new File(fileName);
          if (!f.exists()) {
	      System.out.println("ERR: File: " + fileName + " not found.");
	      return;
          }
          
          X509Certificate crt = PKIUtils.getFileCertificate(fileName);
	  if(crt == null){
	    System.out.println("ERR: Could not load certificate");
	    return;
	  }

          // Objects are created only while the fields are still null, so already assigned
          // instances are reused.
          if(cert == null) cert = new PKICert(settings);
          if(data == null) data = new PKIDatabase(settings);

          // startCert gives the database its certifier before startDatabase gives the certifier
          // the database.
          if(startCert())
          {
            if(startDatabase())
              {
                System.out.println("Signing: " + crt);
		System.out.println("If this is incorrect press Ctrl+C now, press Return otherwise.");
		// Blocks until a byte arrives on standard input; interrupting here ends the process before
		// anything is signed.
		System.in.read();  // press ctrl+C if it is incorrect

		Properties dnRep = new Properties();
		// The loaded certificate's subject fields become the name in the new certificate, paired
		// with its own public key.
		dnRep.putAll(PKIUtils.splitSubject(crt));
		PublicKey pub = crt.getPublicKey();
		// Never null here, since setDefaultSettings always sets this key.
		String password = settings.getProperty(secretKeyPassword);
                X509Certificate signed = cert.createPersonCertificate(
			pub, dnRep, password.toCharArray());

		System.out.println("Generated: " + signed);

		PKIUtils.saveCertificate(fileName, signed);
              }
              else
              {
                System.out.println("ERR: Database could not be started.");
              }
          }
          else
          {
            System.out.println("ERR: Certifier could not be started.");
          }
        }
        catch (Exception e)
        {
	  // Failures are printed, and main still returns normally.
	  System.out.println("ERR: Sign failed: " + e);
	  e.printStackTrace();
        }
    }
  }

  public static boolean startCert()
  {
    System.out.println("Main.startCert called.");
    // On failure the database is left without a certifier.
    if(!cert.start()) return false;
    data.setCertifier(cert);
    return true;
  }

  public static boolean startDatabase()
  {
    System.out.println("Main.startDatabase called.");
    // An already connected database is stopped first, so start always opens a fresh connection.
    if(data.isConnected())
    {
      data.stop();
    }
    if(!data.start()) return false;
    cert.setDatabase(data);
    return true;
  }
}
