/*
 * Keeps issued X.509 certificates and a running serial counter in one of two back ends chosen by
 * the dbType setting: Java-serialized Hashtables in a file, or MySQL tables reached over JDBC.
 * Person certificates are keyed by serial, while role and pseudonym certificates are each tied to
 * an owner's serial. start() or initDB() picks the back end and opens or recreates the store, and
 * every lookup and add then switches on dbType. The file back end keeps all state in memory and
 * writes it only in save(); the MySQL back end writes each change at once and reads the counter
 * from the config table. save() runs from stop() or from a JVM shutdown hook registered by
 * start(), the hook only after setCertifier got a non-null value.
 */
package pki;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Stores certificates and the last assigned serial number, either in a
 * serialized file or in a MySQL database.
 */

public class PKIDatabase implements Runnable {

	/**
	 * When true, certificate lookups print DBG traces of the serials searched for and found to
	 * standard output.
	 */
	public static boolean debug = false;

	private Hashtable persons=null; // Table containing all person certificates
	// Table containing all role certificates
	private Hashtable roles=null;
	// Table containing all pseudonym certificates
	private Hashtable pseudos=null;

	// Last assigned certificate serial number
	private BigInteger last=null;

	// Filename of the open database file
	private String connectedDBFileName=null;

	// Connected status
	private boolean isConnected=false;
	/**
	 * Registered with the runtime by the first start() only, since later calls see it non-null; at
	 * JVM exit it calls run().
	 */
	private Thread shutdownHook=null;
	/**
	 * JDBC connection, used only by the MySQL back end; opened by openDBMysql or initDBMysql and
	 * closed by save().
	 */
	protected Connection c=null;
	/**
	 * Only ever tested against null, as the switch that lets the shutdown hook save.
	 */
	private PKICert cert=null;
	// handle to settings
	private Properties settings= null;

	/**
	 * Defaults to 0, which is DB_FILE, until start() or initDB() sets it from the settings.
	 */
	private int dbType;

	public static final int DB_FILE=0;
	public static final int DB_MYSQL=1;

	public PKIDatabase(Properties settings) {
		this.settings=settings;
	}

	public boolean isConnected() {
		return isConnected;
	}

	/**
	 * Hands out a new serial, one more than the last one handed out.
	 */
	public BigInteger getNextSerialNumber() {
		switch (dbType) {
		case DB_FILE:
			// File mode raises the counter only in memory; the new value reaches disk when save()
			// runs.
			last=last.add(BigInteger.ONE);
			return last;
		case DB_MYSQL:
			try {
				Statement s=c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);
				// The write lock makes read, increment and write one unit, so two connections
				// sharing the database cannot get the same serial; for example a stored '41' is
				// rewritten as '42' and 42 is returned.
				s.execute("LOCK TABLES config WRITE");
				ResultSet rs=
					s.executeQuery("SELECT value FROM config WHERE name='lastSerial'");
				rs.first();
				last=new BigInteger(rs.getString(1));
				last=last.add(BigInteger.ONE);
				PreparedStatement ps=
					c.prepareStatement("UPDATE config SET value=? WHERE name='lastSerial'");
				ps.setString(1, last.toString());
				ps.executeUpdate();
				ps.close();
				s.execute("UNLOCK TABLES");
				s.close();
			}
			catch (SQLException e) {
				e.printStackTrace();
				System.err.println("Unable to increment serial number. Stop.");
				System.exit(-1);
			}
			return last;
		}
		return null;
	}

	/**
	 * In MySQL mode the cached value is reloaded from config on each call, so it also reflects
	 * serials handed out by other connections.
	 */
	public BigInteger getLastSerial() {
		switch (dbType) {
		case DB_FILE:
			return last;
		case DB_MYSQL:
			try {
				Statement s=c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);
				ResultSet rs=
					s.executeQuery("SELECT value FROM config WHERE name='lastSerial'");
				rs.first();
				last=new BigInteger(rs.getString(1));
				s.close();
			}
			catch (SQLException e) {
				e.printStackTrace();
				System.err.println("Unable to get last serial number. Stop.");
				System.exit(-1);
			}
			return last;
		}
		return null;
	}

	public X509Certificate getPersonCertificate(BigInteger serial) {
		if (debug)
			System.out.println("DBG: getPersonCertificate(" + serial + ")");
		switch (dbType) {
		case DB_FILE:
			// throw out of range (unknown) serial numbers
			if (serial.compareTo(last) <= 1)
				return (X509Certificate)persons.get(serial);
			return null;
		case DB_MYSQL:
			try {
				PreparedStatement ps=c.prepareStatement(
					"SELECT cert FROM persons WHERE serial = ?",
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
				// Serials are stored as BigInteger.toByteArray two's-complement bytes, so the
				// match is on exactly those bytes; for example 128 is stored as the two bytes 00
				// 80.
				ps.setBytes(1, serial.toByteArray());
				ResultSet rs=ps.executeQuery();
				byte[] certEncoded=null;
				X509Certificate cert=null;
				rs.beforeFirst();
				// An unknown serial leaves the result null, and so does a stored blob that cannot
				// be parsed; only a missing BC provider ends the JVM.
				if (rs.next()) {
					certEncoded=rs.getBytes(1);
					try {
						cert=(X509Certificate)CertificateFactory
						.getInstance("X.509", "BC")
						.generateCertificate(
							new ByteArrayInputStream(certEncoded));
					}
					catch (CertificateException e) {
						cert=null;
					}
					catch (NoSuchProviderException e) {
						System.out.println("BounyCastle Provider not found. Stop.");
						e.printStackTrace();
						System.exit(-1);
					}
				}
				rs.close();
				ps.close();
				return cert;
			}
			catch (SQLException e) {
				System.err.println("Error in getPersonCertificate() from database. Stop.");
				e.printStackTrace();
				System.exit(-1);
			}
		}
		return null;
	}

	public X509Certificate getRoleCertificate(BigInteger serial) {
		switch (dbType) {
		case DB_FILE:
			// throw out of range (unknown) serial numbers; roles maps each role certificate to
			// its owner's serial, so the certificate is found by its own serial
			if (serial.compareTo(last) <= 1)
				for (Enumeration e=roles.keys(); e.hasMoreElements();) {
					X509Certificate role=(X509Certificate)e.nextElement();
					if (role.getSerialNumber().equals(serial))
						return role;
				}
			return null;
		case DB_MYSQL:
			try {
				// roles has no serial column, so every role row is decoded and compared by serial.
				PreparedStatement ps=c.prepareStatement(
					"SELECT cert FROM roles",
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
				ResultSet rs=ps.executeQuery();
				byte[] certEncoded=null;
				X509Certificate cert=null;
				rs.beforeFirst();
				// Scanning stops at the first row whose decoded serial equals the one asked for; a
				// row that does not match or does not parse resets cert to null so the scan goes
				// on.
				while (cert == null && rs.next()) {
					certEncoded=rs.getBytes(1);
					try {
						cert=(X509Certificate)CertificateFactory
						.getInstance("X.509", "BC")
						.generateCertificate(
							new ByteArrayInputStream(certEncoded));
						if (cert.getSerialNumber().compareTo(serial) != 0)
							cert=null;
					}
					catch (CertificateException e) {
						cert=null;
					}
					catch (NoSuchProviderException e) {
						System.out.println("BounyCastle Provider not found. Stop.");
						e.printStackTrace();
						System.exit(-1);
					}
				}
				rs.close();
				ps.close();
				return cert;
			}
			catch (SQLException e) {
				System.err.println("Error in getPersonCertificate() from database. Stop.");
				e.printStackTrace();
				System.exit(-1);
			}
		}
		return null;
	}

	public X509Certificate getCertificate(BigInteger serial) {
		if (debug)
			System.out.println("DBG: getCertificate(" + serial + ")");
		switch (dbType) {
		case DB_FILE:
			// A person's serial gives its certificate; pseudos maps each pseudonym certificate to
			// its owner's serial, so a pseudonym's serial gives the owner's person certificate.
			X509Certificate person=getPersonCertificate(serial);
			for (Enumeration e=pseudos.keys(); person == null && e.hasMoreElements();) {
				X509Certificate pseudo=(X509Certificate)e.nextElement();
				if (pseudo.getSerialNumber().equals(serial))
					person=getPersonCertificate((BigInteger)pseudos.get(pseudo));
			}
			return person;
		case DB_MYSQL:
			try {
				// A serial is tried as a person's serial first; only when that yields nothing are
				// the pseudonyms searched.
				X509Certificate cert=getPersonCertificate(serial);
				if (cert != null)
					return cert;
				// serial number isn't a person's, so search the pseudonyms
				PreparedStatement ps=c.prepareStatement(
					"SELECT cert, person FROM pseudos",
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
				ResultSet rs=ps.executeQuery();
				byte[] certEncoded=null;
				byte[] ownerEncoded=null;
				cert=null;
				rs.beforeFirst();
				// Every pseudonym row is decoded in turn, because the table has no serial column
				// to filter on.
				while (rs.next()) {
					certEncoded=rs.getBytes(1);
					ownerEncoded=rs.getBytes(2);
					try {
						cert=(X509Certificate) CertificateFactory.getInstance(
							"X.509", "BC").generateCertificate(
							new ByteArrayInputStream(certEncoded));
						if (cert.getSerialNumber().compareTo(serial) != 0) {
							cert=null;
							continue;
						}
						if (debug)
							System.out.println("DBG: found certificate for " + serial);
						// found the pseudonym, now look up its owner
						if (debug)
							System.out.println("DBG: serial number is "
								+ new BigInteger(ownerEncoded));
						// The owner column holds toByteArray bytes, and new BigInteger(byte[])
						// turns those two's-complement bytes back into the same serial.
						cert=getPersonCertificate(new BigInteger(ownerEncoded));
						// no certificate for the pseudonym's owner
						if (cert == null) {
							if (debug)
								System.out.println("DBG: person certificate missing!");
							// A pseudonym whose owner has no person certificate does not end the
							// search; a later row with the same serial may still resolve, and if
							// none does, cert is null when the loop ends.
							continue;
						}
						break;
					}
					catch (CertificateException e) {
						cert=null;
						continue;
					}
					catch (NoSuchProviderException e) {
						System.out.println("BounyCastle Provider not found. Stop.");
						e.printStackTrace();
						System.exit(-1);
					}
				}
				rs.close();
				ps.close();
				return cert;
			}
			catch (SQLException e) {
				System.err.println("Error in getPersonCertificate() from database. Stop.");
				e.printStackTrace();
				System.exit(-1);
			}
		}
		return null;
	}

	/**
	 * Records a role certificate with its owner's serial; in file mode the certificate is the key,
	 * so adding it again replaces the owner, while MySQL appends another row.
	 */
	public void addRoleCertificate(BigInteger owner, X509Certificate cert) {
		switch (dbType) {
		case DB_FILE:
			roles.put(cert, owner);
			break;
		case DB_MYSQL:
			try {
				PreparedStatement ps=c.prepareStatement(
					"INSERT INTO roles VALUES ( ? , ? )");
				ps.setBytes(1, cert.getEncoded());
				ps.setBytes(2, owner.toByteArray());
				ps.executeUpdate();
				ps.close();
				break;
			}
			catch (SQLException e) {
				System.err.println("Error in addRoleCertificate() into database. Stop.");
				e.printStackTrace();
				System.exit(-1);
			}
			catch (CertificateEncodingException e) {
				System.err.println("Unable to encode Certifocate. Implementation Error. Stop.");
				e.printStackTrace();
				System.exit(-1);
			}
			break;
		default:
		}
	}

	/**
	 * In file mode a certificate with a serial already present replaces the old entry; in MySQL
	 * serial is the primary key, so a duplicate insert throws SQLException and the JVM exits.
	 */
	public void addPersonCertificate(X509Certificate cert) {
		switch (dbType) {
		case DB_FILE:
			persons.put(cert.getSerialNumber(), cert);
			break;
		case DB_MYSQL:
			try {
				PreparedStatement ps=c.prepareStatement(
					"INSERT INTO persons VALUES ( ? , ? )");
				ps.setBytes(1, cert.getSerialNumber().toByteArray());
				ps.setBytes(2, cert.getEncoded());
				ps.executeUpdate();
				ps.close();
				break;
			}
			catch (SQLException e) {
				System.err.println("Error in addRoleCertificate() into database. Stop.");
				e.printStackTrace();
				System.exit(-1);
			}
			catch (CertificateEncodingException e) {
				System.err.println("Unable to encode Certifocate. Implementation Error. Stop.");
				e.printStackTrace();
				System.exit(-1);
			}
			break;
		}
	}

	/**
	 * Records a pseudonym certificate with its owner's serial; getCertificate later resolves the
	 * pseudonym's serial to that owner's person certificate.
	 */
	public void addCertificate(BigInteger owner, X509Certificate cert) {
		switch (dbType) {
		case DB_FILE:
			pseudos.put(cert, owner);
			break;
		case DB_MYSQL:
			try {
				PreparedStatement ps=c.prepareStatement(
					"INSERT INTO pseudos VALUES ( ? , ? )");
				ps.setBytes(1, cert.getEncoded());
				ps.setBytes(2, owner.toByteArray());
				ps.executeUpdate();
				ps.close();
				break;
			}
			catch (SQLException e) {
				System.err.println("Error in addRoleCertificate() into database. Stop.");
				e.printStackTrace();
				System.exit(-1);
			}
			catch (CertificateEncodingException e) {
				System.err.println("Unable to encode Certificate. Implementation Error. Stop.");
				e.printStackTrace();
				System.exit(-1);
			}
			break;
		}
	}

	/**
	 * Besides storing the value, this arms the shutdown hook, because run() saves only while it is
	 * non-null.
	 */
	public void setCertifier(PKICert cert) {
		this.cert=cert;
	}

	/**
	 * Any dbType value other than file selects MySQL; the existing store is then opened, not
	 * created, and the result says whether that worked.
	 */
	public boolean start() {
		if (shutdownHook == null) {
			shutdownHook=new Thread(this);
			shutdownHook.setName("pki.PKIDatabase.ShutdownHook");
			Runtime.getRuntime().addShutdownHook(shutdownHook);
		}
		if (settings.getProperty("dbType").equals("file"))
			dbType=DB_FILE;
		else
			dbType=DB_MYSQL;
		switch (dbType) {
		case DB_FILE:
			return openDBFile();
		case DB_MYSQL:
			return openDBMysql();
		}
		return false;
	}

	/**
	 * Wipes and recreates the store for the chosen back end instead of opening it; neither path
	 * leaves isConnected true, so start() is what opens the fresh store.
	 */
	public boolean initDB() {
		if (settings.getProperty("dbType").equals("file"))
			dbType=DB_FILE;
		else
			dbType=DB_MYSQL;
		switch (dbType) {
		case DB_FILE:
			return initDBFile();
		case DB_MYSQL:
			return initDBMysql();
		}
		return false;
	}

	public boolean openDBFile() {
		System.out.println("openDBFile called");
		boolean result=false;
		FileInputStream fi=null;
		try {
			fi=new FileInputStream(
				settings.getProperty("fileDBFileName"));
			connectedDBFileName=settings.getProperty("fileDBFileName");
			ObjectInputStream oi=new ObjectInputStream(fi);
			// Reads must follow save()'s write order of counter, persons, roles, pseudos; the
			// fields are set only after all four reads succeed, so a failed read keeps the earlier
			// in-memory state.
			BigInteger last=(BigInteger)oi.readObject();
			Hashtable persons=(Hashtable)oi.readObject();
			Hashtable roles=(Hashtable)oi.readObject();
			Hashtable pseudos=(Hashtable)oi.readObject();
			this.last=last;
			this.persons=persons;
			this.roles=roles;
			this.pseudos=pseudos;
			isConnected=true;
			result=true;
		}
		catch (Exception e) {
			// any failure while reading means the file database is unusable
			System.err.println("Error opening file DB: "
				+ settings.getProperty("fileDBFileName"));
		}
		finally {
			try {
				fi.close();
			}
			catch (Exception e) {
			}
		}
		return (result);
	}

	/**
	 * Starts the counter at 0, so the first getNextSerialNumber returns 1, and writes the empty
	 * store to disk at once; save() then clears isConnected.
	 */
	public boolean initDBFile() {
		System.out.println("INF: Reinitialize File database");
		last=new BigInteger("0");
		persons=new Hashtable();
		roles=new Hashtable();
		pseudos=new Hashtable();
		connectedDBFileName=settings.getProperty("fileDBFileName");
		isConnected=true;
		save();
		return true;
	}

	public boolean openDBMysql() {
		boolean result;
		try {
			Class.forName("org.gjt.mm.mysql.Driver").newInstance();
			c=DriverManager.getConnection(
				"jdbc:mysql://"
				+ settings.getProperty("mysqlHost")
				+ (settings.getProperty("mysqlPort").equals("") ? ""
					: ":" + settings.getProperty("mysqlPort")) + "/"
				+ settings.getProperty("mysqlDBName"),
				settings.getProperty("mysqlUsername"), settings
				.getProperty("mysqlPassword"));
			try {
				Statement s=c.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
				// Each probe query throws if its table or column is absent, which is reported as
				// an uninitialized database rather than a connection failure.
				s.executeQuery("SELECT serial FROM persons");
				s.executeQuery("SELECT person FROM roles");
				s.executeQuery("SELECT person FROM pseudos");
				s.executeQuery("SELECT name FROM config");
				ResultSet rs=
					s.executeQuery("SELECT value FROM config WHERE name='lastSerial'");
				// The lastSerial row must exist, since the serial methods call rs.first() on it
				// and read its value.
				if (!rs.first())
					throw new Exception("Last serial is not initialized.");
				rs.close();
				s.close();
				isConnected=true;
				result=true;
			}
			catch (Exception e) {
				System.err.println("WAR: Could not find initialized mysql database: jdbc:mysql://"
					+ settings.getProperty("mysqlHost")
					+ (settings.getProperty("mysqlPort").equals("") ? ""
						: ":" + settings.getProperty("mysqlPort")) + "/"
					+ settings.getProperty("mysqlDBName"));
				result=false;
			}
			if (result) {
				// Only a placeholder: in MySQL mode getNextSerialNumber and getLastSerial reload
				// last from config before using it.
				last=BigInteger.ZERO;
			}
		}
		catch (Exception e) {
			System.err.println("WAR: Could not connect to mysql database: jdbc:mysql://"
				+ settings.getProperty("mysqlHost")
				+ (settings.getProperty("mysqlPort").equals("") ? ""
					: ":" + settings.getProperty("mysqlPort")) + "/"
				+ settings.getProperty("mysqlDBName"));
			e.printStackTrace();
			result=false;
		}
		return (result);
	}

	public boolean initDBMysql() {
		boolean result=false;
		Statement s;

		System.out.println("INF: (Re)initialize MySQL database");
		try {
			Class.forName("org.gjt.mm.mysql.Driver").newInstance();

			// Reuses an open connection, for example one left by openDBMysql, and connects anew
			// otherwise.
			if ((c == null) || (c.isClosed()))
				c=DriverManager.getConnection(
					"jdbc:mysql://"
					+ settings.getProperty("mysqlHost")
					+ (settings.getProperty("mysqlPort").equals("") ? ""
						: ":" + settings.getProperty("mysqlPort")) + "/"
					+ settings.getProperty("mysqlDBName"),
					settings.getProperty("mysqlUsername"),
					settings.getProperty("mysqlPassword"));

			s=c.createStatement();
			// Dropping all four tables first lets this run on an existing database, and every
			// stored certificate is lost.
			s.executeUpdate(
				"DROP TABLE IF EXISTS persons, roles, pseudos, config");
			s
			.executeUpdate("CREATE TABLE config (PRIMARY KEY (name), name VARCHAR(200) NOT NULL, value VARCHAR(200) )");
			s
			.executeUpdate("CREATE TABLE persons (PRIMARY KEY (serial), serial VARBINARY(40) NOT NULL, cert BLOB NOT NULL)");
			s
			.executeUpdate("CREATE TABLE roles (cert BLOB NOT NULL, person VARBINARY(40) NOT NULL)");
			s
			.executeUpdate("CREATE TABLE pseudos (cert BLOB NOT NULL ,person VARBINARY(40) NOT NULL)");
			// Seeds the counter row that openDBMysql requires and the serial methods read, so the
			// first serial handed out is 1.
			s
			.executeUpdate("INSERT INTO config (name, value) VALUES ('lastSerial', '0')");
			s.close();
			result=true;
		}
		catch (SQLException e) {
			System.err.println("Unable to initialize new database. Please adjust settings.");
			e.printStackTrace();
			result=false;
		}
		catch (Exception e) {
			// Any non-SQL failure, such as the driver class failing to load, returns false after
			// this message with no stack trace.
			System.err.println("Database driver not found.");
		}
		return (result);
	}

	private void save() {

		switch (dbType) {
		case DB_FILE:
			if (isConnected) {
				// local references to the current state
				BigInteger last=this.last;
				Hashtable persons=this.persons;
				Hashtable roles=this.roles;
				Hashtable pseudos=this.pseudos;
				try {
					// Creates the directory holding the file, taking the path up to the last '/';
					// with no '/', lastIndexOf gives -1, substring throws, and the inner catch
					// skips this step. mkdir creates one level only.
					int l=connectedDBFileName.lastIndexOf("/");
					try {
						new File(connectedDBFileName.substring(0, l)).mkdir();
					}
					catch (Exception e) {
					}
					FileOutputStream fo=new FileOutputStream(
						connectedDBFileName);
					ObjectOutputStream of=new ObjectOutputStream(fo);
					// This write order is the order openDBFile reads back, so the two must change
					// together.
					of.writeObject(last);
					of.writeObject(persons);
					of.writeObject(roles);
					of.writeObject(pseudos);
					of.close();
				}
				catch (Exception e) {
					System.err.println("ERR: PKIDatabase save failed.");
					e.printStackTrace();
				}
			}
			break;
		case DB_MYSQL:
			try {
				// MySQL mode has nothing buffered, since each change was written when it was made,
				// so saving only closes the connection.
				c.close();
			}
			catch (SQLException e) {
				e.printStackTrace();
				System.err.println("Unable to close connection to database. Don't care.");
			}
			break;
		}
		// isConnected reads false after any save, including the one inside initDBFile.
		isConnected=false;
	}

	/**
	 * Clearing cert after saving stops the shutdown hook's run() from saving a second time at JVM
	 * exit.
	 */
	public void stop() {
		save();
		cert=null;
	}

	/**
	 * Runs on the shutdown hook thread, and saves only if setCertifier was called with a non-null
	 * value and stop() has not run since.
	 */
	public void run() {
		if (cert != null) {
			System.out.println("INF: Database shutting down.");
			save();
		}
	}

}
