package com.tm.xmlrpc;

import com.tm.freedom.Document;
import com.tm.freedom.Node;
import com.tm.freedom.XMLParser;
import com.tm.tmutils.Base64;
import com.tm.tmutils.Logger;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class represents a remote method call and its parameters.
 */
public class Call extends Message
{
  private static Logger _log = new Logger(Call.class);

  private String _methodName = null;
  private boolean _isFault = false;
  private Parameter _fault = null;
  private Transport _xport = null;


  /**
   * Creates a blank Call.
   */
  public Call()
  {
  }


  /**
   * Creates a Call with a preset XML Transport.
   *
   * @param xport The Transport to set.
   */
  public Call(Transport xport)
  {
    _xport = xport;
  }


  /**
   * Creates a Call from an XML-RPC message string.
   *
   * @param xmlMessage The escaped XML-RPC message body to create the Call
   * from.
   */
  public Call(String xmlMessage)
  {
    try {
      _log.debug("Creating Call From\n"+xmlMessage);
      XMLParser parser = new XMLParser();
      Document document = parser.parse(xmlMessage);
      createFromXML(document);
    }
    catch (Exception e) {
      _log.error(e);
      setFault(-32300, "transport error");
      addParameter(_fault);
    }
  }


  /**
   * Sets the Transport to use to send this Call to a server.
   *
   * @param xport The specified Transport.
   */
  public void setTransport(Transport xport)
  {
    _xport = xport;
  }


  /**
   * Gets the Transport set on this Call.
   *
   * @return The Transport that has been set.
   */
  public Transport getTransport()
  {
    return _xport;
  }


  /**
   * Sends the Call to the server decided upon by the Transport set. If no
   * Transport has been set, a fault Response is returned.
   *
   * @return The Response from the server.
   */
  public Response sendCall()
  {
    if (_xport != null) {
      return _xport.sendCall(this);
    }
    else {
      Response        res = new Response();
      res.setFault(-32300, "No transport set. Cannot send Call.");
      return res;
    }
  }


  /**
   * Sets this Call to be a Fault which will be returned to an XML-RPC 
   * requestor.
   *
   * @param faultCode The XML-RPC Fault Code to return.
   * @param faultString The kind of long, drawn out description of the problem
   * which should accompany the Fault Code.
   */
  protected void setFault(int faultCode, String faultString)
  {
    clearParameters();

    Hashtable fault    = new Hashtable();
    fault.put("faultCode",   new Integer(faultCode));
    fault.put("faultString", faultString);

    _fault = new Parameter("fault", fault);
    _isFault = true;
  }


  /**
   * Gets the Fault set as a Parameter class, holding a table with the
   * fault code and fault string.
   *
   * @return The Parameter that contains the Fault.
   */
  protected Parameter getFault()
  {
    return _fault;
  }


  /**
   * Queries the internal Fault flag.
   *
   * @return True if this message is a Fault, false otherwise.
   */
  protected boolean isFault()
  {
    return _isFault;
  }


  /**
   * Sets the remote method name that should be run on the XML-RPC server.
   *
   * @param methodName The fully qualified method name to call.
   */
  public void setMethodName(String methodName)
  {
    _methodName = methodName;
  }
  
  
  /**
   * Gets the remote method name.
   *
   * @return The fully qualified method name identified internally.
   */
  public String getMethodName()
  {
    return _methodName;
  }
    
  
  /**
   * Serializes this Call into an XML-RPC message body.
   *
   * @return The escaped XML-RPC message body which represents this Call.
   */
  public String toString()
  {

    StringBuffer buffer = new StringBuffer();

    buffer.append("<?xml version=\"1.0\"?>\n");
    buffer.append("<methodCall>\n");
    buffer.append("<methodName>"+_methodName+"</methodName>\n");
    buffer.append("<params>\n");

    Vector parameters = getParameters();
    for (int i=0; i<parameters.size(); i++) {
      buffer.append("<param>"+((Parameter)parameters.elementAt(i)).serialize());
      buffer.append("</param>\n");
    }

    buffer.append("</params>\n");
    buffer.append("</methodCall>\n");

    return buffer.toString();
  }


  /**
   * This is a parser-dependent method to pull out all the information from
   * the XML-RPC message body.
   *
   * @param document The parsed document to create this Call from.
   */
  protected void createFromXML(Document document)
  {
    Node rootNode = document.getRootElement();

    // pull out the method call
    Node callNode = rootNode.getChildElement("methodName");
    _methodName   = callNode.getChildText();

    // pull out each parameter
    Node paramsNode = rootNode.getChildElement("params");

    if (paramsNode == null)
      return;

    Node[] paramList = paramsNode.getChildElements("param");

    for (int i=0; i<paramList.length; i++) {
      
      Object param = createParameter(paramList[i], null, null);
      if (param != null) {
        Parameter p = new Parameter("", param);
        addParameter(p);
      }
    }
  }

  
  /**
   * Recursively build up sub-parameters.
   */
  Object createParameter(Node paramNode, Hashtable hash, Vector array)
  {
    try {
      
      Node structTypeNode = null;
      if (paramNode.getName().equals("value")) {
        structTypeNode = paramNode;
      }
      else {
        structTypeNode  = paramNode.getFirstChildElement();
      }

      if (structTypeNode.getName().equals("value")) {

        Node   dataTypeNode = structTypeNode.getFirstChildElement();

        // if we don't get a type then it must be a string
        if (dataTypeNode == null) {
          return structTypeNode.getChildText();
        }

        if (dataTypeNode.getName().equals("string")) {
          return dataTypeNode.getChildText();
        }
        else if (dataTypeNode.getName().equals("int")) {
          return Integer.valueOf(dataTypeNode.getChildText());
        }
        else if (dataTypeNode.getName().equals("i4")) {
          return Integer.valueOf(dataTypeNode.getChildText());
        }
        else if (dataTypeNode.getName().equals("double")) {
          return Double.valueOf(dataTypeNode.getChildText());
        }
        else if (dataTypeNode.getName().equals("base64")) {
          return Base64.decode(dataTypeNode.getChildText().getBytes("UTF-8"));
        }
        else if (dataTypeNode.getName().equals("dateTime.iso8601")) {
          SimpleDateFormat format = null;
          if (Boolean.getBoolean("com.tm.xmlrpc.date.millis")) {
            format = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss','SSS");
          }
          else {
            format = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
          }
          return format.parse(
            dataTypeNode.getChildText(), new ParsePosition(0));
        }
        else if(dataTypeNode.getName().equals("boolean")) {
          int boolValue = Integer.valueOf(dataTypeNode.getChildText()).intValue();
          if (boolValue == 0) {
            return new Boolean(false);
          }
          else {
            return new Boolean(true);
          }
        }
        else if (dataTypeNode.getName().equals("struct")) {
          hash = new Hashtable();
          Node[] memberNode = dataTypeNode.getChildElements("member");
          for (int i=0; i<memberNode.length; i++) {
            Node nameNode = memberNode[i].getChildElement("name");
            String name = nameNode.getChildText();
            Node valueNode = memberNode[i].getChildElement("value");
            Object value = createParameter(valueNode, hash, array);
            hash.put(name, value);
          }
          return hash;
        }
        else if (dataTypeNode.getName().equals("array")) {
          array = new Vector();
          Node dataNode = dataTypeNode.getChildElement("data");
          Node[] valueNodes = dataNode.getChildElements("value");
          for (int i=0; i<valueNodes.length; i++) {
            Object value = createParameter(valueNodes[i], hash, array);
            array.addElement(value);
          }
          return array;
        }
      }

      // if we got some junk from the client, set up a fault
      setFault(-32600, "server error: invalid xml-rpc. not conforming to spec.");
      addParameter(_fault);
      return null;
    }
    catch (Exception e) {
      _log.error(e);
      setFault(-32602, "server error: invalid method parameters");
      addParameter(_fault);
      return null;
    }
  }

}
