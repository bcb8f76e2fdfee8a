package ru.ZalteVio.Install;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Helper to keep the contents of the properties file in some special format. It keeps the contents
 * in the format like:
 * packagePrefix1 = my.package.MyService
 * packagePrefix2 = my.package.MyService2
 * packagePrefix3 = my.package.MyService3
 * The helper checks whether some value is already written to the file. No new values for the same index
 * are added and shifting of indices is done on removal.
 *
 */
public class PropertiesIndexHelper
{
  private PropertiesIndexHelper()
  {
  }
  /**
   * Scans prefix1, prefix2, ... and stops at the first missing index. Entries after a gap are
   * never examined. Returns true only when the value was not found and the file was handed on for
   * appending.
   */
  public static boolean addIfAbsent(String packagePrefix, String value, File propsFile) throws IOException
  {
    Properties props = new Properties();
    InputStream propsStream = null;
    try {
      propsStream = new FileInputStream(propsFile);
      // The file must already exist. FileNotFoundException propagates to the caller.
      props.load(propsStream);
    } finally {
      if (propsStream != null)
        propsStream.close();
    }
    int index = 0;
    StringBuffer buf = new StringBuffer(packagePrefix);
    boolean serviceFound = false;
    int indexPos = buf.length();
    String keyValue = "";
    // When the loop ends without a match, index is the first missing number. For example, with
    // prefix1 and prefix2 present, index is 3 and 2 is passed on.
    while (!serviceFound && keyValue != null) {
      index++;
      buf.replace(indexPos, buf.length(), Integer.toString(index));
      keyValue = props.getProperty(buf.toString(), null);
      if (keyValue != null && keyValue.equals(value)) {
        serviceFound = true;
      }
    }
    if (!serviceFound) {
      IndexedEntryInserter kvs = new IndexedEntryInserter(packagePrefix, index - 1, value);
      PropertyTools pt   = new PropertyTools(kvs);
      pt.parseProperties(propsFile);
    }
    return !serviceFound;
  }
  /**
   * Only the first matching index is handled. IndexShiftProcessor drops that entry and renumbers
   * later ones, and the value itself is not written. Later duplicates stay in the file.
   */
  public static void replaceIfPresent(String packagePrefix, String value, File propsFile) throws IOException
  {
    Properties props = new Properties();
    InputStream propsStream = null;
    try {
      propsStream = new FileInputStream(propsFile);
      props.load(propsStream);
    } finally {
      if (propsStream != null)
        propsStream.close();
    }
    int index = 0;
    StringBuffer buf = new StringBuffer(packagePrefix);
    boolean serviceFound = false;
    int indexPos = buf.length();
    String keyValue = "";
    while (!serviceFound && keyValue != null) {
      index++;
      buf.replace(indexPos, buf.length(), Integer.toString(index));
      keyValue = props.getProperty(buf.toString(), null);
      if (keyValue != null && keyValue.equals(value)) {
        serviceFound = true;
      }
    }
    if (serviceFound) {
      IndexShiftProcessor isp = new IndexShiftProcessor(packagePrefix, index);
      PropertyTools pt   = new PropertyTools(isp);
      pt.parseProperties(propsFile);
    }
  }
}
