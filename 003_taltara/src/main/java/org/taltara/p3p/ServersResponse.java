package org.taltara.p3p;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Represents a response from a P3P policy server. It is kept in a
 * temporary file.
 * <br><br>
 * No 2xx response from the server throws a
 * <code>Non2xxResponseCodeException</code>.
 */
public class ServersResponse {
    // e.g. http://localhost/w3c/p3p.xml
    private HttpURLConnection connection;
    /**
     * Named from the host plus the requested file with '/' turned into '.', e.g. localhost and
     * /w3c/p3p.xml give localhost.w3c.p3p.xml in the P3P directory.
     */
    private File tempFile;
    
    /**
     * Copies the response body into the temporary file.
     */
    private void handleIncomingData()
    throws java.io.IOException, Non2xxResponseCodeException {
        BufferedReader in;
        
        try {
            // Integer division keeps the hundreds digit, so any status from 200 to 299 passes,
            // e.g. 204 / 100 == 2.
            if (connection.getResponseCode () / 100 == 2) {
                in = new BufferedReader (new InputStreamReader (connection.getInputStream ()));
                PrintWriter out = new PrintWriter (new BufferedWriter (new FileWriter (tempFile)));
                String messageLine;
                // readLine strips line terminators and println writes the platform separator, so
                // the copy's line endings may differ from the server's.
                try {
                    while ((messageLine = in.readLine ()) != null)
                        out.println (messageLine);
                } finally {
                    out.close ();
                }
            } else
                throw new Non2xxResponseCodeException (
                    "Could not get " + connection.getURL().getFile() +
                    " from " + connection.getURL().getHost() +
                    ". Server sent non-2xx response code.");
        } catch (java.io.IOException e) {
            // Every IOException in the block, including one from opening the stream, is replaced
            // by one that names only the file and host.
            throw new java.io.IOException (
                "I/O exception, could not get " + connection.getURL().getFile() +
                " from " + connection.getURL().getHost() +
                ".");
        }        
    }
        
    /**
     * Reads the response of the given connection into a temporary file
     * named after the requested host and file.
     */
    public ServersResponse (HttpURLConnection connection)
    throws java.io.IOException, Non2xxResponseCodeException {
		// Must be set before handleIncomingData, which reads from this connection.
		this.connection = connection;
        String hostName = this.connection.getURL ().getHost ();
        String fileName = this.connection.getURL ().getFile ();
        this.tempFile = new File (P3PAgent.getP3PDir (), hostName + fileName.replace ('/', '.'));
        // An existing file is left in place here; the FileWriter then truncates it, so a repeated
        // request overwrites the earlier copy.
        this.tempFile.createNewFile ();
		handleIncomingData ();
    }
    
    public File getTempFile () {
        return tempFile;
    }
    
    public URL getRequestedURL () {
        return connection.getURL ();
    }
}
