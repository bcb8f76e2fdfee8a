package ru.ZalteVio.Install;

import java.io.BufferedWriter;
import java.io.IOException;

final class KeyValuePropertyLine implements PropertyInterface
{
	KeyValuePropertyLine(String key, String value)
	{
		m_key = key;
		// Key and value are escaped once here so every write emits the same properties-file text;
		// m_key stays raw for matching parsed keys.
		m_strKey = PropertyTools.saveConvert(key, true);
		m_strValue = PropertyTools.saveConvert(value, false);
	}

	/**
	 * Ищет определенное свойство в файле.
	 * Если нашел, заменяет строку строкой key=value,
	 * иначе пишет строку, прочитанную из файла, без изменений.
	 */
	public void processLine(BufferedWriter workingWriter, String strKey, String strValue, String rawStr[])
		throws IOException
	{
		// Every line whose parsed key matches is replaced, so duplicate keys all receive the new
		// value, not just the first one.
		if (strKey != null && strKey.equals(m_key))
		{
			workingWriter.write(m_strKey);
			workingWriter.write("=");
			workingWriter.write(m_strValue);
			workingWriter.newLine();
			m_fWritten = true;
		}
		else
			PropertyTools.simpleProcess(workingWriter, rawStr);
	}

	/**
	 * Дозаписывает свойство key=value в конец файла,
	 * если не удалось ранее найти строку с таким значением key.
	 */
	public void endProcess(BufferedWriter workingWriter)
		throws IOException
	{
		// Appends only when no line matched, so the key is never both replaced and appended.
		if (!m_fWritten)
		{
			workingWriter.write(m_strKey);
			workingWriter.write("=");
			workingWriter.write(m_strValue);
			workingWriter.newLine();
		}
	}

	/**
	 * Проверяет, было ли записано свойство
	 */
	private boolean m_fWritten = false;
	/**
	 * Предопределённое значение ключа
	 */
	private String m_key;
	/**
	 * Форматированный ключ
	 */
	private String m_strKey;
	/**
	 * Форматированное значение, используемое при записи
	 */
	private String m_strValue;
}
