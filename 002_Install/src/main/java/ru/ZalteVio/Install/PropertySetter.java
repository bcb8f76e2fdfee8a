/*
 * Used by PropertyFiles.setProperty. processLine swaps the line of the matching key for a freshly
 * written key=value and copies every other line. The written flag tells endProcess whether the
 * entry still has to be appended.
 */
package ru.ZalteVio.Install;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Replaces the value of the given key, or appends key=value at the end of
 * the file if the key is absent.
 */
final class PropertySetter implements PropertyInterface {

    // non saving convert
    private String key;

    // saving convert of key
    private String newKey;

    // saving convert of value
    private String value;

    /**
     * Set once any line has matched; endProcess relies on it, so it has to run after all lines.
     */
    private boolean written = false;

    PropertySetter(final String keyArg, final String valueArg) {
        this.key = keyArg;
        // The raw key is kept for comparison with parsed keys, while the converted forms are used
        // only for writing.
        newKey = PropertyTools.saveConvert(keyArg, true);
        value  = PropertyTools.saveConvert(valueArg, false);
        //This flag indicates whether the key we are searching for has been
        // found or not.
        written = false;
    }

    public final void processLine(BufferedWriter bufferedWriter,
                                  String propKey,
                                  String propValue,
                                  String[] propLineLines) throws IOException {
        // Every line whose key matches is replaced, so duplicate keys all end up with the new
        // value.
        if (propKey != null && propKey.equals(key)) {
            bufferedWriter.write(newKey);
            bufferedWriter.write("=");
            bufferedWriter.write(value);
            bufferedWriter.newLine();
            written = true;
        } else {
            // Non-matching lines, comments and blanks keep their original text.
            PropertyTools.simpleProcess(bufferedWriter, propLineLines);
        }
    }

    public final void endProcess(BufferedWriter bufferedWriter) throws IOException {
        if (!written) {
            bufferedWriter.write(newKey);
            bufferedWriter.write("=");
            bufferedWriter.write(value);
            bufferedWriter.newLine();
        }
    }
}
