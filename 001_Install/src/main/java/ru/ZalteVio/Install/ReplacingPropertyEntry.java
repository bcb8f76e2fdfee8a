package ru.ZalteVio.Install;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Добавляет свойство со следующим индексом после свойства с заданным
 * индексом (или в конец файла, если такого свойства нет).
 */
class ReplacingPropertyEntry implements PropertyInterface {

	/**
	 * Отформатированное имя свойства с индексом.
	 */
	private String indexedKey;

	/**
	 * Новое имя нового свойства с индексом.
	 */
	private String convertedKey;

	/**
	 * Значение нового свойства.
	 */
	private String convertedValue;

	/**
	 * Флаг записи нового свойства.
	 */
	private boolean written =false;

	/**
	 * Example: key "name", index 3 gives indexedKey "name3" and a new entry "name4". The old key
	 * is kept raw because it is compared with parsed keys, not written.
	 */
	ReplacingPropertyEntry ( String key, int index, String val ) {
		StringBuffer buf = new StringBuffer( key.length() +5);
		buf.append( key);
		buf.append( index);
		this.indexedKey = buf.toString();
		buf.delete( 0, buf.length());
		buf.append( key);
		buf.append( index +1);
		this.convertedKey = PropertyTools.saveConvert( buf.toString(), true);
		this.convertedValue = PropertyTools.saveConvert( val, false);
	}

	/**
	 * The current line is always copied first, so the new entry lands directly after the matching
	 * property; every match adds another copy.
	 */
	public void processLine ( BufferedWriter writer, String key, String val, String line [] ) throws IOException {
		PropertyTools.simpleProcess( writer, line);
		if ( ( key !=null ) && key.equals( this.indexedKey)) {
			writer.write( this.convertedKey);
			writer.write( "=");
			writer.write( this.convertedValue);
			writer.newLine();
			this.written =true;
		}
	}

	/**
	 * Appends the entry at the end of the file only when no line matched during parsing.
	 */
	public void endProcess ( BufferedWriter writer ) throws IOException {
		if ( !this.written) {
			writer.write( this.convertedKey);
			writer.write( "=");
			writer.write( this.convertedValue);
			writer.newLine();
		}

	}

}
