package com.tm.tmutils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A <a href="ftp://jakarta.apache.org/log4j" target="_new">
 * log4j</a> look-a-like implementation to avoid requiring the full log4j
 * distribution. Messages are written to stdout.
 */
public class Logger
{
  private Class _class                 = null;
  private boolean _debug               = false;
  private boolean _info                = false;
  private boolean _warn                = false;
  private boolean _error               = true;
  private boolean _fatal               = true;
  private SimpleDateFormat _format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");


  /**
   * Create a logger for a particular class.
   *
   * @param theClass The class to perform logging for.
   */
  public Logger(Class theClass)
  {
    String level = null;

    _class = theClass;

    // get a logging threshold from the system properties
    level = System.getProperty("com.tm.debug.level");
    if (level != null) {
      if (level.equals("debug")) {
        _debug = true;
        _info  = true;
        _warn  = true;
      }
      else if (level.equals("info")) {
        _info  = true;
        _warn  = true;
      }
      else if (level.equals("warn")) {
        _warn  = true;
      }
    }
  }


  /**
   * Write a debug message to stdout.
   *
   * @param obj Anything that resolves as a String, more or less.
   */
  public void debug(Object obj)
  {
    String dateTime = _format.format(new Date());

    if (_debug)
      System.out.println(dateTime + " DEBUG (" + _class.getName() + ") - "
        + obj.toString());
  }


  /**
   * Write an info message to stdout.
   *
   * @param obj Anything that resolves as a String, more or less.
   */
  public void info(Object obj)
  {
    String dateTime = _format.format(new Date());

    if (_info)
      System.out.println(dateTime + " INFO  (" + _class.getName() + ") - "
        + obj.toString());
  }


  /**
   * Write a warning message to stdout.
   *
   * @param obj Anything that resolves as a String, more or less.
   */
  public void warn(Object obj)
  {
    String dateTime = _format.format(new Date());

    if (_warn)
      System.out.println(dateTime + " WARN  (" + _class.getName() + ") - "
        + obj.toString());
  }


  /**
   * Write an error message to the stdout.
   *
   * @param obj Anything that resolves as a String, more or less.
   */
  public void error(Object obj)
  {
    String dateTime = _format.format(new Date());

    if (_error)
      System.out.println(dateTime + " ERROR (" + _class.getName() + ") - "
        + obj.toString());
  }


  /**
   * Write a FATAL message to stdout, then print a stack trace.
   *
   * @param obj Anything that resolves as a String, more or less.
   */
  public void fatal(Object obj)
  {
    String dateTime = _format.format(new Date());

    if (_fatal)
      System.out.println(dateTime + " FATAL (" + _class.getName() + ") - "
        + obj.toString());

    new Exception().printStackTrace();
  }

}
