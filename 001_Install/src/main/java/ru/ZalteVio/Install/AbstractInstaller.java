package ru.ZalteVio.Install;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.prefs.BackingStoreException;

/**
 * Базовый класс для установки и удаления пакетов.
 */
public class AbstractInstaller {

    /** Разделитель имен классов, используемый в preferences. */
    public static final char CLASS_CHAR = ',';

    /** Используемые повсеместно ресурсы. */
    public static final ResourceBundle resource =
            ResourceBundle.getBundle(
                    "ru.ZalteVio.Install.resources.installer", //$NON-NLS-1$
                    Locale.getDefault());

    /** Настройки процесса установки/удаления. */
    protected final GeneralSettingsInterface settings;

    /** Загрузчик классов, используемый для установки/удаления пакетов. */
    private URLClassLoader classLoader;

    /**
     * Классы, которые пользователь просит установить/удалить.<br>
     * ключ Map - имя класса пакета,
     * параметр - {@link String#valueOf(boolean)}
     */
    private Map requestedPackages;

    /**
     * Классы, переданные для установки.
     * <p>
     * Map устроена следующим образом:<br>
     * Ключ - строка, возвращаемая методом
     * {@link PackageInterface#nickname()},
     * преобразованная в нижний регистр.<br>
     * Значение - Map из одного элемента:<br>
     * ключ - пакет<br>
     * значение - {@link String#valueOf(boolean)}, признак того,
     * что ошибка пакета прерывает работу
     */
    protected Map knownPackages = null;

    /**
     * Ранее установленные пакеты.
     * <p>
     * Устроена аналогично {@link #knownPackages}.
     */
    private Map installedPackages = null;

    /**
     * Имена классов ранее установленных пакетов,
     * которые не удалось загрузить (каждое с ведущим разделителем).
     */
    private final StringBuffer previousPackageNames =
            new StringBuffer(0);

    /**
     * Конструктор менеджера по установке пакетов.
     *
     * @param classNames
     *            класса, которые переданы корневому классу приложения
     * @param url
     *            ссылки для загрузки классов, переданных корневому классу
     *            приложения
     * @param settings
     *            настройки по умолчанию для корневого класса приложения
     * @throws BackingStoreException
     *             см. {@link InstallAccess}
     */
    public AbstractInstaller(final Map classNames,
                             final URL[] url,
                             final GeneralSettingsInterface settings)
            throws BackingStoreException {
        // Every call through InstallAccess below relies on this reset running first, so it comes
        // before any field is set.
        InstallAccess.resetInstallAccess();
        this.settings = settings;
        // The parent is the installer's own loader, so package classes from url resolve
        // PackageInterface to the same class, and the cast in instantiatePackage succeeds.
        classLoader =
                new URLClassLoader(url,
                                   ShellInstaller.class.getClassLoader());
        // A copy, so later changes to the caller's map do not change which packages are requested.
        requestedPackages =
                new HashMap(classNames);
    }

    /**
     * Загрузить пакеты, заданные именами классов.
     * Загруженные пакеты будут доступны через переменную
     * {@link #knownPackages}.
     */
    protected void loadKnownPackages() {
        // Loads only once; later calls neither reload nor print again.
        if (knownPackages == null) {
            final StringBuffer unknownClasses = new StringBuffer(""); //$NON-NLS-1$
            settings.getVerboseWriter().println(resource.getString("verbose.knownClasses.start")); //$NON-NLS-1$
            // A value of "true" makes a load failure throw; any other value only reports it and
            // skips the class.
            knownPackages =
                    loadPackages(classLoader,
                                        requestedPackages,
                            /* необходимо */unknownClasses);
            // Each unknown name is stored with a leading comma, for example ",a.B,c.D".
            if (unknownClasses.length() > 0) {
                settings.getVerboseWriter().println(resource.getString("verbose.unknownClasses")); //$NON-NLS-1$
                printUnknownNames(unknownClasses.toString());
            }
            if (knownPackages.size() > 0) {
                settings.getVerboseWriter().println(resource.getString("verbose.knownClasses")); //$NON-NLS-1$
                printNicknames(knownPackages, settings.getVerboseWriter());
            }
        }
    }

    /**
     * Загрузить список имен классов пакетов,
     * установленных при предыдущем запуске нашей программы
     * (при установке или удалении).
     * Список будет доступен в виде переменной
     * {@link #installedPackages}.
     */
    protected void loadInstalledPackages() {
        if (installedPackages == null) {
            // Every saved name maps to "true", so every saved class is loaded strictly. A failure
            // aborts unless getAction() returns 2. In that case the name is collected in
            // previousPackageNames, so it stays in the saved list.
            final Map prevNames = readSavedPackages();
            settings.getVerboseWriter().println(resource.getString("verbose.installedClasses.start")); //$NON-NLS-1$
            installedPackages =
                    loadPackages(classLoader,
                                        prevNames,
                            /* необязательно */previousPackageNames);
            if (installedPackages.size() > 0) {
                settings.getVerboseWriter().println(resource.getString("verbose.installedClasses")); //$NON-NLS-1$
                printNicknames(installedPackages, settings.getVerboseWriter());
            }
        }
    }

    /**
     * Выводит не распознанные классы пакетов.
     *
     * @param unknownClasses
     *            список нераспознанных классов через запятую
     */
    private void printUnknownNames(final String unknownClasses) {
        final int length = unknownClasses.length();
        int start;
        int end;
        // A leading or doubled separator yields an empty piece, which is skipped. ",a.B,c.D"
        // prints "a.B" and "c.D".
        for (start = 0; start < length; start = end + 1) {
            end = unknownClasses.indexOf(CLASS_CHAR, start);
            if (end < 0) {
                end = length;
            }
            final String name = unknownClasses.substring(start, end);
            if (name.length() > 0) {
                settings.getVerboseWriter().println(name);
            }
        }
    }

    /**
     * Получить ключ РЕЕСТРа,
     * под который заносится список установленных классов пакетов.
     * @return {@link String}
     */
    public static String getKeyUninstall() {
        // Other methods repeat this literal instead of calling this method, so any change has to
        // be made in all of them.
        return "AbstractInstaller_class_Uninstall"; //$NON-NLS-1$
    }

    /**
     * Вывести на консоль названия пакетов, содержащихся в *<code>knownClasses*.
     * @param knownClasses  список пакетов
     * @param out  куда выводить
     */
    protected static void printNicknames(final Map knownClasses,
                                         final PrintWriter out) {
        // Each value is a one-entry map whose key is the package. An empty map prints only the
        // trailing blank line.
        final Iterator it = knownClasses.values().iterator();
        while (it.hasNext()) {
            final Map item = (Map)it.next();
            final PackageInterface pkg =
                    (PackageInterface)item.keySet().iterator().next();
            out.println(pkg.nickname());
        }
        out.println();
    }

    /**
     * удалить указанные пакеты, в соответствии с зависимостями.
     *
     * @param packages      Набор данных, содержащий Класс Пакета;
     * @param dependencies  Последовательность установки Пакетов.
     *
     * @throws BackingStoreException если не удалось поработать
     *         с РЕЕСТРом
     */
    protected void uninstallPackages(final Map packages,
                                     final Vector dependencies)
            throws BackingStoreException {

        InstallAccess.resetInstallAccess();

        // Тут копим имена установленных пакетов.
        final StringBuffer classNames =
                new StringBuffer(previousPackageNames.toString());
        // Тут принимаем во внимание появление ошибок.
        boolean hasErrors = false;
        // Пытаемся удалить каждый пакет.
        for (int i = packages.size() - 1; i >= 0; i--) {
            // The keys are lower-case nicknames, not class names. installedPackages uses the same
            // keys, so the containsKey check below compares nicknames.
            final String key = (String)dependencies.get(i);
            final Map item = (Map)packages.get(key);
            final PackageInterface pkg =
                    (PackageInterface)item.keySet().iterator().next();
            final String name = pkg.nickname();
            final String[] formatArg = {name};
            // installedPackages is null until loadInstalledPackages() has run.
            if (settings.isForce() ||
                /* удаляем только ранее установленные
                 * пакеты */installedPackages.containsKey(key)) {
                // Пытаемся удалить пакет.
                try {
                    pkg.uninstall();
                    String message = resource.getString("process.uninstallSuccess"); //$NON-NLS-1$
                    settings.getProcessWriter().println(MessageFormat.format(message, formatArg));
                    // Only removed packages leave the map. Failed and skipped ones are still saved
                    // at the next step.
                    installedPackages.remove(key);
                }
                catch (final Throwable e) {
                    final String message = resource.getString("err.removePackage"); //$NON-NLS-1$
                    settings.getErrorWriter().println(MessageFormat.format(message, formatArg));
                    e.printStackTrace(settings.getErrorWriter());
                    hasErrors = true;
                }
            }
            else {
                final String message = resource.getString("process.skipUninstall"); //$NON-NLS-1$
                settings.getProcessWriter().println(MessageFormat.format(message, formatArg));
            }
        }
        // classNames now holds ",name" for every package still installed. It is empty only when
        // nothing remains.
        appendClassNames(installedPackages, classNames);
        // Принятие решения о том, что делать с полным списком установленных пакетов.
        if (classNames.length() == 0 || settings.isFullInstall()) {
            // Больше нет установленных пакетов; удаляем все.
            removeInstalledPackages();
            settings.getVerboseWriter().println(resource.getString("installed.clean")); //$NON-NLS-1$
            cleanSelfTests();
            settings.getVerboseWriter().println(resource.getString("selftests.clean")); //$NON-NLS-1$
            // An IOException is reported on the error writer, and the preference cleanup still
            // runs.
            try {
                SecurityProperties.cleanSecurity(new String[] { "ZalteVio", //$NON-NLS-1$
                        "GostX509" }); //$NON-NLS-1$
                settings.getVerboseWriter().println(resource.getString("security.clean")); //$NON-NLS-1$
            } catch (IOException e) {
                final String message = resource.getString("err.security.clean"); //$NON-NLS-1$
                settings.getErrorWriter().println(MessageFormat.format(message, new String[] {e.toString()}));
            }
            if (settings.isRemoveSettings()) {
                InstallAccess.cleanSystemPreferences();
                InstallAccess.cleanUserPreferences();
                settings.getVerboseWriter().println(resource.getString("preferences.clean")); //$NON-NLS-1$
            }
        }
        else {
            // Сохраняем список установленных пакетов.
            // Убираем первый разделитель ($CLASS_CHAR)
            // в списке имен установленных пакетов.
            saveUninstallList(classNames.substring(1));
        }
        // The saved list and the cleanup are already done, so a partial uninstall is recorded
        // before the error is thrown. The skipped-files listing is not reached in that case.
        if (hasErrors) {
            throw
                    new InstallError(
                            resource.getString("uninstall.err")); //$NON-NLS-1$
        }
        settings.getProcessWriter().println(resource.getString("uninstall.ok")); //$NON-NLS-1$
        // These are the files that removeFile left in place, either because of the skip option or
        // because deletion failed.
        if (settings.getSkipedFiles().size() > 0) {
            settings.getProcessWriter().println(resource.getString("uninstall.files")); //$NON-NLS-1$
            final Iterator skiped = settings.getSkipedFiles().iterator();
            while (skiped.hasNext()) {
                settings.getProcessWriter().println(skiped.next());
            }
        }
    }

    /**
     * добавить к строке существующих названий классов пакетов
     * *<code>classNames*
     * имена классов указанных пакетов.
     *
     * @param knownPackages  источник нозвваний пакетов
     * @param classNames  назначение
     */
    private static void appendClassNames(final Map knownPackages,
                                         final StringBuffer classNames) {
        final Iterator it = knownPackages.values().iterator();
        while (it.hasNext()) {
            final Map item = (Map)it.next();
            final Object pkg = item.keySet().iterator().next();
            // Each name gets a leading separator, so a non-empty result always starts with
            // CLASS_CHAR and callers drop it with substring(1). The runtime class name is stored,
            // because that name is loaded again on the next run.
            classNames.append(CLASS_CHAR).append(pkg.getClass().getName());
        }
    }

    /**
     * Установить указанные пакеты.
     *
     * @param knownPackages  Набор данных, содержащий Класс Пакета.
     * @param dependencies  Последовательность установки Пакетов.
     *
     * @throws BackingStoreException если не удалось поработать
     *         с РЕЕСТРом
     */
    protected void installPackages(final Map knownPackages,
                                   final Vector dependencies)
            throws BackingStoreException {
        InstallAccess.resetInstallAccess();
        final StringBuffer classNames = new StringBuffer(""); //$NON-NLS-1$
        // Тут принимаем во внимание появление ошибок.
        boolean hasErrors = false;
        // dependencies comes from sortByDependencies, so a package is installed after the packages
        // it depends on.
        for (int i = 0; i < dependencies.size(); i++) {
            final String key = (String)dependencies.get(i);
            final Map item = (Map)knownPackages.get(key);
            final PackageInterface pkg =
                    (PackageInterface)item.keySet().iterator().next();
            final String strictValue =
                    (String)item.values().iterator().next();
            // new Boolean(String) is true only for "true", ignoring case; null or anything else
            // gives false. A true value means a failure of this package stops the loop.
            final boolean isStrict = new Boolean(strictValue).booleanValue();
            final String name = pkg.nickname();
            final String[] formatArg = {name};
            Throwable th = null;
            try {
                // A package that is already installed is not appended here. It is still saved,
                // because it remains in installedPackages.
                if (settings.isForce() ||
                    ! installedPackages.containsKey(key)) {
                    pkg.install();
                    // The name is appended only after install() returns normally.
                    classNames.append(CLASS_CHAR).append(pkg.getClass().getName());
                    final String message = resource.getString("process.installSuccess"); //$NON-NLS-1$
                    settings.getProcessWriter().println(MessageFormat.format(message, formatArg));
                } else {
                    final String message = resource.getString("process.skipInstall"); //$NON-NLS-1$
                    settings.getProcessWriter().println(MessageFormat.format(message, formatArg));
                    continue;
                }
            }
            catch (final Throwable e) {
                th = e;
                final String message;
                if (isStrict) {
                    message = resource.getString("err.installPackage"); //$NON-NLS-1$
                } else {
                    message = resource.getString("err.installPackage.f"); //$NON-NLS-1$
                }
                settings.getErrorWriter().println(MessageFormat.format(message, formatArg));
                e.printStackTrace(settings.getErrorWriter());
            }
            // When the value is false, the error is printed, the loop goes on, hasErrors stays
            // false and "install.ok" is still printed.
            if (th != null && isStrict) {
                hasErrors = true;
                break;
            }
        }
        // Keeps the saved names that could not be loaded. Each entry already carries a leading
        // separator.
        classNames.append(previousPackageNames.toString());
        // With force, a package can appear twice, once from this run and once from
        // installedPackages. readSavedPackages folds duplicates, because it uses map keys.
        // Example: the run adds ",a.A", previousPackageNames is ",x.X", and installedPackages is
        // empty; the saved value is then "a.A,x.X".
        appendClassNames(installedPackages, classNames);
        // Убираем первый разделитель, если список не пуст.
        saveUninstallList(classNames.length() > 0 ? classNames.substring(1) : ""); //$NON-NLS-1$
        // The list is saved first, so packages installed before the failure are still recorded for
        // uninstall.
        if (hasErrors) {
            throw
                    new InstallError(
                            resource.getString("install.err")); //$NON-NLS-1$
        }
        settings.getProcessWriter().println(resource.getString("install.ok")); //$NON-NLS-1$
    }

    /**
     * заполнить Map пакетами, классы которых заданы как <code>classNames</code>,
     * методы которых будут использоваться
     * при установке/удалении пакетов.
     *
     * @param loader
     *            загрузчик классов
     * @param classNames
     *            ключ элемента - {@link Class#getName()},
     *            значение - {@link String#valueOf(boolean)}
     * @param unknownClasses
     *            список имен нераспознанных классов через запятую, дополняемый
     *            не распознанными
     * @return успешно загруженные пакеты, ключ - nickname в нижнем регистре
     */
    private Map loadPackages(ClassLoader loader,
                             Map classNames,
                             StringBuffer unknownClasses) {
        final Map packages = new HashMap(0);
        Iterator itNames = classNames.keySet().iterator();
        while (itNames.hasNext()) {
            final String message =
                    resource.getString("verbose.loading.package"); //$NON-NLS-1$
            final String className = (String)itNames.next();
            final String[] formatArg = {className};
            settings.getVerboseWriter().println(MessageFormat.format(message, formatArg));
            final String strictValue = (String)classNames.get(className);
            // The original string is kept in the item unchanged. installPackages reads it again
            // later.
            final boolean isStrict = new Boolean(strictValue).booleanValue();
            PackageInterface pkg = null;
            try {
                pkg = instantiatePackage(loader, className, isStrict);
            } catch (InstallError e) {
                // Only when getAction() returns 2 is a strict failure turned into an unknown
                // class. Any other action rethrows it wrapped.
                if (settings.getAction() != 2) {
                    throw new InstallError(e);
                }
            }
            // pkg is also null after a non-strict failure, because instantiatePackage then returns
            // null.
            if (pkg == null) {
                unknownClasses.append(CLASS_CHAR).append(className);
            }
            else {
                final Map item = new HashMap(1);
                item.put(pkg, strictValue);
                // Packages whose nicknames differ only by case share one key. HashMap order
                // decides which one is kept.
                packages.put(pkg.nickname().toLowerCase(), item);
            }
        }
        return packages;
    }

    /**
     * возвращает экземпляр класса, имя которого задано *<code>className</code>.
     *
     * @param loader  загрузчик класса
     * @param className  класс
     * @param isStrict  при возникновении исключений,
     *                  ругаться или тихо ретурн
     * @return  экземпляр класса
     *
     * @throws InstallError  если класс не загружен или не создан
     *                       и <code>isStrict</code> задан
     */
    private PackageInterface instantiatePackage(ClassLoader loader,
                                                String className,
                                                boolean isStrict) {
        boolean errorIsVersionError = false;
        PackageInterface pkg = null;
        Throwable th = null;
        Class cls = null;
        try {
            // Загружаем данный пакет
            cls = Class.forName(className, false, loader);
            // Инициализируем пакет
            if (cls != null) {
                // A class that does not implement PackageInterface throws ClassCastException here.
                // Since cls is already set, it is reported as an init error. Exceptions thrown by
                // the constructor that are not caught below propagate to the caller.
                pkg = (PackageInterface)cls.newInstance();
            }
        }
        catch (final NoClassDefFoundError e) {
            th = e;
        }
        catch (final ClassNotFoundException e) {
            th = e;
        }
        catch (final InstantiationException e) {
            th = e;
        }
        catch (final IllegalAccessException e) {
            th = e;
        }
        catch (final ClassCastException e) {
            th = e;
        }
        catch (final UnsupportedClassVersionError e) {
            // This is raised while loading the class, so cls stays null and the "not found" branch
            // uses the version message.
            errorIsVersionError = true;
            th = e;
        }
        if (th != null) {
            // The name is left out when isVerboseWriter() is true, because loadPackages has just
            // printed it there. Otherwise a leading space separates it from the message text.
            final String[] formatArg = {
                    settings.isVerboseWriter() ? "" : " " + className }; //$NON-NLS-1$ //$NON-NLS-2$
            final String notFoundMsg =
                    MessageFormat.format(errorIsVersionError
                                         ? resource.getString("not.support.version") //$NON-NLS-1$
                                         : resource.getString("package.not.found"), //$NON-NLS-1$
                                         formatArg);
            final String initErrMsg =
                    MessageFormat.format(resource.getString("package.init.err"), //$NON-NLS-1$
                                         formatArg);
            // cls tells the two cases apart. null means loading failed; non-null means creating
            // the instance failed.
            if (isStrict) {
                // Graceful degradation отсутствует
                if (cls == null) {
                    throw new InstallError(notFoundMsg, th);
                } else {
                    throw new InstallError(initErrMsg, th);
                }
            }
            // Only instantiation failures get a stack trace.
            if (cls == null) {
                settings.getErrorWriter().println(notFoundMsg);
            } else {
                settings.getErrorWriter().println(initErrMsg);
                th.printStackTrace(settings.getErrorWriter());
            }
        }
        return pkg;
    }

    /**
     * Считывает ранее установленные пакеты,
     * названия классов которых разделены символом *<code>CLASS_CHAR</code>*.
     *
     * @return  список названий классов, каждый из которых соответствует
     *          предыдущему установленному пакету
     */
    private static Map readSavedPackages() {
        // A missing key gives an empty string and so an empty map.
        final String packageList =
                InstallAccess.getPreference("AbstractInstaller_class_Uninstall", ""); //$NON-NLS-1$ //$NON-NLS-2$
        final Map packages = new HashMap(0);
        final int length = packageList.length();
        int end;
        // "a.A,b.B" becomes {a.A=true, b.B=true}. A leading or doubled separator produces an empty
        // name.
        for (int start = 0; start < length; start = end + 1) {
            // Ищем разделитель
            end = packageList.indexOf(CLASS_CHAR, start);
            if (end < 0) {
                end = length;
            }
            final String className =
                    packageList.substring(start,
                                          end);
            packages.put(className, String.valueOf(true));
        }
        return packages;
    }

    /**
     * Сохраняет список названий классов через разделитель *<code>CLASS_CHAR</code>*.
     * Список передается методом.
     *
     * @param packageClasses  список названий классов через разделитель
     */
    private static void saveUninstallList(final String packageClasses)
            throws BackingStoreException {
        // The argument must not start with CLASS_CHAR, or readSavedPackages would read an empty
        // class name.
        InstallAccess.putPreference("AbstractInstaller_class_Uninstall", packageClasses); //$NON-NLS-1$
    }

    /**
     * {@link InstallAccess#removePreference(String)}
     */
    public static void removeInstalledPackages()
            throws BackingStoreException {
        InstallAccess.removePreference("AbstractInstaller_class_Uninstall"); //$NON-NLS-1$
    }

    /**
     * удаляет списки SelfTest из Preferences.
     * 
     * @throws BackingStoreException
     */
    protected static void cleanSelfTests()
            throws BackingStoreException {
        InstallAccess.removeKey(InstallAccess.getPreferenceNode("ru/ZalteVio/JCP/tools", false), //$NON-NLS-1$
                                "SelfTester_jar_names"); //$NON-NLS-1$
    }

    /**
     * возвращает названия пакетов, отсортированные по зависимостям.
     *
     * @param knownPackages  список пар для определения порядка
     *
     * @return  список ключей (!) Map *<code>knownPackages*,
     *          отсортированных с учетом зависимостей
     */
    protected static Vector sortByDependencies(final Map knownPackages) {
        int i;
        // Набор данных для определения порядка установки.
        final Vector dependencies = new Vector(knownPackages.keySet());
        // Метод "пузырька".
        for (i = 0; i < dependencies.size() - 1; ++i) {
            for (int j = dependencies.size() - 1; j > i; --j) {
                final String before = (String)dependencies.get(j - 1);
                Map item = (Map)knownPackages.get(before);
                final PackageInterface pkg1 =
                        (PackageInterface)item.keySet().iterator().next();
                final String after = (String)dependencies.get(j);
                item = (Map)knownPackages.get(after);
                final PackageInterface pkg2 =
                        (PackageInterface)item.keySet().iterator().next();
                // The nickname goes into the regex unescaped, so metacharacters in it change the
                // match. \b stops "JCP" from matching inside "JCPxml". The match is
                // case-sensitive, unlike the map keys. A swap moves a package behind the one it
                // names: if A depends on B, [A, B] becomes [B, A].
                if (pkg1.depends().matches(".*\\b" + pkg2.nickname() + "\\b.*")) { //$NON-NLS-1$ //$NON-NLS-2$
                    // Переставляем ключи.
                    dependencies.set(j - 1, after);
                    dependencies.set(j, before);
                }
            }
        }
        return dependencies;
    }

    /**
     * Возвращает имена классов ранее установленных пакетов,
     * которые не удалось загрузить.
     *
     * @return
     *         список имен классов через разделитель, без ведущего разделителя
     */
    protected String getInstalledNames() {
        // Each stored name has a leading separator. ",x.X,y.Y" becomes "x.X,y.Y".
        String installedNames = previousPackageNames.toString();
        if (installedNames.length() > 0) {
            // убираем ведущий
            installedNames = previousPackageNames.substring(1);
        }
        return installedNames;
    }

    /**
     * возвращает ссылку на набор пар
     *     {@link PackageInterface},
     *     {@link String#valueOf(boolean)},
     * храняющий информация о ранее установленных пакетах.
     * <p>
     * Ключ - строка, возвращаемая методом
     * {@link PackageInterface#nickname()},
     * преобразованная в нижний регистр.
     *
     * @return Map
     */
    protected Map getInstalledPackages() {
        // This is null before loadInstalledPackages(). uninstallPackages removes entries from this
        // same map.
        return installedPackages;
    }

}
