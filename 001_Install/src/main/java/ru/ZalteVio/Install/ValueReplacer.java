package ru.ZalteVio.Install;

import java.io.BufferedWriter;
import java.io.IOException;

/**
* Класс для редактирования файла свойств -- заменяет значение
* с ключом key на "value". Если не было найдено свойство,
* позволяет добавить его в конец файла.
**/
class ValueReplacer
  implements PropertyInterface
{

  /** Ключ для замены. */
  private String key;

  /** Ключ в формате файла свойств. */
  private String escapedKey;

  /** Значение для замены в формате файла свойств. */
  private String escapedValue;

  /** Флаг того, что ключ был найден. */
  private boolean written = false;


  /**
  * Заполнение внутренних данных класса начальными передаваемыми параметрами.
  *
  * @param key Заменяемый ключ.
  * @param value Новое значение ключа.
  **/
  ValueReplacer(String key, String value) {
    // The key and value are escaped once here. Matching compares the unescaped key with the parsed
    // key of each line.
    this.key = key;
    escapedKey = PropertyTools.saveConvert(key, true);
    escapedValue = PropertyTools.saveConvert(value, false);
  }

  /**
  * Обработка данной строки в потоке входящих данных, записанных в аутпут.
  * Этот метод вызывается из PropertyTools.parseProperties() в цикле для
  * каждой строки из входящего файла.
  *
  * @param writer Поток вывода.
  * @param key Имя читаемой настройки. null -- строка не задает настройку.
  * @param value Значение читаемой настройки, или null, если настройка не определена.
  * @param original Исходное представление строки.
  *
  * @throws IOException Проблемы при записи в поток writer.
  **/
  public void processLine(BufferedWriter writer, String key, String value, String[] original)
    throws IOException {
    // Every line with this key is replaced, not just the first, and all other lines are copied
    // unchanged.
    if ((key != null) && (key.equals(this.key))) {
      writer.write(escapedKey);
      writer.write("=");
      writer.write(escapedValue);
      writer.newLine();
      written = true;
    } else
      PropertyTools.simpleProcess(writer, original);
  }

  /**
  * Завершающие действия для файла свойств на этапе parseProperties().
  *
  * @param writer Поток вывода.
  *
  * @throws IOException Проблемы при записи в поток writer.
  **/
  public void endProcess(BufferedWriter writer)
    throws IOException {
    // If no line had the key, the entry is appended once at the end of the file.
    if (!written) {
      writer.write(escapedKey);
      writer.write("=");
      writer.write(escapedValue);
      writer.newLine();
    }
  }
}
