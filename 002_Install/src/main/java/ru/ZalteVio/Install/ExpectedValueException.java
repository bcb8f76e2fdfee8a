/*
 * Reports an argument given without its value by formatting exc.value.expected with the argument's
 * name.
 */
package ru.ZalteVio.Install;

import java.text.MessageFormat;

/** Ожидается ещё значение аргумента */
public class ExpectedValueException extends ArgumentException {
   public ExpectedValueException(String arg) {
      super(MessageFormat.format(AbstractInstaller.resource.getString("exc.value.expected"),
                                 new String[] {arg}));
   }
}
