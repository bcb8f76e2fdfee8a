/*
 * Copies each byte written to it into two streams, the primary first and then the secondary, and
 * flushes and closes both in the same order. Array writes reach this class one byte at a time
 * through OutputStream's inherited methods.
 */
package ru.ZalteVio.Install;

import java.io.IOException;
import java.io.OutputStream;

public class TeeOutputStream extends OutputStream {

  private final OutputStream primaryStream;
  private final OutputStream secondaryStream;

  public TeeOutputStream ( OutputStream primaryStream, OutputStream secondaryStream ) {
    super();
    this.primaryStream =primaryStream;
    this.secondaryStream =secondaryStream;
  }

  public void write ( int b ) throws IOException {
    // If the primary write throws, the byte never reaches the secondary stream.
    primaryStream.write( b);
    secondaryStream.write( b);
  }

  public void flush ( ) throws IOException {
    super.flush();
    primaryStream.flush();
    secondaryStream.flush();
  }

  public void close ( ) throws IOException {
    super.close();
    primaryStream.close();
    secondaryStream.close();
  }
}
