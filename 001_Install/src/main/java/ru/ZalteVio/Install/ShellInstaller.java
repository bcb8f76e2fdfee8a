package ru.ZalteVio.Install;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.prefs.BackingStoreException;

/**
* Консольный инсталлятор.
**/
public final class ShellInstaller extends AbstractInstaller {

  /**
  * Символ, отделяющий имена классов инсталляторов друг от друга.
  **/
  public static final char PACKAGE_CHAR = ',';

  /** Тихая установка. */
  public static final String SILENT_INSTALL = "-install";


  /**
  * Инициализация внутренних данных.
  * 
  * @param knownPackages Таблица имен установщиков пакетов и параметров установки.
  * @param packages Пути к jar-файлам инсталляторов.
  * @param settings Параметры управления.
  **/
  private ShellInstaller(Map knownPackages,
    URL[] packages, GeneralConsoleSettings settings)
    throws BackingStoreException
  {
    // Instances are built only by makeAction, one per run, after the package paths have been
    // resolved against the installer directory.
    super(knownPackages, packages, settings);
  }

  /** Вывод на консоль списка установленных пакетов. */
  private void printInstalledPackages() {
    // Installed nicknames go to the process writer, and installed names that match no known
    // package go to the error writer.
    PrintWriter out = settings.getProcessWriter();
    out.println();
    out.println(resource.getString("verbose.installedClasses"));
    printNicknames(getInstalledPackages(), out);

    // An empty result prints nothing; a non-empty one is reported as unknown packages.
    String unknown = getInstalledNames();
    if (unknown.length() > 0)
      settings.getErrorWriter().println
        (MessageFormat.format(resource.getString("err.unknownPackages"),
          new String[] {unknown}));
  }

  /** Вывод на консоль списка доступных параметров. */
  private void printTable(String[] options, String[] annotation) {
    // Each row is indented, padded with spaces to column 25, then joined to its annotation with "
    // - ". For option "v", "   -v" is 5 characters and 20 spaces follow, so the annotation starts
    // at column 28. annotation must have at least as many entries as options.
    StringBuffer buffer = new StringBuffer(100);
    PrintWriter out = settings.getProcessWriter();
    for (int i=0; i<options.length; i++) {
      buffer.append("   -");
      buffer.append(options[i]);
      for (int j=buffer.length(); j<25; j++)
        buffer.append(' ');
      buffer.append(" - ");
      if (buffer.length() > 25) {
        buffer.append(annotation[i]);
        out.println(buffer.toString());
      } else {
        out.println(buffer);
        buffer.delete(0, buffer.length());
        buffer.append("  ");
        buffer.append(annotation[i]);
        out.println(buffer.toString());
      }
      // The buffer is reused, so it is emptied before the next row.
      buffer.delete(0, buffer.length());
    }
  }

  /** Вывод на консоль справки по поддерживаемым параметрам. */
  private void printHelp() {
    String header = resource.getString("help.header");
    PrintWriter out = settings.getProcessWriter();
    out.println(header);

    out.println(resource.getString("help.uasge"));
    out.println(resource.getString("help.globals"));
    printTable(GeneralConsoleSettings.options(),
      GeneralConsoleSettings.optionAnnotation());

    out.println(resource.getString("help.commands"));
    printTable(GeneralConsoleSettings.actionList(),
      GeneralConsoleSettings.actionAnnotation());

    // Each value of the installed map is itself a map whose first key is the package installer. It
    // must hold at least one key, or next() throws.
    for (Iterator it = getInstalledPackages().values().iterator();
      it.hasNext();
      ) {

      Map entry = (Map)it.next();
      PackageInterface pi = (PackageInterface)entry.keySet().iterator().next();
      String[] options = pi.options();
      String[] annotation = pi.optionsAnnotation();
      String[] param = new String[] {pi.nickname()};

      // Packages without options get only a heading line, and the table follows only when options
      // is non-empty.
      if ((options == null) || (options.length == 0))
        out.println(MessageFormat.format(resource.getString("help.package"),param));
      else
        out.println(MessageFormat.format(resource.getString("help.packageOptions"),param));

      if ((options != null) && (options.length > 0))
        printTable(options, annotation);
    }
  }

  /**
  * Проверяет, является ли данный адрес каталогом, и если нет, возвращает
  * адрес, его содержащий.
  * 
  * @param dir Путь к каталогу в формате URL.
  * 
  * @return URL каталога или указанного объекта.
  * 
  * @throws MalformedURLException Невозможно определить каталог по указанному адресу.
  **/
  private static URL toDirectoryURL(URL dir) throws MalformedURLException {
    // The URL's file part is treated as a local path, so only the local file system is inspected,
    // whatever the protocol.
    String file = dir.getFile();
    File nativeDir = new File(file);
    URL out;

    if (nativeDir.isDirectory())
      out = dir;
    else {
      // For a non-directory such as a jar, file:/opt/inst/JCP.jar becomes file:/opt/inst, and the
      // protocol, host and port are kept. The URL path keeps '/' on every platform.
      String parent = nativeDir.getParent().replace(File.separatorChar, '/');
      String protocol = dir.getProtocol();
      int port = dir.getPort();
      String host = dir.getHost();

      out = new URL(protocol, host, port, parent);
    }

    return out;
  }

  /**
  * Проверяет пути к пакетам, разрешая установку относительно начального каталога.
  * 
  * @param dir Начальный каталог для разрешения путей.
  * @param packages Список имен пакетов, которые необходимо разрешить.
  * 
  * @return Список, каждый элемент которого является полным путем к установщику.
  * 
  * @throws IOException Ошибка при разрешении имен пакетов.
  **/
  private static URL[] resolveURLs(URL dir, String[] packages)
    throws IOException {

    // The output keeps the order and length of packages, and each name is merged with the
    // directory by FileTools.mergeURL.
    URL[] out = new URL[packages.length];

    for (int i=0; i<packages.length; i++)
      out[i] = FileTools.mergeURL(dir, packages[i]);

    return out;
  }

  /**
  * Обертка вызова обычного инсталлятора. Устанавливает нужные пакеты,
  * контролируя при этом возможную ошибку.
  * 
  * @param dir Путь к каталогу или файлу установщика.
  * @param knownPackages  Таблица установщиков, соответствующих пакетам,
  * @param packages Имена jar-файлов пакетов.
  * @param options Дополнительные параметры.
  * 
  * @return Результат выполнения операции.
  **/
  public static boolean makeActionNoEx(URL dir, Map knownPackages,
    String[] packages, String[] options) {

    // Every Throwable, Errors included, is caught and printed, so callers see only the boolean.
    // The main methods turn false into exit code 1.
    boolean out = true;
    try {
      makeAction(dir, knownPackages, packages, options);
    } catch (Throwable e) {
      e.printStackTrace();
      out = false;
    }

    return out;
  }

  /**
  * Обертка вызова обычного инсталлятора. Устанавливает нужные пакеты,
  * контролируя при этом возможную ошибку.
  * 
  * @param dir Путь к каталогу или файлу установщика.
  * @param knownPackages Таблица установщиков, соответствующих пакетам,
  * разделенных запятыми.
  * @param packages Имена jar-файлов пакетов.
  * @param options Дополнительные параметры.
  * 
  * @return Результат выполнения операции.
  **/
  public static boolean makeActionNoEx(URL dir, String knownPackages,
    String[] packages, String[] options) {

    // Each comma-separated class name becomes a key mapped to "true", and duplicates collapse into
    // one entry.
    Map packageList = new HashMap(1);
    String[] classNames = knownPackages.split(String.valueOf(PACKAGE_CHAR));
    for (int i=0; i<classNames.length; i++)
      packageList.put(classNames[i], "true");
    return makeActionNoEx(dir, packageList, packages, options);
  }

  /**
  * Обертка вызова обычного инсталлятора. Устанавливает нужные пакеты,
  * контролируя при этом возможную ошибку.
  * 
  * @param dir Путь к каталогу или файлу установщика.
  * @param knownPackages  Таблица установщиков, соответствующих пакетам,
  * @param packages Имена jar-файлов пакетов.
  * @param options Дополнительные параметры.
  **/
  public static void makeAction(URL dir, Map knownPackages,
    String[] packages, String[] options)
    throws ArgumentException, BackingStoreException, IOException {

    // settings stays null until its constructor succeeds, so the finally block closes it only once
    // it has been created.
    GeneralConsoleSettings settings = null;
    try {
      // The location is resolved first because both the package URLs and the settings are built
      // from it.
      URL location = toDirectoryURL(dir);
      URL[] resolvedPackages = resolveURLs(location, packages);
      settings = new GeneralConsoleSettings(location, options);
      new ShellInstaller(knownPackages, resolvedPackages, settings)
        .performAction();
    } catch (BackingStoreException e) {
      // A preferences failure is reported on the error writer and rethrown, so callers see it.
      settings.getErrorWriter().println(MessageFormat.format(resource
        .getString("pref.er"), new String[] {e.toString()}));
      throw e;
    } finally {
      if (settings != null)
        settings.close();
    }
  }

  /**
  * Обертка вызова обычного инсталлятора. Устанавливает нужные пакеты,
  * контролируя при этом возможную ошибку.
  * 
  * @param dir Путь к каталогу или файлу установщика.
  * @param knownPackages Таблица установщиков, соответствующих пакетам,
  * разделенных запятыми.
  * @param packages Имена jar-файлов пакетов.
  * @param options Дополнительные параметры.
  **/
  public static void makeAction(URL dir, String knownPackages,
    String[] packages, String[] options)
    throws ArgumentException, BackingStoreException, IOException
  {
  
    // This is the same splitting as in the boolean variant: each class name maps to "true".
    Map packageList = new HashMap(1);
    String[] classNames = knownPackages.split(String.valueOf(PACKAGE_CHAR));
    for (int i=0; i<classNames.length; i++)
      packageList.put(classNames[i], "true");
    makeAction(dir, packageList, packages, options);
  }

  /**
  * Выполнение действия, определяемого параметрами, полученными при инициализации.
  * 
  * @throws ArgumentException Аргументы командной строки указаны неправильно.
  * @throws BackingStoreException Ошибка чтения информации о ранее установленных пакетах.
  **/
  private void performAction()
    throws ArgumentException, BackingStoreException {

    // The cast gives access to getPackages and parseArgs. settings is always a
    // GeneralConsoleSettings, since makeAction is the only place instances are created.
    GeneralConsoleSettings settings = (GeneralConsoleSettings)this.settings;

    int action = this.settings.getAction();
    // Список установленных пакетов.
    if (action == 4) {
      loadInstalledPackages();

      if (!this.settings.isVerboseWriter())
        printInstalledPackages();
      return;
    }

    // Справка.
    if (action == 3) {
      loadInstalledPackages();
      printHelp();
      return;
    }

    // Known packages must be loaded before selectPackages reads knownPackages, and installed
    // ones before a full install takes that set.
    String packages = settings.getPackages();
    loadKnownPackages();
    loadInstalledPackages();
    Map names = selectPackages(packages);

    this.settings.getVerboseWriter().println(resource
      .getString("verbose.actionClasses"));
    printNicknames(names, this.settings.getVerboseWriter());

    this.settings.getVerboseWriter().println(resource
      .getString("verbose.action.start"));

    // Arguments are parsed only for the selected packages, before dependency ordering.
    settings.parseArgs(names);
    Vector ordered = sortByDependencies(names);
    // Action 1 installs and action 2 uninstalls in dependency order. Any other value stops after
    // the verbose output.
    if (action == 1)
      installPackages(names, ordered);
    else if (action == 2)
      uninstallPackages(names, ordered);
  }

  /**
  * Определяет таблицу пакетов, над которыми выполняется действие.
  * 
  * @param packages Список имен пакетов через запятую или null.
  * 
  * @return Таблица имен пакетов, на которые указывают имена в packages.
  **/
  private Map selectPackages(String packages)
    throws ArgumentException {

    // null selects a copy of all known packages, so later edits leave knownPackages untouched. A
    // full install uses the installed set, and otherwise only the listed names are used.
    Map names;
    if (packages == null)
      names = new HashMap(knownPackages);
    else if (settings.isFullInstall())
      names = getInstalledPackages();
    else
      names = findPackages(packages);
    return names;
  }

  /**
  * Преобразует список имен пакетов в список установщиков.
  * 
  * @param packages Список имен инсталлируемых пакетов.
  * 
  * @return Таблица, ключи которой - сокращенные имена пакетов,
  * а значения - таблица с единственным ключом, представляющим установщик пакета.
  * 
  * @throws InvalidValueException Указанное имя пакета не является правильным.
  **/
  private Map findPackages(String packages)
    throws ArgumentException {

    // The comma list is split by hand. For "JCP,OCF" the first pass reads 0..3, and the second
    // starts at 4 and ends the loop with separator -1.
    Map out = new HashMap(knownPackages.size());
    int separator = 0;
    while (separator >= 0) {
      int next = packages.indexOf(PACKAGE_CHAR, separator);
      int end = next;
      if (next < 0)
        end = packages.length();
      String name = packages.substring(separator, end);
      PackageInterface mainClass = null;

      // Lookup uses the lower-cased name. A name with no known installer aborts the whole list
      // with InvalidValueException.
      Map pack = (Map)knownPackages.get(name.toLowerCase());
      if (pack != null)
        mainClass = (PackageInterface)pack.keySet().iterator().next();
      if (mainClass == null)
        throw new InvalidValueException
          ("install", name);
      Map item = new HashMap(1);
      item.put(mainClass, "true");
      // Keys are lower-cased nicknames, so the same package named twice yields one entry.
      out.put(mainClass.nickname().toLowerCase(), item);
      if (next >= 0)
        separator = next + 1;
      else
        separator = next;
    }

    return out;
  }
}
