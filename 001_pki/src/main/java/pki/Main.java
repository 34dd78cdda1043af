/*
 * Starts the PKI service. Settings are built from built-in defaults, then overlaid by a properties
 * file and then by command-line options. Main then decides between GUI and console mode and starts
 * the certifier, the database and the network server in that order, passing each started component
 * to the others. The components and the settings live in static fields that start() fills on first
 * use and reuses on later calls. In console mode a failed step exits with -1; in GUI mode the
 * failure is shown on the panel and the process keeps running.
 */
package pki;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import junit.textui.TestRunner;

public class Main
{
	/**
	 * Flag Indicating whether to use a GUI
	 */
	private static boolean useGui = true;
	
	/**
	 * Settings
	 */
	private static Properties settings = new Properties();
	/**
	 * These key names are used both in the properties file and by other classes, for example
	 * PKICert reads Main.keyStorePassword and Main.keyStoreFileName.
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
	/**
	 * A relative path, so it resolves against the working directory; loadSettings and saveSettings
	 * both use it.
	 */
	private static String settingsFileName = "data/pkiSettings.properties";
	
	
	
	/**
	 * GUI
	 */
	static PKIPanel panel = null;
	
	
	/**
	 * Database
	 */
	static PKIDatabase data = null;
	
	/**
	 * Certifier
	 */
	static PKICert cert = null;
	
	/**
	 * Network Server
	 */
	static PKIServer serv = null;
	
    /**
     * Prints the usage information.
     */
    private static void usage()
    {
        System.out.println("Usage: pki.Main [-keypass \"string\"] [-storephrase \"string\"] [-nogui | -test | -help]");

        String[] usage = {"Options are:",
                "  -keypass      %s  use secret for server operation",
                "  -storephrase  %s  use secret to validate the integrity of the keystore",
                "  -nogui            run without gui, default in headless mode",
                "  -mysql            use mysql database instead of file database",
                "  -initdb           initialize the database",
                "  -test             run the testsuite, test the installation",
                "  -help             print this help message and exit"};
     
        for (int i = 0; i < usage.length; i++)
        {
            System.out.println(usage[i]);
        }
    }
    
    /**
     * Overlays the file's values onto the defaults already held in settings; a missing or
     * unreadable file leaves the defaults in place and only prints a message.
     */
    private static void loadSettings()
    {
    	try
    	{
    		File settingsFile = new File(settingsFileName);
    		FileInputStream in = new FileInputStream(settingsFile);
    		settings.load(in);
    		in.close();
    	}
    	catch (Exception e)
    	{
    		System.out.println("Unable to read Settings from file: " + settingsFileName);
    	}
    }
    
    /**
     * Writes every property currently held, including passwords taken from the command line, over
     * the settings file; a failure is printed and then ignored.
     */
    public static void saveSettings()
    {
    	System.out.println("Main.saveSettings called.");
    	try
    	{
    		File settingsFile = new File(settingsFileName);
    		FileOutputStream out = new FileOutputStream(settingsFile);
    		settings.store(out, "PKI Server settings");
    		out.close();
    	}
    	catch (Exception e)
    	{
    		System.out.println("Cannot write settings to File");
    		e.printStackTrace();
    		return;
    	}
    }
    
    /**
     * Replaces settings with a fresh object, so it must run before loadSettings or the loaded
     * values would be discarded. Because dbType already defaults to "mysql", the -mysql option
     * only matters when the file sets another type.
     */
    private static void setDefaultSettings()
    {
    	/**
    	 * Default SETTINGS
    	 */
    	settings = new Properties();
    	settings.setProperty(keyStoreFileName, "data/pkikeys");
    	settings.setProperty(secretKeyPassword, "secret");
    	settings.setProperty(keyStorePassword, "secret");
    	
    	settings.setProperty(dbType, "mysql");
        settings.setProperty(fileDBFileName, "data/pkidata");
        
        settings.setProperty(mysqlHost, "localhost");
        settings.setProperty(mysqlPort, "3306");
        settings.setProperty(mysqlDBName, "pki");
        settings.setProperty(mysqlUsername, "pkiadmin");
        settings.setProperty(mysqlPassword, "pkiadmin");
    }

    public static void main(String[] args)
    throws Exception
    {
        /**
         * Initialize the default SETTINGS, then overwrite with command line args
         */
    	setDefaultSettings();
    	loadSettings();
    	
    	
    	// Options are handled left to right and a later value wins. -help, -test and -initdb exit
    	// at once, so options after them are ignored. For example, "-keypass a -initdb"
    	// initializes with keypass a, while "-initdb -keypass a" never sees it.
    	for (int i = 0; i < args.length; i++)
    	{
    		if (args[i].equals("?") || args[i].equals("-help"))
    		{
    			usage();
    			System.exit(0);
    			break;
    		}
    		else if (args[i].equals("-storephrase"))
    		{
    			// A value option consumes the next argument. If that argument is missing, usage is
    			// printed and the process exits with -1, so the following break is never reached.
    			i++;
    			if (i >= args.length)
    			{
    				usage();
    				System.exit(-1);
    				break;
    			}
    			settings.setProperty(keyStorePassword, args[i]);
    		}
    		else if (args[i].equals("-keypass"))
    		{
    			i++;
    			if (i >= args.length)
    			{
    				usage();
    				System.exit(-1);
    				break;
    			}
    			settings.setProperty(secretKeyPassword, args[i]);
    		}
    		else if (args[i].equals("-test"))
    		{
    			System.out.println("Running tests on PKI.");
    			
    			// Runs the JUnit text runner on the class named PKITest.
    			String[] testargs = new String[1];
    			testargs[0] = "PKITest";
    			TestRunner.main(testargs);
    			
    			System.exit(0);
    			break;
    		}
    		else if (args[i].equals("-nogui") || args[i].equals("-server"))
    		{
    			useGui = false;
    		}
            else if (args[i].equals("-mysql"))
            {
                settings.setProperty(dbType, "mysql");
            }
            else if (args[i].equals("-initdb"))
            {
            	initDBCommandline();
            	System.exit(0);
            }
    		else
    		{
    			// An unknown option prints usage and exits with 0, unlike a missing option value,
    			// which exits with -1.
    			usage();
    			System.exit(0);
    			break;
    		}
    	}
    	
    	if (useGui)
    	{
    		try
    		{
    			// If the AWT toolkit cannot be loaded, an Error is thrown, and the program falls
    			// back to console mode; so does it without a display (headless mode).
    			Toolkit.getDefaultToolkit();
    			// Even when a GUI was requested, a headless environment switches to console mode.
    			useGui = !GraphicsEnvironment.isHeadless();
    		}
    		catch (Error e)
    		{
    			useGui = false;
    		}
    	}
    	
    	start();

        // Keeps the main thread from returning after start; no code in this class notifies this
        // lock.
        String lock = "Wait here";

        synchronized (lock)
        {
            try
            {
                lock.wait();
            }
            catch (Exception e)
            {
            }
        }

    }
    
    /**
     * Each component is created only while its field is null, so a repeated call, as from initDB,
     * restarts the same objects. If panel.start fails, the process exits with -1 even in GUI mode.
     */
    public static void start()
    {
    	System.out.println("Main.start called.");
    	
    	if (useGui && panel == null)
    	{
    		panel = new PKIPanel(settings);
    		if (!panel.start())
    		{
    			System.out.println("ERR: Panel failed.");
    			System.exit(-1);
    		}
    	}
    	
    	if (serv == null)
    	{
    		serv = new PKIServer(settings);
    	}
    	
    	if (cert == null)
    	{
    		cert = new PKICert(settings);
    	}
    	
    	if (data == null)
    	{
    		data = new PKIDatabase(settings);
    	}
    	
    	// Each step runs only if the previous one succeeded. In GUI mode a failure leaves only the
    	// message the failing start method put on the panel.
    	if (startCert())
    	{
    		if (startDatabase())
    		{
    			if (startServer())
    			{
    				if (useGui)
    				{
    					panel.setStarted();
    				}
    				else
    				{
    					System.out.println("Server is running.");
    				}
    			}
    			else if (!useGui)
    			{
    				System.out.println("ERR: Server failed.");
    				System.exit(-1);
    			}
    		}
    		else if (!useGui)
    		{
    			System.out.println("ERR: Database failed.");
    			System.exit(-1);
    		}
    	}
    	else if (!useGui)
    	{
    		System.out.println("ERR: Certifier failed.");
    		System.exit(-1);
    	}
    }
    
    /**
     * cert.start loads the keystore. Only after that succeeds are data, serv and the panel given
     * the certifier.
     */
    public static boolean startCert()
    {
    	System.out.println("Main.startCert called.");
    	if (!cert.start())
    	{
    		if (useGui)
    		{
    			panel.setStopped("<html>Certifier cannot be started.<p>Please check whether the keystore settings are correct,<p>and whether the keystore is initialized.</html>");
    		}
    		return false;
    	}
    	
    	data.setCertifier(cert);
    	serv.setCertifier(cert);
    	if (useGui)
    	{
    		panel.setCertifier(cert);
    	}
    	
    	return true;
    }
    
    public static boolean startDatabase()
    {
    	System.out.println("Main.startDatabase called.");
    	// An existing connection is stopped first so that data.start opens a fresh one.
    	if (data.isConnected())
    	{
    		//stop established connections and set the panel to stopped status until new.
    		data.stop();
    		panel.setStopped("<html>Reconnecting to Database ...</html>");
    	}
    	
    	//start the database if necessary
    	if (!data.start())
    	{
    		if (useGui)
    		{
    			panel.setStopped("<html>Database connection cannot be started.<p>Please check whether the database settings are correct,<p>and whether the database is initialized.</html>");
    		}
    		return false;
    	}
    	
    	// The certifier needs the database for serial numbers and stored person certificates, so
    	// it must be set here before any certificate is created or tested.
    	cert.setDatabase(data);
    	serv.setDatabase(data);
    	if (useGui)
    	{
    		panel.setDatabase(data);
    	}
    	
    	return true;
    }
    
    public static boolean startServer()
    {
    	System.out.println("Main.startServer called.");
    	// A running server is stopped first, so a repeated call restarts it instead of starting a
    	// second instance.
    	if (serv.isRunning())
    	{
    		serv.stop();
    		panel.setStopped("<html>Restarting the Server ...</html>");
    		System.out.println("Restarting the Server ...");
    	}
    	
    	if (!serv.start())
    	{
    		if (useGui)
    		{
    			panel.setStopped("<html>PKI Server cannot be started.<p>Please check whether the network and keystore settings are correct.</html>");
    		}
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Stops and re-initializes the database, then runs start again, which reuses the existing
     * components.
     */
    public static void initDB()
    throws Exception
    {
    	System.out.println("Main.initDB called.");
    	data.stop();
    	data.initDB();
    	start();
    }
    
    public static void initDBCommandline()
    {
        System.out.println("\nInitialize a Database for usage with the PKI");
        System.out.print("\nData in this database will be deleted. Do you want to proceed? (y/n)");
        // Only one byte is read, so only the first character counts: "yes" proceeds through its
        // leading 'y'. Any answer other than Y, y, J or j does nothing and prints nothing.
        byte[] antw = new byte[1]; // Eingabe in Byte-Array
        try
        {
            System.in.read(antw); // Antwort einlesen
            String antwort = new String(antw);
            if (antwort.equals("Y") | antwort.equals("y") | antwort.equals("J") | antwort.equals("j"))
            {
                // With -initdb, this runs from option parsing before start has created the
                // database object, so it may still be null.
                if (data == null)
                {
                    data = new PKIDatabase(settings);
                }
                // A false result is turned into an exception so that it shares the error report
                // below.
                if (data.initDB()) //Reinitialisieren. Achtung, alle Daten werden gelöscht !!!!!
                {
                    System.out.println("\nDatabase initialization finished successfully.");
                }
                else
                {
                    throw new Exception("Initialization failed.");
                }             
            }
        }
        catch (Exception ex)
        {
            System.out.println("An error occured during database initialization: " + ex.getMessage());
            ex.printStackTrace();
            System.out.println("\nPlease check the database settings in data/PKISettings.properties");
        }        
        
    }


    /**
     * Exits with status 0 without stopping the server or the database first.
     */
    public static void stop()
    {
        System.exit(0);
    }

}
