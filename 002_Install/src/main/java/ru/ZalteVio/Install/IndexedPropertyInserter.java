/*
 * Each original line is copied through unchanged. The written flag set in processLine tells
 * endProcess whether the new entry still has to be appended, so endProcess has to run after all
 * lines.
 */
package ru.ZalteVio.Install;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Inserts keyPrefix+(lastExisting + 1)=value after the line with key
 * keyPrefix+lastExisting, or at the end of the file if there is no such line.
 */
 final class IndexedPropertyInserter implements PropertyInterface {

    /**
     * Unconverted key compared against parsed keys; for example, prefix A. with lastExisting 2
     * gives matchKey A.2 and newKey A.3.
     */
    private String matchKey;

    // saving convert of keyPrefix + (lastExisting + 1)
    private String newKey;

    // saving convert of insert
    private String value;

    private boolean written = false;

    IndexedPropertyInserter(String keyPrefix, int lastExisting, String insert) {
        StringBuffer key;

        key=new StringBuffer( keyPrefix.length() + 5 );
        key.append(keyPrefix);
        key.append(lastExisting);
        matchKey=key.toString();
        key.delete(0, key.length());
        key.append(keyPrefix);
        key.append(lastExisting + 1);

        // Both are converted by saveConvert for writing, the key with flag true and the value with
        // flag false.
        newKey = PropertyTools.saveConvert(key.toString(), true);
        value = PropertyTools.saveConvert(insert, false);
    }

    public final void processLine(BufferedWriter bufferedWriter,
        String key, String value, String[] propLineLines) throws IOException {
        // The original lines go out first, so the new entry lands after the matched entry rather
        // than before it.
        PropertyTools.simpleProcess(bufferedWriter, propLineLines);

        if (key != null) {
            if (key.equals(matchKey)) {
                bufferedWriter.write(newKey);
                bufferedWriter.write("=");
                // this.value is needed because the value parameter shadows the field.
                bufferedWriter.write(this.value);
                bufferedWriter.newLine();
                written = true;
            }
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
