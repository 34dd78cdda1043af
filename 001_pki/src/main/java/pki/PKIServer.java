/*
 * Runs a certificate-issuing server over SSONET secure sockets. start() loads the server's signing
 * and cipher keys from a JKS keystore, re-signs the cipher certificate with the signing key, opens
 * a server socket on port 7777 and starts a thread in run() that accepts connections. Each
 * accepted connection goes to a new PKIWorker thread, which shares the certifier, the database and
 * the key password. setCertifier and setDatabase must be called before start(), which otherwise
 * returns false. A worker waits for the handshake and checks the client's certificate against the
 * certifier and the database, then reads a length-prefixed X.509 certificate and replies with a
 * new certificate for that certificate's public key.
 */
package pki;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.SocketException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;

import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.jce.X509V3CertificateGenerator;
import org.ssonet.net.ActionConfiguration;
import org.ssonet.net.BaseConfiguration;
import org.ssonet.net.CertificateListener;
import org.ssonet.net.ConnectionListener;
import org.ssonet.net.SSONETContext;
import org.ssonet.net.SSONETContextFactory;
import org.ssonet.net.impl.SSONETServerClientSocket;
import org.ssonet.net.impl.SSONETServerSocket;

public class PKIServer implements Runnable, SSONETContextFactory, CertificateListener {
  
  public static boolean debug = false;
  private Properties settings = null;
  
  /**
   * Set by start(), cleared by stop() or by an unexpected accept error; run() loops while it is
   * true.
   */
  private boolean   isRunning   = false;
  public  boolean   isRunning() { return isRunning; }
  private Thread    serverThread = null;
  
  /**
   * Created in start(), accepted on in run(), closed in stop() to end the accept loop.
   */
  SSONETServerSocket   ss        = null;
  BaseConfiguration conf = new BaseConfiguration();
  
  
  /**
   * sigCert and sigKey come from keystore alias "pki", cipCert and cipKey from alias "cipher";
   * start() then replaces cipCert with a re-signed copy.
   */
  protected X509Certificate sigCert = null;
  protected X509Certificate cipCert = null;
  protected PrivateKey      sigKey  = null;
  protected PrivateKey      cipKey  = null;
  
  protected PKICert       certifier       = null;
  public    void          setCertifier  (PKICert certifier)
  { this.certifier = certifier; }
  
  
  protected PKIDatabase   database        = null;
  public    void          setDatabase     (PKIDatabase database)
  { this.database = database; }
  
  
  /**
   * Properties read later: keyStoreFileName, keyStorePassword and secretKeyPassword.
   */
  public PKIServer(Properties settings) {
    this.settings = settings;
  }
  
  
  
  /**
   * Returns true only after the keys are loaded and the accept thread is running; any exception is
   * printed and leaves the result false.
   */
  public synchronized boolean start() {
    if (PKIServer.debug) System.out.println("PKIServer.start called.");
    boolean result = false;
    if ( (database != null) && (certifier != null) ) {
      InputStream kstr = null;
      try {
        // A path that cannot be opened as a file falls back to a classpath resource; the leading
        // slash resolves it from the classpath root.
        kstr = new FileInputStream(settings.getProperty("keyStoreFileName"));
      } catch (Exception e) {
        kstr = getClass().getResourceAsStream("/" + settings.getProperty("keyStoreFileName"));
      }
      try {
        // A missing property gives a NullPointerException here, which is caught below and makes
        // start() return false.
        char[] ksPass = settings.getProperty("keyStorePassword").toCharArray();
        char[] skPass = settings.getProperty("secretKeyPassword").toCharArray();
        char[] ckPass = settings.getProperty("secretKeyPassword").toCharArray();
        KeyStore kstore = KeyStore.getInstance("JKS");
        kstore.load(kstr, ksPass);
        sigCert = (X509Certificate) kstore.getCertificate("pki");
        sigKey  = (PrivateKey)      kstore.getKey("pki", skPass);
        cipCert = (X509Certificate) kstore.getCertificate("cipher");
        cipKey  = (PrivateKey)      kstore.getKey("cipher", ckPass);
        
        // re-issue the cipher certificate, signed with the pki key
        X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
        
        gen.setSubjectDN(new X509Principal("CN=Cipherkey"));
        
        // The validity runs from now to the same instant one year later.
        GregorianCalendar gcCurrent = (GregorianCalendar)Calendar.getInstance();
        gen.setNotBefore(gcCurrent.getTime());
        gcCurrent.add(Calendar.YEAR, 1);
        gen.setNotAfter(gcCurrent.getTime());
        gen.setPublicKey(cipCert.getPublicKey());
        // SHA1withDSA needs sigKey to be a DSA key, or generation throws and start() fails.
        gen.setSignatureAlgorithm("SHA1withDSA");
        gen.setIssuerDN(new X509Principal("CN=RootCA (Test!)"));
        gen.setSerialNumber(BigInteger.ONE);
        cipCert = gen.generateX509Certificate(sigKey);
        
        // Passing this makes the server the context factory, so createContext and checkCertificate
        // serve the accepted connections.
        ss = new SSONETServerSocket(7777, this);
        // The flag is set before the thread starts so the loop in run() does not exit at once.
        isRunning = true;
        serverThread = new Thread(this);
        serverThread.start();
        if (PKIServer.debug) System.out.println("PKIServer: Init completed.");
        result = true;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return result;
  }
  
  /**
   * Maps the certifier's verdict to 1 for accepted and -1 for rejected; start() guarantees
   * certifier is set.
   */
  public int checkCertificate(SSONETContext context, X509Certificate certificate) {
    boolean ct = certifier.testCertificate(certificate);
    return ct ? 1 : -1;
  }
  
  /**
   * Every context shares the one conf object and the server's own certificates and keys.
   */
  public SSONETContext createContext() {
    SSONETContext ctx = new SSONETContext();
    try {
      ctx.setBaseConfiguration(conf);
    } catch (Exception e) {
      e.printStackTrace();}
    ctx.addCertificateListener(this);
    ctx.setOwnTestCertificate(sigCert);
    ctx.setOwnCipherCertificate(cipCert);
    ctx.setOwnSigKey(sigKey);
    ctx.setOwnCiphKey(cipKey);
    ctx.setOwnActionConfiguration(new ActionConfiguration(3,
    3,
    3,
    3));
    if (PKIServer.debug) System.out.println("PKIServer: Context created.");
    return ctx;
  }
  
  
  public void run() {
    try {
      // The 10-second timeout makes accept() return periodically with an InterruptedIOException,
      // so the loop rechecks isRunning; without it the process exits.
      ss.setSoTimeout(10000);
    } catch (SocketException se) {
      System.out.println("Cannot set Timeout on ServerSocket. Stop.");
      System.exit(-1);
    }
    
    while (isRunning) {
      try {
        if (PKIServer.debug) System.out.println("PKIServer: Wait for connection on: " + ss);
        SSONETServerClientSocket nss = (SSONETServerClientSocket) ss.accept();
        // A timeout of 0 means no timeout, so the worker's reads on this socket may block
        // indefinitely.
        nss.setSoTimeout(0);
        if (PKIServer.debug) System.out.println("PKIServer: Got connection: " + nss);
        // Each worker gets its own char array of the password.
        PKIWorker pw = new PKIWorker(certifier, database, settings.getProperty("secretKeyPassword").toCharArray());
        pw.set(nss);
        pw.start();
      } catch (IOException e) {
        // Accept timeouts are expected and ignored. Other errors stop the loop, but after stop()
        // has closed the socket isRunning is already false, so no trace is printed.
        if (e instanceof InterruptedIOException) {
          // OK
        } else {
          if (isRunning) {
            e.printStackTrace();
            isRunning = false;
          }
        }
      
      }
    }
    System.out.println("ServerThread stops.");
  }
  
  
  /**
   * Clearing the flag before closing the socket lets run() treat the resulting accept error as a
   * normal shutdown; join() then waits for the thread to print its stop message.
   */
  public synchronized void stop() {
    if (!isRunning) return;
    isRunning = false;
    try {
      ss.close();
      System.out.println("Closed old ServerSocket.");
      synchronized (this) { this.notifyAll(); }
      serverThread.join();
      System.out.println("Old ServerThread died.");
      serverThread = null;
    } catch (Exception eoss) {
      eoss.printStackTrace();
      System.out.println("Error closing the ServerSocket.");
    }
  }
  
  
  
  /**
   * Handles one client connection on its own thread; set() must be called before start().
   */
  public static final class PKIWorker extends Thread implements ConnectionListener {
    
    public static boolean debug = false;
    PKICert certifier = null;
    PKIDatabase database = null;
    char[] keypw = null;
    
    
    public PKIWorker(PKICert certifier, PKIDatabase database, char[] keypw) {
      this.certifier = certifier;
      this.database = database;
      this.keypw=keypw;
    }
    
    
    /**
     * A state value of 2 wakes the thread blocked in waitConnect.
     */
    public synchronized void connectionStateChanged(SSONETContext sc,int newState) {
      if (newState == 2) this.notify();
    }
    
    /**
     * Registering before the check, and holding the monitor between the check and wait(), means a
     * notify cannot slip in unseen between them.
     */
    public synchronized void waitConnect(SSONETContext sc) {
      sc.addConnectionListener(this);
      // The condition is re-checked after every wake-up, so a notify for an unrelated event or a
      // spurious wake-up just waits again. A handshake that has not finished after 10 seconds
      // (failed, or the client went away) ends the wait; run() then refuses the connection.
      long end = System.currentTimeMillis() + 10000;
      while (sc.getPartnerCipherCertificate() == null && System.currentTimeMillis() < end) {
        try { this.wait(10000); } catch (InterruptedException ex) {;}
      }
      sc.removeConnectionListener(this);
    }
    
    public void run() {
      if (PKIWorker.debug) System.out.println("PKIWorker: working on: " + client);
      InputStream iStream = null;
      OutputStream oStream = null;
      
      SSONETContext context = client.getContext();
      try {
        
        if (PKIWorker.debug) System.out.println("PKIWorker: wait for handshake...");
        // Waits (10 seconds at most) until the handshake has supplied the partner cipher
        // certificate; the streams are not touched before that.
        waitConnect(context);
        if (PKIWorker.debug) System.out.println("PKIWorker: ... handshake done.");
        iStream = client.getInputStream();
        oStream = client.getOutputStream();
        
        X509Certificate newCert = context.getPartnerTestCertificate();
        
        // The client must both pass the certifier and have its serial number recorded in the
        // database; otherwise the connection is closed without a reply.
        if (certifier.testCertificate(newCert) && (database.getPersonCertificate(newCert.getSerialNumber()) != null)) {
          if (PKIWorker.debug) System.out.println("PKIWorker: valid cert (GOOD)");
          
          DataInputStream dIs = new DataInputStream(iStream);
          // Request framing is a 4-byte big-endian length followed by that many bytes of an
          // encoded X.509 certificate.
          int size = dIs.readInt();
          if (size < 0) throw new IOException("Invalid certificate length: " + size);
          
          // The initial capacity is capped so a large declared length allocates nothing up front.
          // For example, size 20000 is read in chunks of at most 8192, 8192 and 3616 bytes.
          ByteArrayOutputStream keyData = new ByteArrayOutputStream(Math.min(size, 8192));
          byte[] chunk = new byte[8192];
          int lc = 0;
          while (lc < size) {
            // read() may return fewer bytes than asked, so the loop keeps going until size bytes
            // have arrived.
            int rc = iStream.read(chunk, 0, Math.min(chunk.length, size - lc));
            if (rc < 0) throw new EOFException("Unexpected end of stream while reading certificate.");
            keyData.write(chunk, 0, rc);
            lc += rc;
          }
          byte []keyBuffer = keyData.toByteArray();
          
          CertificateFactory cf = CertificateFactory.getInstance("X.509");
          X509Certificate cert  = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(keyBuffer));
          // An expired or not-yet-valid submitted certificate throws here, and the catch below
          // closes the connection.
          cert.checkValidity();
          PublicKey pubKey = cert.getPublicKey();
          
          
          // The new certificate is built from the handshake-authenticated certificate and the
          // submitted public key.
          X509Certificate nCert = certifier.createCertificate(newCert, pubKey, keypw);
          byte[] nCertEncoded = nCert.getEncoded();
          
          DataOutputStream dOS = new DataOutputStream(oStream);
          // The reply uses the same length-prefixed framing as the request.
          dOS.writeInt(nCertEncoded.length);
          
          oStream.write(nCertEncoded);
          oStream.flush();
          if (PKIWorker.debug) System.out.println("PKIWorker: done.");
          oStream.close();
          return;
        } else {
          if (PKIWorker.debug) System.out.println("PKIWorker: illegal cert (BAD!!!!)");
          if (PKIWorker.debug) System.out.println("PKIWorker: reason: (cert==null)   " + (newCert == null) );
          if (PKIWorker.debug) System.out.println("PKIWorker: reason: (test failed)  " + (!certifier.testCertificate(newCert)) );
          if (PKIWorker.debug) System.out.println("PKIWorker: reason: (unknown cert) " + (null == database.getPersonCertificate(newCert.getSerialNumber())) );
          try { client.close(); } catch (Exception ignore) {;}
        }
      } catch (Exception e) {
        // Any failure during the exchange is printed and the client socket is closed.
        e.printStackTrace();
        try { client.close(); } catch (Exception ignore) {;}
      }
    }
    
    /**
     * Assigned by set() before the thread starts, since run() uses it immediately.
     */
    SSONETServerClientSocket client = null;
    public void set(SSONETServerClientSocket nss) {
      client = nss;
    }
    
    /**
     * This callback always answers false.
     */
    public boolean decideSecurityGoal(int i, ActionConfiguration actionConfiguration, SSONETContext sonetContext) {
      return false;
    }
    
    public void negotiationRequestReceived(SSONETContext sonetContext, int i) {
    }
    
  }
}
