package ru.ZalteVio.Install;

import java.text.MessageFormat;

/**
 * Исключение, выбрасывается в случае, когда ожидался аргумент командной
 * строки а он отсутствует.
 */
public class ExpectedArgumentException extends ArgumentException {

    /**
     * Конструктор исключения с единственным аргументом command, который
     * ожидался, но отсутствует.
     *
     * @param command аргумент, который должен был быть в командной строке
     */
    public ExpectedArgumentException(final String command) {
        // The command fills {0} of "exc.arg.expected".
        super(MessageFormat.format(AbstractInstaller.resource.getString("exc.arg.expected"), //$NON-NLS-1$
                                   new String[]{ command }));
    }

    /**
     * Конструктор исключения с набором из аргументов commands, один из которых
     * ожидался, но отсутствует.
     *
     * @param commands набор аргументов, из которых требуется наличие в строке
     *                 параметра, но присутсвует ни один из них
     */
    public ExpectedArgumentException(final String[] commands) {
        super(formatExpectedArguments(commands));
    }

    /**
     * Сообщение об ошибке для конструктора с набором аргументов.
     *
     * @param commands набор аргументов, один из которых ожидался
     * @return сообщение
     */
    private static String formatExpectedArguments(final String[] commands) {
        final String errorFormat = AbstractInstaller.resource.getString("exc.args.expected"); //$NON-NLS-1$
        // The result stays a String because commands[0] is a String. A char operand alone would
        // make an int and select the capacity constructor. commands must be non-empty. {"a","b"}
        // gives "-a, -b".
        final StringBuffer cmd = new StringBuffer('-' + commands[0]);
        for (int i = 1; i < commands.length; i++) {
            cmd.append(", -").append(commands[i]); //$NON-NLS-1$
        }
        return MessageFormat.format(errorFormat, new String[]{ cmd.toString() });
    }
}
