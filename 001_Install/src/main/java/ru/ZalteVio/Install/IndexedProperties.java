package ru.ZalteVio.Install;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Работа с нумерованными записями файла свойств вида
 * {@code префикс1}, {@code префикс2}, ...
 */
public class IndexedProperties {
	
	
	/**
	 * Проверяет, есть ли среди нумерованных записей запись с указанным значением.
	 */
	public static boolean containsEntry(String keyPrefix, String data, File propertyFile)
			throws IOException {
		// Reads the whole file on every call, so a missing file throws FileNotFoundException
		// rather than returning false.
		return indexOfEntry(keyPrefix, data, propertyFile) >= 0;
	}

	/**
	 * Возвращает номер записи с указанным значением или -1, если такой записи нет.
	 */
	public static int indexOfEntry(String keyPrefix, String data, File propertyFile)
			throws IOException {
		// The file is read in full and closed before any rewrite, so the search sees the state
		// before the change.
		Properties properties = new Properties();
		InputStream is = null;
		try {
			is = new FileInputStream(propertyFile);
			properties.load(is);
		} finally {
			if (is != null)
				is.close();
		}
		int index = 0;
		StringBuffer keyBuffer = new StringBuffer(keyPrefix);
		boolean found = false;
		// Digits are always written after this position, so each pass replaces the previous
		// number. For example, prefix "lib." gives "lib.1", then "lib.2".
		int indexPos = keyBuffer.length();
		String value = "";
		// Перебор идёт до первого отсутствующего номера
		while (!found && value != null) {
			index++;
			keyBuffer.replace(indexPos, keyBuffer.length(), Integer.toString(index)); 
			String key = keyBuffer.toString();
			value = properties.getProperty(key, null);
			// Matching is exact and case-sensitive. Entries after a gap in the numbering are never
			// reached.
			if (value != null && value.equals(data))
				return index;
		}
		return -1;
	}
	
	/**
	 * Добавляет запись с указанным значением после последней нумерованной записи,
	 * если такого значения ещё нет.
	 *
	 * @return {@code true}, если запись была добавлена.
	 */
	public static boolean addEntryIfAbsent(String keyPrefix, String data, File propertyFile)
			throws IOException {
		Properties properties = new Properties();
		InputStream is = null;
		try {
			is = new FileInputStream(propertyFile);
			properties.load(is);
		} finally {
			if (is != null)
				is.close();
		}
		int index = 0;
		StringBuffer keyBuffer = new StringBuffer(keyPrefix);
		boolean found = false; 
		int indexPos = keyBuffer.length();
		String value = "";
		while (!found && value != null) {
			index++;
			keyBuffer.replace(indexPos, keyBuffer.length(), Integer.toString(index)); 
			String key = keyBuffer.toString();
			value = properties.getProperty(key, null);
			if (value != null && value.equals(data))
				found = true;
		}
		if (!found) {
			PropertyInterface insertProcessor =
					new IndexedEntryInserter(keyPrefix, index - 1, data);
			PropertyTools tools = new PropertyTools(insertProcessor);
			tools.parseProperties(propertyFile);
		}
		return !found;
	}

	/**
	 * Удаляет запись с указанным значением и сдвигает номера последующих записей.
	 */
	public static void removeEntry(String keyPrefix, String data, File propertyFile)
			throws IOException {
		Properties properties = new Properties();
		InputStream is = null;
		try {
			is = new FileInputStream(propertyFile);
			properties.load(is);
		} finally {
			if (is != null)
				is.close();
		}
		int index = 0;
		StringBuffer keyBuffer = new StringBuffer(keyPrefix);
		boolean found = false; 
		int indexPos = keyBuffer.length();
		String value = "";
		while (!found && value != null) {
			index++;
			keyBuffer.replace(indexPos, keyBuffer.length(), Integer.toString(index)); 
			String key = keyBuffer.toString();
			value = properties.getProperty(key, null);
			if (value != null && value.equals(data))
				found = true;
		}

		if (found) {
			// Here index is the number of the matched entry, because the loop stopped on it.
			PropertyInterface insertProcessor =
					new IndexedEntryRemover(keyPrefix, index);
			PropertyTools tools = new PropertyTools(insertProcessor);
			tools.parseProperties(propertyFile);
		}
	}

}
