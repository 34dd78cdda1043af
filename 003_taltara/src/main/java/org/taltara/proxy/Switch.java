package org.taltara.proxy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;

/**
 * An object of this class can process exactly one request from a client.
 * 
 * The request from the external user agent is parsed to create this switch object
 * The proxy acts as an client itself and sends the request to the given server
 * Depending on the request type
 *   * it may send some information from the external user agent to
 *    the server,
 *   * it probably receives some information from the server
 *   * and may writes this information to the external user agent,
 * e.g. the payload of the server's response.
 * 
 *
 */
/**
 * Process the client's request for an internet resource on the 
 * server. 
 * 
 * A test client as well as (a restricted) normal browser may send requests to 
 * the switch.
 * 
 * Each request from an external user agent is parsed and the parse result
 * is used to create a request for the destination server.
 * 
 * The request process should be T R A N S P A R E N T, i.e. the server should not 
 * notice that the switch sits between the user agent and himself sending the request, 
 * getting a response from the server and passing the response to the external user agent.
 * 
 * A switch may add or change Header-fields, e.g. 
 * the Via-info to show that it passed the request.
 * 
 * CONNECT requests are not supported and are ignored.
 *
 */
public class Switch implements Runnable {
    
    /**
     * Each switch has a socket to the external user agent
     */
    private Socket clientSocket;
    
    /**
     * the request from the client for a web server
     */
    private HttpRequest httpRequest;
    
    /**
     * the call back object of the proxy used to send messages to the client
     */
    private ProxyFunction proxyFunction;
    
    
    /**
     * Constructor
     * The socket to the client, the parsed request and the proxy's
     * call back object are passed to the newly created switch object
     */
    
    public Switch(Socket clientSocket, HttpRequest httpRequest, ProxyFunction proxyFunction) throws IOException {

        this.clientSocket = clientSocket;
	    this.httpRequest = httpRequest;
	    this.proxyFunction = proxyFunction;
    }//Switch-Konstruktor
    
    // Methods for setting HttpConnection's properties
    
    /**
     *  Set properties which are valid for every Method
     */
    
    private void setGeneralRequestProperties(HttpURLConnection con) {
        
        /**
         * Use Via Header to show request has passed proxy
         */
        con.setRequestProperty("Via",(httpRequest.getVersion()+"org.taltara.proxy"));
        
        Enumeration keys = httpRequest.getHeaders().keys();
        
        while(keys.hasMoreElements()) {
            
            String key = (String) keys.nextElement();
            String value = httpRequest.getHeader(key);
            
            /**
             * Drop the Connection Header
             */
            
            if (!key.equals("Connection")) {
                
            	con.setRequestProperty(key, value);
            }
        }//while 
    }
    
    /**
     *  Set Method specific properties
     */
    
    private void setSpecificRequestProperties(HttpURLConnection con) {

        httpRequest.setSpecificRequestProperties(con);
    }
    
    /**
     *  Get HttpConnection to Server
     */

    private HttpURLConnection getConnectionToServer() throws SwitchException {

        URL url = httpRequest.getURL();

        try {
            
        	HttpURLConnection con = (HttpURLConnection) url.openConnection();

            setGeneralRequestProperties(con);

            setSpecificRequestProperties(con);

            con.connect();

            return con;
            
        } catch (UnknownHostException e) {
            throw new SwitchException("Unknown host: " + e.getMessage() + ".");
        } catch (NoRouteToHostException e) {
            throw new SwitchException("No route known to host " + e.getMessage() + ".");
        } catch (IOException e) {
            e.printStackTrace();
            throw new SwitchException("An I/O-error occurred while opening a connection to " + url + ":  "
                    + e.getMessage());
        }
    }//fct
    
    
    
    /**
     * The body of the client's request is sent to the server
     * Must be executed after opening connection
     */
    
    private void sendMessageBodyToServer(HttpURLConnection con) throws IOException {
        
        PrintWriter out = new PrintWriter(new OutputStreamWriter(con.getOutputStream(), "ISO-8859-1"));
        
        out.print( ((HttpRequestWithNonEmptyBody)httpRequest).getBody() );
        out.flush();

    }
    
    
    // Methods for handling server's response and sending to client
    
    /**
     * The servers response (with status line) is read and send to the client
     */
	
	 private void sendServersResponseToClient(HttpURLConnection con)
     throws IOException {
	     
	     BufferedOutputStream ostClient = 
	         new BufferedOutputStream(
	                 clientSocket.getOutputStream());
 
	     String HTTPVERSION = "HTTP/1.1";
	     
	     writePreambleOfServersResponse(con, ostClient, HTTPVERSION);
	     writeHeadersOfServersResponse(con, ostClient, HTTPVERSION);
	     writeBlankLine(ostClient);
	     writeContentOfServersResponse(con, ostClient);
	     
	    ostClient.close();
 
	 }//fct
	 
	 private void writePreambleOfServersResponse(HttpURLConnection con, OutputStream ostClient, 
			 									String HTTPVERSION) throws IOException {

		 String preamble = HTTPVERSION+ " " +con.getResponseCode()+ " " +
		 					con.getResponseMessage()+"\n";
		 
		 ostClient.write(preamble.getBytes());
	 }

	 private void writeHeadersOfServersResponse(HttpURLConnection con, OutputStream ostClient,
											String HTTPVERSION) throws IOException {

		 //Header Key "0" contains HTTPVERSION 
		 //Add a Via - Header to give notice that a Switch "has been here". 
		 ostClient.write(("Via: "+HTTPVERSION+"org.taltara.proxy\n").getBytes());
		 
		 for (int i=1; con.getHeaderFieldKey(i) != null; i++) {
			 
			 String headerKey = con.getHeaderFieldKey(i);
			 String headerValue = con.getHeaderField(i);
			 
			 if (!headerKey.equals("Connection") && !headerKey.equalsIgnoreCase("Transfer-Encoding")) {
				 
				 ostClient.write((headerKey+": "+headerValue+"\n").getBytes());
			 }
		 }
	 }
	 
	 private void writeBlankLine(OutputStream ostClient) throws IOException {
		 
		 ostClient.write("\n".getBytes());
		 
	 }
	 
	 private void writeContentOfServersResponse(HttpURLConnection con, OutputStream ostClient) throws IOException {
		
		 int c;
  	     // a 4xx/5xx answer's body comes as error stream; getInputStream would throw instead
  	     BufferedInputStream in = new BufferedInputStream(con.getErrorStream() != null ?
  	    		 con.getErrorStream() : con.getInputStream());
                      	                       	      	      
	     while ((c = in.read()) != -1) {
			
			 ostClient.write(c);
             ostClient.flush();
	     }
	 
	     ostClient.close();
	 }
	 
	 
    /**
     * Handle the requests resulting from the particular HTTP methods
     * 
     * It is sufficient to read the requests request-line to determine
     * how to process the request correctly
     */
	
	
    /*****************************************************************************************
				          TRANSPARENT METHODS (will pass unchanged)
     ***************************************************************************************/
	
    void handleOPTIONSRequest() throws SwitchException, IOException {

        HttpURLConnection con = null;
        
        if( !((OPTIONSRequest)httpRequest).isMaxForwarded() ) {
            
        	con = getConnectionToServer();
            
            if( !((OPTIONSRequest)httpRequest).isEmpty() ) {
                
            	sendMessageBodyToServer(con);
            }
            
            sendServersResponseToClient(con);
        }
        else {
            
        	clientSocket.close();
        }
    }

    
    void handleGETRequest() throws SwitchException, IOException {
    	
        HttpURLConnection con = getConnectionToServer();
        sendServersResponseToClient(con);
    }

    
    void handleHEADRequest() throws SwitchException, IOException {
    	
    	HttpURLConnection con = getConnectionToServer();
        sendServersResponseToClient(con);
    }

    
    void handlePOSTRequest() throws SwitchException, IOException {
    	
        HttpURLConnection con = getConnectionToServer();
        
        if( !((POSTRequest)httpRequest).isEmpty() )
     	   sendMessageBodyToServer(con);
     	
        sendServersResponseToClient(con);
    }

    
    void handlePUTRequest() throws SwitchException, IOException {
    	
        HttpURLConnection con = getConnectionToServer();
        
        if( !((PUTRequest)httpRequest).isEmpty() )
     	   sendMessageBodyToServer(con);
     	
        sendServersResponseToClient(con);
    }

    
    void handleDELETERequest() throws SwitchException, IOException {
    	
        HttpURLConnection con = getConnectionToServer();
        sendServersResponseToClient(con);
    }
    
    
    /*****************************************************************************************
						NON TRANSPARENT METHODS
	 ***************************************************************************************/
    /**
     * CONNECT is currently not supported by the proxy.
     * The request is ignored.
     */
    
    void handleCONNECTRequest() {
        
        // TODO: Check if CONNECT handling necessary
    }
    
    /**
     * This is a simple implementation, which may be incomplete
     * If Max-Forwards is zero, the connection to the client is closed,
     * otherwise the request (with Max-Forwards decremented, if set)
     * is sent to the origin server
     * and the response of the server is returned
     */
    
    void handleTRACERequest() throws SwitchException, IOException {
        
    	HttpURLConnection con = null;
        
        if( !((TRACERequest)httpRequest).isMaxForwarded() ) {
            
        	con = getConnectionToServer();
        	sendServersResponseToClient(con);
        }
        else {
            
        	clientSocket.close();
        }
    }
    
    
    /**************************************************************************
     ** RUN
     **************************************************************************/
    
    
    public void run() {
        
        try {
            
        	httpRequest.callRequestHandleMethodFor(this);
            
        } catch(SwitchException e) {
            
        	proxyFunction.sendNotification(clientSocket, e.getMessage(), httpRequest.getURL().toString());
        } catch (IOException e) {
            
        	proxyFunction.sendNotification(clientSocket, e.getMessage(), httpRequest.getURL().toString());
        }
    }
}//class
