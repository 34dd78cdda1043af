package org.taltara.proxy;

import java.net.ServerSocket;
import java.net.Socket;

/**
 *  A simple proxy. 
 *  It runs as a server on a port and processes requests sent to it
 *  from clients. Request may come from a program trying to access
 *  a web page on the internet or from a browser.
 *
 */
public class Proxy {
	
	/**
	 *  The port the proxy server listens on
	 */
	private int myPort;
	
	/**
	 *  The proxyFunction is invoked to process requests and send
	 *  notifications back to the client
	 */
	private ProxyFunction proxyFunction;
	
	/**
	 *  Determines whether we are in transparent mode.
	 *  In transparent mode, each request is forwarded by its own
	 *  Switch thread.
	 *  In non-transparent mode, requests are handed to the
	 *  proxyFunction for processing.
	 *  Control requests toggle the mode in either case.
	 */
	private volatile boolean isTransparent;
	
	public Proxy(int myPort, ProxyFunction proxyFunction) {

		this.myPort = myPort;
		this.proxyFunction = proxyFunction;
		isTransparent = false;
	}

	/*
	 *  Sends notification to client
	 */
	
	private void sendNotification(Socket clientSocket, String errorMsg, String clientRequest) {
	    
		proxyFunction.sendNotification(clientSocket, errorMsg, clientRequest);
	
	}
	
 	/*
	 *  Hands the request to the proxy function for processing
	 */
	
	private void processRequest(HttpRequest httpRequest, Socket clientSocket) {
	
		proxyFunction.processRequest(httpRequest, clientSocket);
	
	}
	
	/*
	 *  Actually runs the server
	 */
	
	public void go() {
		
		try {
		
			ServerSocket serverSocket = new ServerSocket(myPort);

			for (;;) {

			    Socket clientSocket = serverSocket.accept();

			    // each connection is read and handled on its own thread, so a slow client
			    // stalls no other and an exception ends its own request only
			    new Thread() { public void run() { try {

			    HttpRequest httpRequest;
			    try {
			        httpRequest = HttpRequest.createHttpRequest(clientSocket.getInputStream());
			    } catch (Exception e) {
			    	
			    	// Send notification to client if request parsing failed because of illegal syntax
			    	String errorMsg = "Ignoring request - "+e.getMessage();
			    	sendNotification(clientSocket, errorMsg, "with illegal syntax");
			    	return;
			    }
			    
			    // Process control request to toggle the modus
			    if (httpRequest.isToggle()) {
		    		isTransparent = !isTransparent;
		    		sendNotification(clientSocket, "Set transparent mode to " + isTransparent, "to toggle mode");
			    	return;
		    	}
			    
			    // Depending on the isTransparent flag
			    // use switch or hand the request to the proxy function
			    if(isTransparent) {
			        
			    	Runnable runnableSwitch = new Switch(clientSocket, httpRequest, proxyFunction);
			    	Thread switchThread = new Thread(runnableSwitch);
			    	switchThread.start();
			    }
			    else {
			        
			    	processRequest(httpRequest,clientSocket);
			    }
			    } catch (Exception e) {
			        e.printStackTrace();
			    }}}.start();
			}// for
		
		}// try
		catch(Exception e) {
		    e.printStackTrace();
		}//catch
    }

}
