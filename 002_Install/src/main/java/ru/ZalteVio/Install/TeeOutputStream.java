/*
 * Fans every written byte out to two target streams, so one write lands in both, for example on
 * the console and in a log file.
 */
package ru.ZalteVio.Install;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Поток вывода, дублирующий все записываемые в него данные в два потока
 * вывода-приемника. Аналог разветвления потока '<code>tee</code>' в UNIX.
 */
public final class TeeOutputStream extends OutputStream {
	
	/**
	 * Первый поток вывода-приемник.
	 */
	private final OutputStream firstStream; 
	
	/**
	 * Второй поток вывода-приемник.
	 */
	private final OutputStream secondStream; 
		
	/**
	 * Создает поток вывода, который вновь выводит полученные данные в два
	 * других потока вывода-приемника.
	 * 
	 * @param first
	 *            Поток вывода, соединенный с приемником, парсером или
	 *            фильтром. Не должен быть '<code>null</code>'.
	 * @param second
	 *            Другой поток вывода, соединенный с приемником, парсером или
	 *            фильтром. Не должен быть '<code>null</code>'.
	 */
	public TeeOutputStream(OutputStream first, OutputStream second) {
		
		// Arguments are stored as given; a null target fails only on the first write, flush or
		// close.
		this.firstStream = first;
		this.secondStream = second;
	}

	/**
	 * Записывает младший байт в виде десятичного числа из аргумента
	 * '<code>v</code>' в первый и второй потоки вывода-приемники.
	 * 
	 * @exception IOException
	 *                если поток вывода закрыт или при каких-либо ошибках
	 *                ввода-вывода.
	 */
	public final void write(int v) throws IOException {
		
		// Bulk writes are not overridden, so the inherited OutputStream methods send each byte
		// through here, first stream before second.
		firstStream.write(v);
		secondStream.write(v);
	}
	
	/**
	 * Выталкивает все данные из буфера в потоки. Буферизация данных будет
	 * только с помощью вложенных 'Writer' и 'OutputStream'
	 * 
	 * @exception IOException
	 *                при каких-либо ошибках ввода-вывода.
	 */
	public final void flush() throws IOException {
		
		// The inherited OutputStream flush does nothing; the targets are flushed explicitly, first
		// before second.
		super.flush();
		firstStream.flush();
		secondStream.flush();
	}
	
	/**
	 * Закрывает поток и связанный с ним поток вывода. Все буферизуемые данные
	 * будут выведены в поток перед его закрытием. Данный метод закрывает оба
	 * потока.
	 * 
	 * @exception IOException
	 *              при каких-либо ошибках ввода-вывода.
	 */
	public final void close() throws IOException {
		
		// Both targets are closed, so closing the tee also closes System.out or System.err when
		// one of them is a target.
		super.close();
		firstStream.close();
		secondStream.close();
	}
}
