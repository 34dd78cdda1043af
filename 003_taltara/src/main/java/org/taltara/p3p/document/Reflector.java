/*
 * Logs a debug line when a named method starts and another when it finishes, each tagged with the
 * runtime class name and myID, the second adding elapsed milliseconds.
 */
package org.taltara.p3p.document;

import org.taltara.p3p.util.P3PLogger;

public class Reflector
{
	protected long currentMethodStarted;
	protected int myID;	
	
	public Reflector() {
		myID = 1;
	}
	
	public void documentMethodCall(String name) {
		// There is only one start time per instance, so a second documentMethodCall before
		// printDone resets the time that printDone measures from.
		currentMethodStarted = System.currentTimeMillis();
		if (P3PLogger.isDebugEnabled())
		      P3PLogger.debug("- " + name + "()-->" + getClass().getName() + "[" + myID + "]" +
				"\n");
	}
	
	public void printDone(String name) {
		if (P3PLogger.isDebugEnabled()) {
			long now = System.currentTimeMillis();
			P3PLogger.debug ("- " + name + "(),  " + getClass().getName() +
				"[" + myID + "], finished after " + (now - currentMethodStarted) + " ms" + "\n");			
		}
	}
  
	    
}
