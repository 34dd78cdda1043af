package org.taltara.proxy;

import java.net.Socket;

/*
 *  The call back interface to a proxy enables the proxy to send a notification to the client
 */

public interface ProxyFunction {

	/*
	 *  Sends a short notification to the external user agent
	 */
	
	public void sendNotification(Socket clientSocket, String msg, String clientRequest) ;
	
	/*
	 *  Processes a request
	 */
	
	public void processRequest(HttpRequest request, Socket clientSocket) ;
}
