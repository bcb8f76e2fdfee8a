/*
 * Inserts one numbered entry into a properties file that is being rewritten line by line.
 * processLine copies each incoming line, and right after the line whose key is the prefix plus
 * lastEntryIndex it writes the entry numbered one higher. endProcess appends that entry at the end
 * if the key never appeared.
 */
package ru.ZalteVio.Install;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Вставляет новую нумерованную запись после последней существующей.
 */
class IndexedEntryInserter implements PropertyInterface {
	
	/** Ключом, после которого добавляется вновь добавляемая запись. */
	private String existingKey;
	
	/** Новый добавляемый ключ */ 
	private String newKey;
	
	/** Новое добавляемое значение */
	private String newValue;
	
	/** Добавлена ли запись в файл */
	private boolean written = false;
	
	/**
	 * For prefix "lib" and lastEntryIndex 3, existingKey is "lib3", left raw so it can match
	 * parsed keys, and newKey is "lib4", encoded for writing.
	 */
	IndexedEntryInserter(String keyPrefix, int lastEntryIndex, String data) {
		StringBuffer keyBuffer = new StringBuffer(keyPrefix.length() + 5);
		keyBuffer.append(keyPrefix);
		keyBuffer.append(lastEntryIndex);
		existingKey = keyBuffer.toString();
		keyBuffer.delete(0, keyBuffer.length());
		keyBuffer.append(keyPrefix);
		keyBuffer.append(lastEntryIndex + 1);
		newKey = PropertyTools.saveConvert(keyBuffer.toString(), true);
		newValue = PropertyTools.saveConvert(data, false);
	}
	
	@Override
	public void processLine(BufferedWriter writer, String key, String value, String[] lines)
			throws IOException {
		// Copying the line first puts the new entry after the matched line.
		PropertyTools.simpleProcess(writer, lines);
		if (key != null && key.equals(existingKey)) {
			writer.write(newKey);
			writer.write("=");
			writer.write(newValue);
			writer.newLine();
			written = true;
		}
	}

	@Override
	public void endProcess(BufferedWriter writer) throws IOException {
		if (!written) {
			writer.write(newKey);
			writer.write("=");
			writer.write(newValue);
			writer.newLine();
		}
	}

}
