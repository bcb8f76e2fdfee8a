package ru.ZalteVio.Install;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
* Класс с методами для работы с индексированными свойствами.
**/
public class PropertyIndexUtils {

  private PropertyIndexUtils() {
  }

  /**
  * Добавление в указанный файл свойств элемента с указанным ключом
  * и значением в случае отсутствия такого ключа.
  * Предполагается, что файл свойств содержит индексированные настройки,
  * у которых ключи генерируются добавлением к заданному префиксу
  * значения индекса.
  * Например, файл содержит следующие записи:
  * Provider.1=ru.ZalteVio.JCP.JCP
  * Provider.2=ru.ZalteVio.JCSP.JCSP
  * Если заданы параметры "Provider." и "ru.ZalteVio.RevCheck.RevCheck",
  * то файл будет расширен строкой "Provider.3=ru.ZalteVio.RevCheck.RevCheck".
  * Если задан параметр "Provider." и "ru.ZalteVio.JCP.JCP", то файл не изменится,
  * так как подобная строка уже есть.
  * 
  * @param brPrefix Префикс для перечисляемых ключей.
  * @param value Значение добавляемой строки свойств.
  * @param properties Имя файла свойств, в который необходимо внести изменения.
  * 
  * @return true, если запись была произведена,
  * и false -- если такая строка уже имелась.
  * 
  * @throws IOException Невозможно обработать данный файл настроек.
  **/
  public static boolean addPropertyIfMissing(
    String brPrefix, String value, File properties) throws IOException {

    // The stream is closed before parseProperties rewrites the same file.
    Properties props = new Properties();
    InputStream in = null;
    try {
      in = new FileInputStream(properties);
      props.load(in);
    } finally {
      if (in != null)
        in.close();
    }
    
    // Проверка на наличие свойства. Предполагается,
    // что случаи перестановки номера и отсутствие
    // некоторых значений исключены.
    int index = 0;
    StringBuffer key = new StringBuffer(brPrefix);
    boolean found = false;
    int length = key.length();
    String check = "";
    // The scan checks Provider.1, Provider.2 and so on from index 1, and stops at the first match
    // or the first missing key, so entries after a gap are never seen.
    while ((!found) && (check != null)) {
      index++;
      key.replace(length, key.length(),
        Integer.toString(index));
      check = props.getProperty(key.toString(), null);
      if ((check != null) && (check.equals(value)))
        found = true;
    }
    
    // When nothing is found, index is the first missing one, and index-1 is the last existing
    // index, or 0 when there are none. With Provider.1 and Provider.2 the loop ends at 3, and 2 is
    // passed.
    if (!found) {
      ReplacingPropertyEntry content = new ReplacingPropertyEntry
        (brPrefix, index-1, value);
      PropertyTools change = new PropertyTools(content);
      change.parseProperties(properties);
    }
    
    return !found;
  }

  /**
  * Удаление из файла свойств элемента с указанным значением.
  * Предполагается, что файл свойств содержит индексированные настройки,
  * у которых ключи генерируются добавлением к заданному префиксу
  * значения индекса.
  * Например, файл содержит следующие записи:
  * Provider.1=ru.ZalteVio.JCP.JCP
  * Provider.2=ru.ZalteVio.JCSP.JCSP
  * Provider.3=ProviderC
  * При задании параметров "Provider." и "ProviderC" будет удалена строка
  * "Provider.3=ProviderC", а индексы последующих строк (если бы они были)
  * уменьшатся на единицу.
  * При задании "ru.ZalteVio.RevCheck.RevCheck" никаких действий
  * произведено не будет, потому что в файле отсутствует подобное значение.
  * 
  * @param brPrefix Префикс для перечисляемых ключей.
  * @param value Значение удаляемой строки свойств.
  * @param properties Имя файла свойств, в который необходимо внести изменения.
  * 
  * @throws IOException Невозможно обработать данный файл настроек.
  **/
  public static void removeIndexedProperty(
    String brPrefix, String value, File properties) throws IOException {

    Properties props = new Properties();
    InputStream in = null;
    try {
      in = new FileInputStream(properties);
      props.load(in);
    } finally {
      if (in != null)
        in.close();
    }

    // Проверка на наличие свойства. Предполагается,
    // что случаи перестановки номера и отсутствие
    // некоторых значений исключены.
    int index = 0;
    StringBuffer key = new StringBuffer(brPrefix);
    boolean found = false;
    int length = key.length();
    String check = "";
    // This is the same scan as in addPropertyIfMissing, so only the first matching entry is found.
    while ((!found) && (check != null)) {
      index++;
      key.replace(length, key.length(),
        Integer.toString(index));
      check = props.getProperty(key.toString(), null);
      if ((check != null) && (check.equals(value)))
        found = true;
    }

    // Here index is the matched entry, which IndexedEntryRemover drops while shifting later
    // indices down. With no match the file is not touched.
    if (found) {
      IndexedEntryRemover content = new IndexedEntryRemover
        (brPrefix, index);
      PropertyTools change = new PropertyTools(content);
      change.parseProperties(properties);
    }
  }
}
