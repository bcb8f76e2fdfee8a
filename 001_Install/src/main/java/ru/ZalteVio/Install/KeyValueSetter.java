package ru.ZalteVio.Install;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * The helper which sets or adds the new key-value pair to the properties file.
 *
 */
class KeyValueSetter implements PropertyInterface
{
  /**
   * Set once any line matches. Every matching line is replaced, so duplicate keys all receive the
   * new value.
   */
  private boolean written = false;
  private String escapedKey;
  private String escapedValue;
  private String key;

  /**
   * Constructor which takes the new key-value pair that should replace the existing one.
   * @param aKey the key.
   * @param aValue the value.
   */
  KeyValueSetter(String aKey, String aValue)
  {
    key = aKey;
    // Escaped once here and reused for each line written. The true flag is passed for the key, and
    // false for the value.
    escapedKey = PropertyTools.saveConvert(key, true);
    escapedValue = PropertyTools.saveConvert(aValue, false);
  }
  /**
   * Parses the property line and compares whether it's a key to update or not.
   * @param writer the writer of the output properties file.
   * @param curKey the current key. If it's the same it's replaced,
   * otherwise, the line is copied unchanged.
   * @param curValue the value of the property line.
   * @param part array of parsed parts of a property line
   */
  public void processLine(BufferedWriter writer, String curKey, String curValue, String[] part) throws IOException
  {
    // Lines with a null key, or with a different key, are copied through unchanged.
    if (curKey != null && curKey.equals(key)) {
      writer.write(escapedKey);
      writer.write("=");
      writer.write(escapedValue);
      writer.newLine();
      written = true;
    } else {
      PropertyTools.simpleProcess(writer, part);
    }
  }
  /**
   * If no prior occurrences of this key were found, the pair is written at the end of the file.
   * @param writer the writer of the output properties file.
   */
  public void endProcess(BufferedWriter writer) throws IOException
  {
    // The pair is appended at the end only when no existing line had this key.
    if (!written) {
      writer.write(escapedKey);
      writer.write("=");
      writer.write(escapedValue);
      writer.newLine();
    }
  }

}
