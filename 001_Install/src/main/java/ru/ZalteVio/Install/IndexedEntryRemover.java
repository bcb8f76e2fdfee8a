package ru.ZalteVio.Install;

import java.io.BufferedWriter;
import java.io.IOException;

/**
* Класс для окончательного редактирования файла свойств -- удаляет
* строку с ключом key, если текущее значение индекса равно index,
* и уменьшает на единицу индексы последующих ключей.
**/
class IndexedEntryRemover
  implements PropertyInterface
{
  /** Префикс индексированных ключей без индекса. */
  private String keyPrefix;

  /** Индекс удаляемого ключа. */
  private int targetIndex;


  /**
  * Инициализация внутренних данных.
  *
  * @param keyPrefix Префикс индексированных ключей без индекса.
  * @param targetIndex Целевой индекс.
  **/
  IndexedEntryRemover(String keyPrefix, int targetIndex) {
    this.keyPrefix = keyPrefix;
    this.targetIndex = targetIndex;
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
    // A key that starts with the prefix but does not end in a decimal index, or the bare
    // prefix, is copied as is.
    if (( key != null)&&(key.startsWith(keyPrefix))) {
      int index;
      try {
        index = Integer.parseInt(key.substring(keyPrefix.length()));
      } catch (NumberFormatException e) {
        PropertyTools.simpleProcess(writer, original);
        return;
      }

      // With prefix "Provider." and target 2, Provider.1 is copied as is, Provider.2 is dropped
      // and Provider.3 is rewritten as Provider.2.
      if (index < targetIndex)
        PropertyTools.simpleProcess(writer, original);
      else if (index > targetIndex) {
        // Shifted entries are re-escaped and written as key=value, so their original layout and
        // continuation lines are not kept.
        key = PropertyTools.saveConvert(keyPrefix + Integer.toString(index-1), true);
        value = PropertyTools.saveConvert(value,false);
        writer.write(key);
        writer.write("=");
        writer.write(value);
        writer.newLine();
      }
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
  }
}
