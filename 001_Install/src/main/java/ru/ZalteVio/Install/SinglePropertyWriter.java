package ru.ZalteVio.Install;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Устанавливает значение одного свойства, заменяя существующую строку
 * или дописывая свойство в конец файла.
 */
class SinglePropertyWriter implements PropertyInterface {
	
	/** Ключ свойства, для которого устанавливается значение */
	private String key;

	/** Ключ с символами, закодированными для записи в файл */
	private String escapedKey;

	/** Новое значение свойства, закодированное для записи в файл */
	private String escapedValue;
	
	/** Записано ли свойство в файл */
	private boolean written = false;
	
	SinglePropertyWriter(String key, String value) {
		this.key = key;
		// Encoded once here, with the key and value flags of saveConvert, and reused for every
		// write.
		escapedKey = PropertyTools.saveConvert(key, true);
		escapedValue = PropertyTools.saveConvert(value, false);
	}
	
	@Override
	public void processLine(BufferedWriter writer, String key, String value, String[] lines)
			throws IOException {
		// The parsed key is compared with the unencoded key. Every line with this key is replaced,
		// so duplicates all get the new value.
		if (key != null && key.equals(this.key)) {
			writer.write(escapedKey);
			writer.write("=");
			writer.write(escapedValue);
			writer.newLine();
			written = true;
		} else {
			PropertyTools.simpleProcess(writer, lines);
		}
	}
	
	@Override
	public void endProcess(BufferedWriter writer) throws IOException {
		// When the key was never found, the property is appended at the end of the file.
		if (!written) {
			writer.write(escapedKey);
			writer.write("=");
			writer.write(escapedValue);
			writer.newLine();
		}
	}

}
