/*
 * Reports a missing command-line argument. The single-name constructor formats exc.arg.expected
 * with that name. The array constructor joins the names as a dash-prefixed comma list inside
 * exc.args.expected.
 */
package ru.ZalteVio.Install;

import java.text.MessageFormat;

/** Ошибка разбора командной строки: ожидается ещё аргумент */
public class ExpectedArgumentException extends ArgumentException {
   public ExpectedArgumentException(String argName) {
      super(MessageFormat.format(AbstractInstaller.resource.getString("exc.arg.expected"),
                                 new String[] {argName}));
   }
   public ExpectedArgumentException(String[] argName) {
      super(buildExpectedArgsMessage(argName));
   }
   private static String buildExpectedArgsMessage(String[] argName) {
      String exc_args_expected=AbstractInstaller.resource.getString("exc.args.expected");
      // For example, {"a", "b"} becomes "-a, -b". argName[0] is read before the loop, so the array
      // must not be empty.
      StringBuffer args=new StringBuffer("-" + argName[0]);
      for (int i=1; i < argName.length; ++i) {
          args.append(", -");
          args.append(argName[i]);
      }
      return MessageFormat.format(exc_args_expected, new String[] {args.toString()});
   }
}
