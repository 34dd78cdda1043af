package com.tm.tmutils;

/**
 * This class contains utility methods to manipulate strings, mostly to deal
 * with XML style escaped strings.
 */

public class StringUtils
{
    
  private final static String AMP   = "&amp;";
  private final static String LT    = "&lt;";
  private final static String GT    = "&gt;";
  private final static String QUOTE = "&quot;";
  private final static String APOS  = "&apos;";


  /**
   * Encode a string into its escaped HTML/XML entity equivalent. Basically 
   * turns normal ascii text to a sequence of bytes which could be transmitted
   * over an XML pipe without freaking out the parsers.  Note that this isn't
   * meant to escape international characters.
   *
   * @param dirtyString The string to escape.
   * @return The cleaned string.
   */
  public static String encodeEntities(String dirtyString)
  {
    StringBuffer buff = new StringBuffer();
    char[]       chars = dirtyString.toCharArray();

    for (int i = 0; i < chars.length; i++) {
      switch (chars[i]) {
        case '\'' : buff.append(APOS);    break;
        case '"'  : buff.append(QUOTE);   break;
        case '<'  : buff.append(LT);      break;
        case '>'  : buff.append(GT);      break;
        case '&'  : buff.append(AMP);     break;
        default   : buff.append(chars[i]);
      }
    }

    return buff.toString();
  }


  /**
   * Deletes a range of characters from a buffer.
   *
   * @param buff  The buffer in which to delete a range of chars.
   * @param start The start position.
   * @param end   The end position.
   */
  private static void StringBufferDelete(StringBuffer buff, int start, 
    int end)
  {
    String s = buff.toString();
    buff.setLength(0);
    buff.append(s.substring(0, start));
    buff.append(s.substring(end));
  }


  /**
   * Decodes an escaped HTML/XML entity sequence into a string of 8-bit 
   * characters.  Currently this only decodes an escaped set of ascii 
   * characters, more than likely sacrificing automatic decoding of unicode 
   * or local character sets.
   *
   * @param cleanString The escaped string to unescape.
   * @return the string in non-escaped form.
   */
  public static String decodeEntities(String cleanString)
  {
    StringBuffer buff = new StringBuffer();
    char[] chars      = cleanString.toCharArray();
    int oneafter      = 0;

    for (int i = 0; i < chars.length; i++) {
      buff.append(chars[i]);
      if (chars[i] == ';') {
        // only look at text after the last decoded '&'
        String tail = buff.toString().substring(oneafter);
        if (tail.endsWith(LT)) {
          StringBufferDelete(buff, buff.length()-LT.length(), 
            buff.length());
          buff.append("<");
        }
        else if (tail.endsWith(GT)) {
          StringBufferDelete(buff, buff.length()-GT.length(), 
            buff.length());
          buff.append(">");
        }
        else if (tail.endsWith(AMP)) {
          StringBufferDelete(buff, buff.length()-AMP.length(), 
            buff.length());
          buff.append("&");
          oneafter = buff.length();
        }
        else if (tail.endsWith(APOS)) {
          StringBufferDelete(buff, buff.length()-APOS.length(), 
            buff.length());
          buff.append("'");
        }
        else if (tail.endsWith(QUOTE)) {
          StringBufferDelete(buff, buff.length()-QUOTE.length(),
            buff.length());
          buff.append("\"");
        }
      }
    }

    return buff.toString();
  }

}
