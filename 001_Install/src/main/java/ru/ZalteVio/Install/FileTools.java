package ru.ZalteVio.Install;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Коллекция средств по работе с файлами.
 */
public final class FileTools {
    /** Используемые повсеместно ресурсы. */
    private static final ResourceBundle bundle = AbstractInstaller.resource;

    /** путь от корня до точки установки пакетов в JRE. */
    private static File extDirectory;

    /** закрытый конструктор, чтобы экземпляр можно было иметь только самому. */
    private FileTools() {}

    /**
     * путь от корня, e.g. <code>C:\</code>,
     * до каталога <code>ext</code> JRE.
     *
     * @return  путь до каталога <code>ext</code>
     */
    public static File getExtDirectory(final PrintWriter verbose) {
        // The value is computed once per JVM and cached. Later calls ignore verbose and print
        // nothing.
        synchronized (FileTools.class) {
            if (extDirectory == null) {
                final String javahome = System.getProperty("java.home"); //$NON-NLS-1$
                final String javaextdirs = System.getProperty("java.ext.dirs"); //$NON-NLS-1$
                verbose.println(MessageFormat.format(bundle.getString("verbose.javahome"), new String[] { javahome })); //$NON-NLS-1$
                verbose.println(MessageFormat.format(bundle.getString("verbose.javaextdirs"), new String[] { javaextdirs })); //$NON-NLS-1$
                // If the property is missing or empty, the path falls back to java.home/lib/ext.
                if (javaextdirs == null || javaextdirs.length() == 0) {
                    extDirectory = new File(javahome,
                                            "lib" + File.separator + "ext"); //$NON-NLS-1$ //$NON-NLS-2$
                } else {
                    // A single entry is used as it is.
                    if (javaextdirs.indexOf(File.pathSeparatorChar) == -1) {
                        extDirectory = new File(javaextdirs);
                    } else {
                        // With several entries and none under java.home, the first entry is used.
                        // For "/x:/y" that is "/x".
                        if (javaextdirs.indexOf(javahome) == -1) {
                            extDirectory =
                                    new File(
                                            javaextdirs.substring(
                                                    0,
                                                    javaextdirs.indexOf(File.pathSeparatorChar)));
                        } else {
                            // pathSeparator is ':' or ';', neither special in a regex. The loop
                            // does not break, so the last entry containing java.home wins. The
                            // check is a substring match, not a path-prefix match.
                            final String[] dirs = javaextdirs.split(File.pathSeparator, 0);
                            for (int i = 0; i < dirs.length; i++) {
                                if (dirs[i].indexOf(javahome) != -1) {
                                    extDirectory = new File(dirs[i]);
                                }
                            }
                        }
                    }
                }
            }
            return extDirectory;
        }
    }

    /**
     * приклеить к *<code>url</code> имя ресурса *<code>name</code>
     * и вернуть как URL.
     *
     * @param url ссылка
     * @param name имя ресурса
     * @return ссылка на *<code>name</code>, расположенную в url
     *
     * @throws IOException см. {@link URL#URL(String, String, int, String)}
     */
    public static URL mergeURL(final URL url, final String name) throws IOException {
        final String protocol = url.getProtocol();
        final int port = url.getPort();
        final String host = url.getHost();
        // The name is joined to the URL's path with '/', whatever the platform, and no local file
        // is consulted, so a remote or jar: URL keeps its form. A port of -1 stays -1, so the
        // default port is kept.
        final String path = url.getFile();
        return new URL(protocol, host, port, path.endsWith("/") ? path + name : path + '/' + name);
    }

    /**
     * скопировать ресурс, заданный *<code>url</code> в файл *<code>file</code>.
     *
     * @param url ссылка источник
     * @param file  куда
     * @throws IOException см. {@link java.io.InputStream}
     */
    public static void copyFile(final URL url, final File file, GeneralSettingsInterface settings) 
            throws IOException {
        // Used only for the log message. It overflows above Integer.MAX_VALUE bytes.
        int size = 0;
        InputStream  fRead  = null;
        OutputStream fWrite = null;

        String message = MessageFormat.format(bundle.getString("process.copy.begin"), new String[] { url.getPath(), file.toString() }); //$NON-NLS-1$
        settings.getProcessWriter().println(message);
        try {
            fRead  = url.openStream();
            // An existing file is truncated. If copying fails part way, the partial file is left
            // in place.
            fWrite = new FileOutputStream(file);
            final byte[] buf = new byte[128];
            int len;
            while ((len = fRead.read(buf)) != -1) {
                fWrite.write(buf, 0, len);
                size += len;
            }
            message = MessageFormat.format(bundle.getString("verbose.copy.end"), new Integer[] { new Integer(size) }); //$NON-NLS-1$
            settings.getVerboseWriter().println(message);
        } 
        finally {
            if (fRead != null ) fRead.close();
            if (fWrite != null) fWrite.close();
        }
    }

    /**
     * скопировать файл *<code>name</code> из источника,
     * определяемого
     * параметром командной строки URL,
     * в каталог, где хранятся установленные пакеты.
     * <p>
     * если задан параметр *<code>&#45;skip*, вызов игнорируется.
     *
     * @param name файл, который копируется в JRE
     * @throws IOException {@link #copyFile(URL, File, GeneralSettingsInterface)}
     */
    public static void copyFile(final String name, GeneralSettingsInterface settings)
            throws IOException {
        // пытаемся копировать файлы, если не задана опция -skip
        if (!settings.isSkipFiles()) {
            // определяем URL источника, из которого будем копировать
            final URL sourceURL = settings.getSourceURL();
            // определяем назначение, куда будем колировать
            final File destDir = settings.getDestDir();
            // копируем
            copyFile(mergeURL(sourceURL, name), new File(destDir, name), settings);
        }
    }

    /**
     * удалить файл *<code>file</code> из дерева каталогов,
     * задаваемого параметром командной строки
     * *<code>&#45;destdir*.
     * <p>
     * если задан параметр *<code>&#45;skip*,
     * файлы удаляться не будут,
     * а путь к ним будет записан в лог, если он задан.
     * Потом эти файлы можно будет удалить самостоятельно.
     *
     * @param name файл для удаления.
     *
     * @throws IOException при ошибке записи в лог
     */
    public static void removeFile(final String name, GeneralSettingsInterface settings) 
            throws IOException {

        // With the skip option nothing is deleted. The path is recorded only when a log file is
        // set.
        if (settings.isSkipFiles()) {
            if (settings.skipFilesLog() != null) {
                FileWriter file = null;
                BufferedWriter output = null;

                try {
                    // Append mode keeps the entries written by earlier calls.
                    file = new FileWriter(settings.skipFilesLog(), true);
                    output = new BufferedWriter(file);
                    // The path is built from getDestDir(), as in the deleting branch.
                    String path = settings.getDestDir().getAbsolutePath() + File.separator + name;
                    output.write(path);
                    output.newLine();

                    // uninstallPackages lists these paths after a successful uninstall.
                    settings.addSkipFile(path);
                } finally {
                    // Closing output also closes file. file is closed on its own in case output
                    // was never created.
                    if ( output != null ) output.close();
                    if ( file != null   ) file.close();
                }
            }
        }
        else {
            // определяем точку сохранения, куда будем записывать файлы
            final File destDir = settings.getDestDir();
            removeFile(new File(destDir, name), settings);
        }
    }

    /**
     * удалить файл *<code>file</code>.
     * Если файл не удается удалить, он будет удален при выходе.
     *
     * @param file  что угодно, например, {@link File#File(File, String)}
     */
    public static void removeFile(final File file, GeneralSettingsInterface settings) {
        final String message = MessageFormat.format(bundle.getString("process.remove.begin"), //$NON-NLS-1$
                                                    new String[] { file.toString() });
        settings.getProcessWriter().println(message);
        if (file.exists()) {
            // A failed delete is not an error. The file is retried at JVM exit and listed as
            // skipped.
            if (! file.delete()) {
                settings.getErrorWriter().println(bundle.getString("err.remove.locked")); //$NON-NLS-1$
                settings.addSkipFile(file.getAbsolutePath());
                file.deleteOnExit();
            }
        }
        else {
            // A missing file is only reported. No exception is thrown.
            settings.getErrorWriter().println(bundle.getString("err.remove.notExist")); //$NON-NLS-1$
        }
    }
}
