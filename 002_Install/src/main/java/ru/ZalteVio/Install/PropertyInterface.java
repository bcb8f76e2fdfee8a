/*
 * Handler for the lines of a properties file: processLine gets a line with a header and an array
 * of lines, and both methods write through the given BufferedWriter.
 */
package ru.ZalteVio.Install;

import java.io.BufferedWriter;
import java.io.IOException;

/** Обработчик строк файла свойств */
public interface PropertyInterface {
   public void processLine(BufferedWriter output,
                           String textLine,
                           String header,
                           String[] lines)
   throws IOException;
   public void endProcess(BufferedWriter output) throws IOException;
}
