package com.tm.xmlrpc;

import com.tm.tmutils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The CallManager is responsible for accepting a serialized Call, parsing
 * it into a <code>Call</code>, routing it to the appropriate method handler,
 * and returning the resultant processing as a serialized Repsonse <i>string</i>.
 */
public class CallManager
{
  private static Logger _log = new Logger(CallManager.class);
  private Hashtable _handlers = new Hashtable();
  private int _nullEncoding = USE_DEFAULT;
  private int _voidEncoding = USE_DEFAULT;

  public static final int USE_DEFAULT = 0;
  /** <code>nil</code> encoded return values as would be done with Apache/UserLand XML-RPC */
  public static final int USE_NIL = 1;
  /** <code>&lt;null/&lt;</code> encoded return values as would be done with Frontier */
  public static final int USE_NULL = 2;
  /** empty <code>&lt;value/&lt;</code> encoded return values */
  public static final int USE_EMPTY_VALUE = 3;
  
  
  /**
   * Creates a <code>CallManager</code> with the "system" handler registered.
   */
  public CallManager() 
  {
    _handlers.put("system", new SystemHandler(this));
  }
  
  
  /**
   * Gets the table of handlers, in case you want to manually manipulate all them at 
   * once.
   *
   * @return The table of handlers mapped by prefix
   */
  public Hashtable getHandlers() {
    return _handlers;
  }
  
  
  /**
   * Gets a handler by name. In practice this returns the <code>Object</code> that 
   * identifies methods after the prefix, i.e. <code>system.XXX</code> gets routed 
   * to whatever <code>Object</code> this method returns when it's handed "system".
   * If there is no handler registered under the name, this returns <code>null</code>.
   *
   * @param name  The name of the handler<br>(<i>predictably, the part preceding the '.'</i>)
   * @return      The handler Object
   */
  public Object getHandler(String name) {
    return _handlers.get(name);
  }
  
  
  /**
   * Adds a sub-handling <code>Object</code> which implements the subset of XML-RPC methods 
   * prefixed by <code><i>name</i>.*</code> where <i>name</i> is the "name" that's sent here.
   * Be careful. You can change the behavior of the sub-system (from the client's perspective) 
   * by replacing handlers, hence replacing virtual implementations of sub-systems.
   *
   * @param name  The prefix of methods who live there.<br><i>(preferably the part preceding '.')</i>
   * @param handler  The handling Object
   */
  public void addHandler(String name, Object handler) {
    _handlers.put(name, handler);
  }
  
  
  /**
   * Removes the sub-handling <code>Object</code> registered for methods prefixed by
   * <code><i>name</i>.*</code>.
   *
   * @param name  The prefix of methods who live there.
   */
  public void removeHandler(String name) {
    _handlers.remove(name);
  }
  
  
  /**
   * Gets the name of the method that would be routed from a <i>method call</i> string. This is 
   * the part following the <code>.</code> in the fully qualified name.
   * 
   * @param methodCall  The full name of the method, something like "foo.bar".
   * @return            The returned name of the method; following the '.', for example "bar".
   */
  public String getMethodForCall(String methodCall)
  {
    int period = methodCall.indexOf(".");
    if (period < 0) {
      // one part handler name, never return a method name
      return null;
    }
    return methodCall.substring(period+1);
  }
  
  
  /**
   * Gets the instance registered for XML-RPC methods under the prefix supplied in the 
   * XML-RPC call. For example, if system.listMethods is requested, this will return the 
   * instance of whatever was mapped to the prefix "system".
   *
   * @param methodCall  The full name of the method, for example "foo.bar".
   * @return            The instance identified by "foo", or null.
   */
  public Object getHandlerForCall(String methodCall)
  {
    int period = methodCall.indexOf(".");
    if (period < 0) {
      return null;
    }
    String handlerName = methodCall.substring(0, period);
    return _handlers.get(handlerName);
  }


  /**
   * Call this to decide how to handle client requests that have return
   * values of <code>void</code>.  With the default encoding a fault is
   * returned for a <code>void</code> method; any other value is used to
   * encode the result as a <code>Null</code>.
   *
   * @param encoding (Anything you want, but the constants are the expected solution)
   */
  public void setVoidResponseEncoding(int encoding) {
    _voidEncoding = encoding;
  }

  
  /**
   * Call this to decide how to handle client requests that have
   * return values of <code>null</code>.  By default this call manager
   * will respond with a fault when a non-void method returns
   * <code>null</code>.  You can specify that you would like to encode
   * the <code>null</code> result by setting this property to
   * <code>USE_NIL</code>, <code>USE_NULL</code> or
   * <code>USE_EMPTY_VALUE</code>.</p>
   *
   * <p><b>Be warned.</b> If you set the encoding type to anything but
   * the default you are writing invalid XML-RPC responses.</p>
   *
   * @param encoding One of the <code>USE_</code> constants.
   */
  public void setNullResponseEncoding(int encoding) {
    _nullEncoding = encoding;
  }

  
  /**
   * Processes a method call contained within a string (presumably a POST body) to be sent as 
   * an XML-RPC method call.  Returns a <code>String</code> suitable for returning as the response 
   * body of an HTTP request.
   * Ensure that methods exist and are properly guarded before exposing them to the
   * <code>CallManager</code>.
   *
   * @param callString  The XML serialized method call, or what this manager thinks is an XML 
   *                    method call.
   * @return            The XML serialized method response.  Return values which results from errors 
   *                    on the client's part are treated as faults.
   */
  public String processCall(String callString)
  {
    try {
      _log.debug("Processing message.");
      Call call = new Call(callString);
       
      if (call.isFault()) {
        Parameter fault = call.getFault();
        Hashtable hash = (Hashtable)fault.getValueAs(Hashtable.class);
        Response r = new Response();
        r.setFault(((Integer)hash.get("faultCode")).intValue(), 
          (String)hash.get("faultString"));
        return r.toString();
      }

      String methodCall = call.getMethodName();
      Object targetObject = getHandlerForCall(methodCall);
      String methodName = getMethodForCall(methodCall);
      
      // no handler or no method name for this call
      if (targetObject == null || methodName == null) {
        Response response = new Response();
        response.setFault(-32601, "server error: requested method not found");
        return response.toString();
      }
      
      // only invoke methods that are exposed
      if (targetObject instanceof GuardHandler) {
        if (!((GuardHandler)targetObject).methodIsExposed(methodName)) {
          Response response = new Response();
          response.setFault(-32601, "server error: requested method not found");
          return response.toString();
        }
      }


      Vector params = call.getParameters();
      _log.debug("Atttempting "+methodName+" with "+
          params.size()+" parameters on "+targetObject);


      // Narrow the possible candidates and choose a method
      // based on the method name, then narrow it based on the 
      // number of parameters.
      Method[] methods = targetObject.getClass().getMethods();
      Vector methodCandidates = new Vector();

      for (int i=0; i<methods.length; i++) {
        if (methods[i].getName().equals(methodName)) {
          methodCandidates.addElement(methods[i]);
        }
      }

      _log.debug("Found "+methodCandidates.size()+
          " possible method(s) based on name.");

      if (methodCandidates.size() == 0) {
        _log.debug("Could not find a method. Giving up. Sorry it didn't " +
                   "work out.");
        Response fault = new Response();
        fault.setFault(-32601, "server error: requested method not found");
        return fault.toString();
      }


      /////////////////////////////////////////////
      // lets see if we can find a match based on
      // the number of parameters
      Vector countMatches = new Vector();
      for (int i=0; i<methodCandidates.size(); i++) {
        if (((Method)methodCandidates.elementAt(i)).getParameterTypes().length 
            == params.size()) {
          countMatches.addElement(methodCandidates.elementAt(i));
        }
      }
      methodCandidates = (Vector)countMatches.clone();
      countMatches.removeAllElements();

      _log.debug("Found "+methodCandidates.size()+
          " possible method(s) based on param count.");

      if (methodCandidates.size() != 1) {
        _log.debug("Could not find a good method signature. Giving up. Sorry it didn't " +
                   "work out.");
        Response fault = new Response();
        fault.setFault(-32602, "server error: invalid method parameters");
        return fault.toString();
      }

      /////////////////////////////////////////////
      // Now walk through the parameters, and make sure 
      // that we can convert them into the java classes
      // that are expected in the method signature.
      Object[] methodParams = new Object[params.size()];
      Method method = (Method)methodCandidates.elementAt(0);
      Class returnType = method.getReturnType();
      Class[] methodTypes = method.getParameterTypes();
      for (int i=0; i<methodParams.length; i++) {
        // pre-transform xmlrpc parameters prior to converting them
        if (methodTypes[i].isPrimitive()) {
          methodTypes[i] = upCast(methodTypes[i]);
        }
        methodParams[i] = ((Parameter)params.elementAt(i)).getValueAs(
          methodTypes[i]);
        if (methodParams[i] != null) {
          _log.debug("Param "+i+" = "+methodParams[i]+" ("
                     +methodParams[i].getClass().getName()+")");
        }
        else {
          _log.debug("Param "+i+" = "+methodParams[i]);
        }
      }
      
      Object result = method.invoke(targetObject, methodParams);
      
      if (result == null) {
        // if the method would return void then we send the client a nil
        // when a void encoding is set
        if (returnType == void.class && _voidEncoding != USE_DEFAULT) {
          result = new Null(_voidEncoding);
        }
        // a non-void method returned null and a null encoding is set
        else if (returnType != void.class && _nullEncoding != USE_DEFAULT) {
          result = new Null(_nullEncoding);
        }
        else {
          Response fault = new Response();
          fault.setFault(-32099, "application warning: the method returned a null result");
          return fault.toString();
        }
      }
      
      Response response = new Response();
      response.addParameter(new Parameter("result", result));
      _log.debug("Returning:\n"+response.toString());
      return response.toString();
    }
    catch (InvocationTargetException ite) {
      Response fault = new Response();
      // did we get an XMLRPCException?
      if (ite.getTargetException() instanceof XMLRPCException) {
        XMLRPCException xmlrpcException = (XMLRPCException)ite.getTargetException();
        fault.setFault(xmlrpcException.getFaultCode(), xmlrpcException.getFaultString());
      }
      else {
        fault.setFault(-32500, ite.getTargetException().toString());
      }
      return fault.toString();
    }
    catch (Exception e) {
      _log.error(e);
      e.printStackTrace();
      Response fault = new Response();
      fault.setFault(-32603, e.toString());
      return fault.toString();
    }
  }


  // maps a primitive type to its wrapper class, or null if unsupported
  private Class upCast(Class c)
  {

    _log.debug("Requested up-cast for "+c);

    if (c == char.class)
      return Character.class;
    if (c == int.class)
      return Integer.class;
    if (c == double.class)
      return Double.class;
    if (c == short.class)
      return Short.class;
    if (c == float.class)
      return Float.class;
    if (c == boolean.class)
      return Boolean.class;

    _log.error("Could not up-cast "+c.getName());
    return null;
  }

}
