/*
 * Reports an argument whose value is rejected by filling the argument name and the value into
 * exc.value.invalid. The three-argument constructor also keeps the exception that caused the
 * rejection.
 */
package ru.ZalteVio.Install;

import java.text.MessageFormat;

/** Некорректное значение параметра */
public class InvalidValueException extends ArgumentException {
   public InvalidValueException(String arg, String value) {
      super(MessageFormat.format(AbstractInstaller.resource.getString("exc.value.invalid"),
                                 new String[] {arg, value}));
   }
   public InvalidValueException(String arg, String value, Throwable cause) {
      super(MessageFormat.format(ShellInstaller.resource.
                                 getString("exc.value.invalid"), new String[] {arg, value}), cause);
   }
}
