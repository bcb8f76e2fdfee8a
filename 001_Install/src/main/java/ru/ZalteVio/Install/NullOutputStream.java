package ru.ZalteVio.Install;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
* Поток вывода, который игнорирует поступающие в него данные.
**/
public class NullOutputStream extends OutputStream {
  /**
  * Нулевой вызов.
  * 
  * @param b Игнорируется.
  **/
  public void write(int b) {
  }

  /**
  * Создание PrintWriter, который не выводит ни на какое устройство.
  * 
  * @return PrintWriter, в который можно писать, как в /dev/null.
  **/
  public static PrintWriter nullPrintWriter() {
    // Every byte goes through write(int) and is dropped, so anything printed is discarded.
    return new PrintWriter(new NullOutputStream());
  }
}
