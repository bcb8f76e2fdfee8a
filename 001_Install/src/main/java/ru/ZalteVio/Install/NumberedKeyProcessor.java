/*
 * Removes one entry from a run of numbered property keys while rewriting them. Keys without the
 * prefix, or numbered below the threshold, go to PropertyTools.simpleProcess. The key equal to the
 * threshold is dropped, and keys above it are renumbered down by one to close the gap.
 */
package ru.ZalteVio.Install;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Вспомогательный класс для обработки списка свойств, 
 * где ключи имеют вид someKey1, someKey2 и т.д.
 */
final class NumberedKeyProcessor implements PropertyInterface {
    private String prefix;
    private int    threshold;

    NumberedKeyProcessor(String prefix, int threshold) {
	this.prefix    = prefix;
	this.threshold = threshold;
    }

    public final void processLine(BufferedWriter writer, String key,
            				String value, String[] path)
    		throws IOException {
        if (key == null || !key.startsWith(prefix)) {
            PropertyTools.simpleProcess(writer, path);
            return;
        }
        
        String realKey = key.substring(prefix.length());
        // A suffix that is not a decimal integer throws NumberFormatException; this includes the
        // empty suffix left when the key equals the prefix.
        int index = Integer.parseInt(realKey);
        
        if (index < threshold) {
            PropertyTools.simpleProcess(writer, path);
            return;
        }
        
        // shift left
        if (index > threshold) {
            // With threshold 2, key3 is written as key2, while key2 itself reaches no branch and
            // is never written.
            key = prefix + Integer.toString(index - 1);
            key = PropertyTools.saveConvert(key, true);
            value = PropertyTools.saveConvert(value, false);
            writer.write(key);
            writer.write("=");
            writer.write(value);
            writer.newLine();
        }
    }

    public final void endProcess(BufferedWriter writer)
            throws IOException {
        // empty method
    }
    
}
