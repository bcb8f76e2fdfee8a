/*
 * Rewrites a properties file so that one numbered entry disappears and the entries numbered above
 * it move down by one. processLine decides for each entry from the numeric suffix after prefix,
 * and endProcess adds nothing. Example with index 2: A.1 is kept, A.2 is dropped and A.3 is
 * written as A.2.
 */
package ru.ZalteVio.Install;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Remove a key=value pair with index number and rename keys with larger
 * numbers nrs in keyPrefix+(nr - 1) = value.
 */
final class IndexedPropertyRemover implements PropertyInterface {

    private String prefix;
    private int  index;

    IndexedPropertyRemover(final String keyPrefix, final int indexToRemove) {
        this.prefix = keyPrefix;
        this.index = indexToRemove;
    }

    public final void processLine(BufferedWriter bufferedWriter,
        String key, String value, String[] propLineLines) throws IOException {
        int number;
        String nrFromKey;

        // Lines without a key, and keys outside the family, are copied through unchanged.
        if ((key == null) || (! key.startsWith(prefix))) {
            PropertyTools.simpleProcess(bufferedWriter, propLineLines);
            return;
        }

        nrFromKey=key.substring( prefix.length() );
        // A key that starts with prefix but whose rest is not a decimal integer, such as A.x, is
        // copied through unchanged.
        try {
            number=Integer.parseInt(nrFromKey);
        } catch (NumberFormatException e) {
            PropertyTools.simpleProcess(bufferedWriter, propLineLines);
            return;
        }

        if (number < index) {  // keep field as in input
            PropertyTools.simpleProcess(bufferedWriter, propLineLines);
        } else if (number > index) {  // rename field
            String newKey;
            String newValue;

            // A renamed entry is written fresh from the parsed key and value, so the text of its
            // original lines is not reused.
            newKey = PropertyTools.saveConvert(new StringBuffer().
                                    append(prefix).
                                    append(Integer.toString(number - 1)).
                                    toString(), true);
            newValue = PropertyTools.saveConvert(value, false);

            bufferedWriter.write(newKey);
            bufferedWriter.write("=");
            bufferedWriter.write(newValue);
            bufferedWriter.newLine();
        } // otherwise don't output, i.e. number == index - remove

    }

    /**
     * Removal needs no trailing output, since every decision is made per line.
     */
    public final void endProcess(BufferedWriter bufferedWriter) throws IOException {
        // nothing was added, nothing to do
    }
}
