/*
 * Command-line error for an unknown argument or for two conflicting arguments. Each constructor
 * fills the argument names into a localized message template from the shared installer resource
 * bundle.
 */
package ru.ZalteVio.Install;

import java.text.MessageFormat;

/** Ошибка разбора командной строки: неизвестный или конфликтующий аргумент. */
public class InvalidArgumentException extends ArgumentException {
   public InvalidArgumentException(String arg1, String arg2) {
      super(MessageFormat.format(AbstractInstaller.resource.getString("exc.argument.conflict"),
                                 new String[] {arg1, arg2}));
   }
   public InvalidArgumentException(String arg) {
      super(MessageFormat.format(AbstractInstaller.resource.getString("exc.argument.unknown"),
                                 new String[] {arg}));
   }
}
