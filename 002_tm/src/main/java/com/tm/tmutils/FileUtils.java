package com.tm.tmutils;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * This class contains static utility methods for dealing with reading,
 * writing and manipulation of files directly.
 */
public class FileUtils
{
  /**
   * Read an entire file into its own internal character buffer, then return
   * the chars read as a char array.
   *
   * @param fileName The name and path of the file to read.
   * @return The file's content as a generic char array.
   * @throws Exception Upon IO Error.
   */
  public static char[] readFile(String fileName)
    throws Exception
  {
    // create a new char array the size of the file
    File file = new File(fileName);
    char[] buffer = new char[(int)file.length()];

    // read the file into the buffer until it ends, closing it; a character
    // may take more than one byte, so the chars read may not fill the buffer
    FileReader in = new FileReader(file);
    int length = 0;
    int count = 0;
    while ((count = in.read(buffer, length, buffer.length - length)) > 0)
      length += count;
    in.close();

    return Arrays.copyOf(buffer, length);
  }


  /**
   * Read a line of text of up to "maxBytes" length (to guard against
   * reading an unbounded amount of data) and return it as a string.
   *
   * @param in The InputStream to read from.
   * @param maxBytes The maximum length of the line, to guard against 
   * excessive badness.
   * @return A line of text as a string.
   * @throws IOException on read Error.
   */
  public static String readLine(InputStream in, int maxBytes)
    throws IOException
  {
    byte[] buffer = new byte[maxBytes];
    int bytesRead = 0;
    int curbyte   = 0;

    do {
      curbyte = in.read();
      if (curbyte < 0 || curbyte == '\n') {
        // we have reached the end of the line
        return new String(buffer, 0, bytesRead);
      }
      if (curbyte == '\r')
        continue;
      buffer[bytesRead++] = (byte)curbyte;
    }
    while (bytesRead < maxBytes);

    // if we got this far, then the line is too long
    throw (new IOException("readLine: Line length exceeded "+maxBytes+" bytes!"));
  }

}
