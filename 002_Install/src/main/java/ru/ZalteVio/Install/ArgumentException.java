package ru.ZalteVio.Install;

/** Суперкласс для всех исключительных ситуаций при разборе командной строки. */
public class ArgumentException extends Exception {
   protected ArgumentException() {
      super();
   }
   protected ArgumentException(String message) {
      super(message);
   }
   protected ArgumentException(String message, Throwable cause) {
      super(message, cause);
   }
   /**
    * The message is taken from the cause, so cause must not be null.
    */
   public ArgumentException(Throwable cause) {
      super(cause.getMessage(), cause);
   }
}
