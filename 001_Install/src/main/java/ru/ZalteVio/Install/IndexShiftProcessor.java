package ru.ZalteVio.Install;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Rewrites indexed keys (prefix1, prefix2, ...). The entry at targetIndex is removed, and keys
 * without the prefix are copied unchanged.
 */
class IndexShiftProcessor implements PropertyInterface
{
  private String keyPrefix;
  private int targetIndex;

  IndexShiftProcessor(String aKeyPrefix, int aTargetIndex)
  {
    keyPrefix = aKeyPrefix;
    targetIndex = aTargetIndex;
  }
  public void processLine(BufferedWriter writer, String key, String value, String[] part) throws IOException
  { 
    if (key == null || !key.startsWith(keyPrefix)) {
      PropertyTools.simpleProcess(writer, part);
      return;
    }
    // The text after the prefix must be an integer. A key such as "prefixX", or the bare prefix,
    // is copied as is.
    int index;
    try {
      index = Integer.parseInt(key.substring(keyPrefix.length()));
    } catch (NumberFormatException e) {
      PropertyTools.simpleProcess(writer, part);
      return;
    }

    // the entry at targetIndex is dropped, later entries move down by one
    if (index < targetIndex) {
      PropertyTools.simpleProcess(writer, part);
    } else if (index > targetIndex) {
      String escapedKey = PropertyTools.saveConvert(keyPrefix + Integer.toString(index - 1), true);
      String escapedValue = PropertyTools.saveConvert(value, false);
      writer.write(escapedKey);
      writer.write("=");
      writer.write(escapedValue);
      writer.newLine();
    }
  }
  public void endProcess(BufferedWriter writer) throws IOException
  { 
  }
}
