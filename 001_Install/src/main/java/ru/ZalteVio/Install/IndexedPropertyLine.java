package ru.ZalteVio.Install;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Класс обработки последовательно проинумерованных свойств
 * вида key,key0...keyn. Например, последовательно проинумерованный путь
 */
final class IndexedPropertyLine implements PropertyInterface
{
	IndexedPropertyLine(String key, int counter, String value)
	{
		// Capacity of key plus 5 leaves room for the appended index digits without regrowth in
		// typical cases.
		StringBuffer bufIndexedProperty = new StringBuffer(key.length() + 5);
		bufIndexedProperty.append(key);
		// Matching uses the unescaped name, like the parsed keys, while only the written name is
		// escaped.
		bufIndexedProperty.append(counter);
		m_szIndexedProperty = bufIndexedProperty.toString();
		bufIndexedProperty.delete(0, bufIndexedProperty.length());
		bufIndexedProperty.append(key);
		// The new key uses counter + 1; with counter 2 and key "path" it matches "path2" and
		// writes "path3".
		bufIndexedProperty.append(counter + 1);
		m_szNextProperty = PropertyTools.saveConvert(bufIndexedProperty.toString(), true);
		m_szValue = PropertyTools.saveConvert(value, false);
	}

	/**
	 * Пишет все строки в том виде, в котором они получены.
	 * Если находим свойство {@link #m_szIndexedProperty} то после него
	 * добавляем свойство {@link #m_szNextProperty} {@link #m_szValue}.
	 */
	public void processLine(BufferedWriter workingWriter,
	                           String strKey,
	                           String strValue,
	                           String astrRaw[])
		throws IOException
	{
		// The original line is always copied first, so the new entry lands directly after the
		// matched indexed line.
		PropertyTools.simpleProcess(workingWriter, astrRaw);

		// If the indexed key appears more than once, the new entry is inserted after each
		// occurrence.
		if (strKey != null && strKey.equals(m_szIndexedProperty))
		{
			workingWriter.write(m_szNextProperty);
			workingWriter.write("=");
			workingWriter.write(m_szValue);
			workingWriter.newLine();
			m_fWritten = true;
		}
	}

	/**
	 * Дозаписывает свойство key=value в конец файла,
	 * если не удалось ранее найти строку с таким значением key.
	 */
	public void endProcess(BufferedWriter workingWriter)
		throws IOException
	{
		// With counter 0 no "key0" line exists, so this path appends "key1" at the end of the
		// file.
		if (!m_fWritten)
		{
			workingWriter.write(m_szNextProperty);
			workingWriter.write("=");
			workingWriter.write(m_szValue);
			workingWriter.newLine();
		}
	}

	/**
	 * Флаг, идентифицирующий добавлено ли свойство {@link #m_szNextProperty} в файл.
	 */
	private boolean m_fWritten = false;

	/**
	 * Свойство, после которого необходимо вносить новое значение
	 */
	private String m_szIndexedProperty;

	/**
	 * Имя нового свойства.
	 */
	private String m_szNextProperty;

	/**
	 * Значение свойства
	 */
	private String m_szValue;
}
