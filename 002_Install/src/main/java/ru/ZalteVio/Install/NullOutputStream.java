/*
 * An output sink that drops every byte, with a factory for a PrintWriter over it for code that
 * needs a writer whose output goes nowhere.
 */
package ru.ZalteVio.Install;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Данный класс ничего не делает.
 * Используется для создания каких-либо заглушек.
 */
public final class NullOutputStream extends OutputStream {
/**
 * Discards the specified byte.
 *
 * @param      b   the <code>byte</code>.
 */
public final void write(int b) {
}
    /**
     * Возвращает экземпляр PrintWriter, который ничего не делает.
     * Используется для создания каких-либо заглушек.
     * @return PrintWriter, который ничего не делает.
     */
    public static PrintWriter nullPrintWriter() {
        // Each call returns a new writer over a fresh discarding stream.
        return new PrintWriter(new NullOutputStream());
    }
}
