/*
 * Loads installer package classes by name through a URL class loader, installs or uninstalls them
 * in dependency order, and keeps in Preferences a comma-separated list of the class names that are
 * currently installed. loadKnownPackages() loads the requested classes and loadInstalledPackages()
 * loads the stored list. Each runs only once and builds a map from lowercase nickname to a
 * one-entry map of package instance to its required-flag string. sortByDependencies() gives the
 * order that installPackages() walks forward and uninstallPackages() walks backward. Both of those
 * read the installed map, so loadInstalledPackages() must run first. Stored names whose classes
 * can't be loaded collect in unknownNames and are written back with the list.
 */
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

/** Общие вспомогательные методы установщиков. */
public class AbstractInstaller {
   /** Разделитель между именами классов в списке, сохраняемом в Preferences */
   public static final char CLASS_CHAR=',';
   /** Набор сообщений для вывода пользователю */
   public static final ResourceBundle resource =
   ResourceBundle.getBundle("ru.ZalteVio.Install.resources.installer",
                            Locale.getDefault());
   // Основные настройки скрипта
   protected final GeneralSettingsInterface settings;
   /** Загрузчик классов-установщиков.
    *  Масив urls задаёт пути, по которым ищутся классы.
    *  Родителем является загрузчик класса ShellInstaller */
   private URLClassLoader classLoader;
   /**
    * Requested package classes: each class name maps to a required flag kept as a String.
    * loadPackages parses it with Boolean, so only "true" in any letter case counts as required.
    * The constructor copies the caller's map into its own HashMap.
    */
   private Map packageMap;
   /** Список найденных классов-установщиков.
    *  Формируется функцией loadKnownPackages().
    *  Ключом является nickname установщика в нижнем регистре. */
   protected Map knownPackages=null;
   /** Список классов, установленных в данный момент.
    *  Формируется функцией loadInstalledPackages().
    *  Ключом является nickname установщика в нижнем регистре. */
   private Map installedPackages=null;
   /** Список имён классов, которые не удалось найти.
    *  Заполняется при загрузке списка из readUninstallList().
    *  Имена классов разделяются AbstractInstaller.CLASS_CHAR */
   private final StringBuffer unknownNames=new StringBuffer(0);
   /** Конструктор */
   public AbstractInstaller(Map packageMap, // Карта пакет->необходимость
                     URL[] urls,            // массив путей к классам-устан.
                     GeneralSettingsInterface settings)
   throws BackingStoreException {
      PreferenceStore.resetInstallAccess();
      this.settings=settings;
      // ClassLoader with ShellInstaller Class ClassLoader as base
      classLoader=new URLClassLoader(urls, ShellInstaller.class.getClassLoader());
      this.packageMap=new HashMap(packageMap);
   }
   /**
    * Runs only while knownPackages is null, so at most once. Names that fail to load go into a
    * local buffer that shadows the field, so they are printed here but never reach the saved
    * uninstall list.
    */
   protected final void loadKnownPackages() {
      if (knownPackages==null) {
         StringBuffer unknownNames=new StringBuffer("");
         settings.getVerboseWriter().println(
                                          resource.getString("verbose.knownClasses.start"));
         knownPackages=loadPackages(classLoader, packageMap, unknownNames);
         if (unknownNames.length() > 0) {
            settings.getVerboseWriter().println(
                  resource.getString("verbose.unknownClasses"));
            printUnknownClasses(unknownNames.toString());
         }
         if (knownPackages.size() > 0) {
            settings.getVerboseWriter().println(
                  resource.getString("verbose.knownClasses"));
            printPackageNames(knownPackages, settings.getVerboseWriter());
         }
      }
   }
   protected final void loadInstalledPackages() {
      if (installedPackages==null) {
         // Every stored name is marked "true", so each one counts as required. A stored class that
         // fails to load therefore raises InstallError unless getAction() is 2. In that case its
         // name goes into the unknownNames field, and installPackages and uninstallPackages later
         // write that field back into the list.
         Map uninstallPackages=readUninstallList();
         settings.getVerboseWriter().println(
                  resource.getString("verbose.installedClasses.start"));
         installedPackages=loadPackages(classLoader,
                                        uninstallPackages,
                                        unknownNames);

         if (installedPackages.size() > 0) {
            settings.getVerboseWriter().println(
                     resource.getString("verbose.installedClasses"));
            printPackageNames(installedPackages, settings.getVerboseWriter());
         }
      }
   }
   /** Вывод списка классов, которые не удалось загрузить.
    *  Метод следит за тем, чтобы для каждого класса генерировалось одно
    *  сообщение */
   private void printUnknownClasses(String unknownNames) {
      int length=unknownNames.length();
      String name;
      // Each name sits between CLASS_CHAR separators and empty pieces are skipped, so the leading
      // separator the buffers carry prints nothing. For example, ",a.B,c.D" gives an empty piece
      // at 0, then "a.B" from 1 to 4, then "c.D" from 5 to 9.
      for (int pos=0, next_pos=0; pos < length; pos=next_pos+1) {
         next_pos=unknownNames.indexOf(AbstractInstaller.CLASS_CHAR, pos);
         if (next_pos < 0)
            next_pos=length;
         if ((name=unknownNames.substring(pos, next_pos)).length() > 0)
            settings.getVerboseWriter().println(name);
      }
   }
   /** Получение ключа для поиска списка установленных установщиков */
   public static String getKeyUninstall() {
      // The Preferences key under which the comma-separated list of installed class names is read,
      // saved and removed.
      return "AbstractInstaller_class_Uninstall";
   }
   /** Распечатка списков установщиков */
   protected static void printPackageNames(Map packageMap, PrintWriter out) {
      for (Iterator packages=packageMap.values().iterator();
                                                   packages.hasNext(); ) {
         // Every value is a one-entry map whose only key is the package instance, so the first key
         // is the package.
         out.println(((PackageInterface)((Map)packages.next())
            .keySet().iterator().next()).nickname());
      }
      out.println();
   }
   /** Метод, выполняющий удаление пакетов */
   protected final void uninstallPackages(Map knownPackages,
                                          Vector uninstallOrder)
   throws BackingStoreException {
      PreferenceStore.resetInstallAccess();
      boolean err=false;
      StringBuffer unknownClasses=new StringBuffer(unknownNames.toString());
      // Walks uninstallOrder from its end, which is the reverse of install order. In the order
      // sortByDependencies gives, dependents come later, so they are removed before what they
      // depend on. uninstallOrder must hold at least knownPackages.size() keys, and each key must
      // be present in knownPackages.
      for (int i=knownPackages.size()-1; i >= 0; --i) {
         String key=(String)uninstallOrder.get(i);
         PackageInterface pack=(PackageInterface)((Map)knownPackages.get(key)).
                                             keySet().iterator().next();
         String[] arg=new String[]{pack.nickname()};
         // With force, the package is uninstalled even when the stored list does not name it. A
         // package that uninstalls successfully is dropped from installedPackages; a failed one
         // stays there and so remains in the list saved below.
         if (settings.isForce() || installedPackages.containsKey(key)) {
            try {
               pack.uninstall();
               settings.getProcessWriter().println(
                                          MessageFormat.format(resource.getString("process.uninstallSuccess"),
                                                               arg));
               installedPackages.remove(key);
            } catch (Throwable e) {
               err=true;
               settings.getErrorWriter().println(MessageFormat.
                                                 format(resource.getString("err.removePackage"),
                                                        arg));
               e.printStackTrace(settings.getErrorWriter());
            }
         } else {
            settings.getProcessWriter().println(MessageFormat.
                                                format(resource.getString("process.skipUninstall"), arg));
         }
      }
      // Если не установлен ни один пакет - нет смысла запоминать
      // все классы
      appendClassNames(installedPackages, unknownClasses);
      // Cleanup runs when no name remains (no unknown names and no package still installed), or in
      // full-install mode even if some remain. Otherwise the remaining names are saved as the new
      // list.
      if (unknownClasses.length() == 0 || settings.isFullInstall()) {
         removeInstalledPackages();
         settings.getVerboseWriter().println(
                                          resource.getString("installed.clean"));
         removeSelfTesterJars();
         settings.getVerboseWriter().println(
                                          resource.getString("selftests.clean"));
         try {
            // An IOException is reported on the error writer; cleanup goes on.
            SecurityProperties.cleanSecurity(new String[]{"ZalteVio", "GostX509"});
            settings.getVerboseWriter().println(
               resource.getString("security.clean"));
         } catch (IOException e) {
            settings.getErrorWriter().println(MessageFormat.format(resource.getString(
               "err.security.clean"), new String[]{e.toString()}));
         }
         if (settings.isRemoveSettings()) {
            PreferenceStore.pruneStaleSettings();
            PreferenceStore.clearUserSettings();
            settings.getVerboseWriter().println(resource.getString(
               "preferences.clean"));
         }
      } else {
         // Drops the separator that appendClassNames and unknownNames put before every name; the
         // buffer is non-empty on this branch.
         saveUninstallList(unknownClasses.substring(1));
      }
      // Thrown only after the list above has been saved or removed, so a failure does not skip
      // that bookkeeping.
      if (err) {
         throw new InstallError(resource.getString("uninstall.err"));
      }
      settings.getProcessWriter().println(resource.getString("uninstall.ok"));
      if (settings.getSkipedFiles().size() > 0) {
         settings.getProcessWriter().println(resource.getString(
            "uninstall.files"));
         for (Iterator iterator=settings.getSkipedFiles().iterator();
                                                iterator.hasNext(); ) {
            settings.getProcessWriter().println(iterator.next());
         }
      }
   }
   /**
    * Puts CLASS_CHAR before every name, so a non-empty result starts with a separator, which
    * callers cut off with substring(1). The name stored is the instance's runtime class name.
    */
   private static void appendClassNames(Map packageMap,
                                        StringBuffer classNames) {
      for (Iterator packages=packageMap.values().iterator(); packages.hasNext();
                           ) {
         Object p=((Map)packages.next()).keySet().iterator().next();
         classNames.append(CLASS_CHAR);
         classNames.append(p.getClass().getName());
      }
   }
   protected final void installPackages(Map knownPackages,
                                        Vector installOrder)
   throws BackingStoreException {
      PreferenceStore.resetInstallAccess();
      boolean err=false;
      // Строка со списком тех классов, которые не удалось выполнить
      // и новых установленных системой
      StringBuffer installed=new StringBuffer("");
      // Goes forward through installOrder so that dependencies install first. A failing optional
      // package is reported and the loop moves on; a failing required package stops the loop, and
      // the packages after it are not attempted.
      for (int i=0; i < installOrder.size(); ++i) {
         // Выполняем установку
         Throwable e=null;
         String key=(String)installOrder.get(i);
         Map p=(Map)knownPackages.get(key);
         PackageInterface pack=(PackageInterface)p.
                                 keySet().iterator().next();
         // The value of the one-entry map is the required-flag string; new Boolean gives true only
         // for "true", ignoring letter case.
         boolean required=new Boolean((String)p.values().iterator().
                                      next()).booleanValue();
         String[] arg=new String[]{pack.nickname()};
         try {
            // Without force, a package already in the stored list is skipped and not added to
            // installed here; it is kept through installedPackages below.
            if (settings.isForce() || !installedPackages.containsKey(key)) {
               pack.install();
               installed.append(CLASS_CHAR);
               installed.append(pack.getClass().getName());
               settings.getProcessWriter().println(MessageFormat.
                                                   format(resource.getString("process.installSuccess"),
                                                          arg));
            } else {
               settings.getProcessWriter().println(MessageFormat.
                                                   format(resource.getString("process.skipInstall"),
                                                          arg));
            }
         } catch (Throwable t) {
            e=t;
            String err2_message=required ? resource.getString(
               "err.installPackage") : resource.getString(
                  "err.installPackage.f");
            settings.getErrorWriter().println(MessageFormat.
                                            format(err2_message, arg));
            t.printStackTrace(settings.getErrorWriter());
         }
         if (e != null && required) {
            err=true;
            break;
         }
      }
      // The saved list joins the newly installed classes, the stored names that could not be
      // loaded and all previously installed packages. For example, ",a.X" + ",old.Y" + ",b.Z" is
      // saved as "a.X,old.Y,b.Z". With force, a reinstalled package appears twice;
      // readUninstallList collapses such repeats because the names become map keys.
      installed.append(unknownNames.toString());
      appendClassNames(installedPackages, installed);
      // Saved before a required failure is thrown, so packages installed before that failure stay
      // recorded. An empty buffer is stored as an empty string.
      saveUninstallList(installed.length() > 0 ? installed.substring(1) : "");
      if (err) {
         throw new InstallError(resource.getString("install.err"));
      }
      settings.getProcessWriter().println(resource.getString("install.ok"));
   }
   private Map loadPackages(ClassLoader loader,
                            Map packages,
                            StringBuffer unknownNames) {
      Map result=new HashMap(0);
      for (Iterator classes=packages.keySet().iterator(); classes.hasNext();
                                 ) {
         String name=(String)classes.next();
         settings.getVerboseWriter().println(MessageFormat.
                                             format(resource.getString("verbose.loading.package"),
                                                    new String[]{name}));
         String requiredValue=(String)packages.get(name);
         boolean required=new Boolean(requiredValue).booleanValue();
         PackageInterface installer=null;
         try {
            // loadPackage throws InstallError only for a required class. When getAction() is 2
            // that error is swallowed and the class is recorded as unknown, just like a failed
            // optional one.
            installer=loadPackage(loader, name, required);
         } catch (InstallError e) {
            if (settings.getAction() != 2) {
               throw new InstallError(e);
            }
         }
         if (installer == null) {
            unknownNames.append(AbstractInstaller.CLASS_CHAR);
            unknownNames.append(name);
         } else {
            Map item=new HashMap(1);
            item.put(installer, requiredValue);
            // Keyed by lowercase nickname, so a later class with the same nickname replaces the
            // earlier one. The value keeps the original required string, not the parsed boolean.
            result.put(installer.nickname().toLowerCase(), item);
         }
      }
      return result;
   }
   private PackageInterface loadPackage(ClassLoader loader,
                                        String name,
                                        boolean required) {
      PackageInterface result=null;
      Throwable e=null;
      Class c=null;
      try {
         // initialize is false, so the class's static initializer first runs inside newInstance().
         // The instance comes from the no-argument constructor and must implement
         // PackageInterface, or the cast fails.
         if ((c=Class.forName(name, false, loader)) != null) {
            result=(PackageInterface)c.newInstance();
         }
      } catch (ClassNotFoundException cex) {
         e=cex;
      } catch (InstantiationException iex) {
         e=iex;
      } catch (IllegalAccessException aex) {
         e=aex;
      } catch (ClassCastException cex) {
         e=cex;
      } catch (NoClassDefFoundError ncd) {
         e=ncd;
      }
      // c stays null only when the lookup itself failed, which selects the not-found message.
      // Otherwise the class was found but could not be created or cast. The class name is added to
      // the message only when isVerboseWriter() is false. Required failures throw InstallError;
      // optional ones are logged and null is returned.
      if (e != null) {
         String notFound=MessageFormat.format(resource.getString(
            "package.not.found"), new String[]{settings.isVerboseWriter() ? "" :
                                                  (" " + name)});
         String initErr=MessageFormat.format(resource.getString(
            "package.init.err"), new String[]{settings.isVerboseWriter() ? "" :
                                                 (" " + name)});
         if (required) {
            if (c == null) {
               throw new InstallError(notFound, e);
            } else {
               throw new InstallError(initErr, e);
            }
         } else {
            if (c == null) {
               settings.getErrorWriter().println(notFound);
            } else {
               settings.getErrorWriter().println(initErr);
               e.printStackTrace(settings.getErrorWriter());
            }
         }
      }
      return result;
   }
   
   private static Map readUninstallList() {
      String uninstallList=PreferenceStore.getSetting(getKeyUninstall(), "");
      Map result=new HashMap(0);
      // Splits the stored string on CLASS_CHAR, and a missing or empty setting gives an empty map.
      // For example, "a.B,c.D" yields the keys "a.B" and "c.D", each mapped to "true".
      for (int i=0, j=0; i < uninstallList.length(); i=j + 1) {
         j=uninstallList.indexOf(AbstractInstaller.CLASS_CHAR, i);
         if (j < 0)
            j=uninstallList.length();
         String key=uninstallList.substring(i, j);
         result.put(key, "true");
      }
      return result;
   }
   private static void saveUninstallList(String uninstallList)
   throws BackingStoreException {
      PreferenceStore.putSetting(getKeyUninstall(), uninstallList);
   }
   /** Удаление всего, что сохраняло информацию об установленных пакетах. */
   public static void removeInstalledPackages()
   throws BackingStoreException {
      PreferenceStore.removeSetting(getKeyUninstall());
   }
   protected static void removeSelfTesterJars() throws BackingStoreException {
      PreferenceStore.removeKey(PreferenceStore.nodeFor("ru/ZalteVio/JCP/tools", false),
                        "SelfTester_jar_names");
   }
   /** Упорядочивание классов согласно их зависимостям.
    *  Пакет, зависящий от другого пакета, переносится после него. */
   protected static Vector sortByDependencies(Map knownPackages) {
      // Starts from the map's key order, then makes bubble-sort passes. A pair is swapped when the
      // earlier package's depends() string contains the later package's nickname as a whole word;
      // \b marks the word boundaries and .* lets matches() find it anywhere. For example, [a, b]
      // with a.depends() = "b" becomes [b, a].
      Vector installOrder=new Vector(knownPackages.keySet());
      for (int i=0; i < installOrder.size() - 1; ++i) {
         for (int j=installOrder.size() - 1; j > i; --j) {
            String vector_elem_to_move_key=((String)installOrder.get(j - 1));
            PackageInterface vector_elem_to_move;
            vector_elem_to_move=((PackageInterface)((Map)knownPackages.
               get(vector_elem_to_move_key)).keySet().iterator().next());
            String moving_vector_elem_key=((String)installOrder.get(j));
            PackageInterface moving_vector_elem=(PackageInterface)((Map)knownPackages
               .get(moving_vector_elem_key)).keySet()
               .iterator().next();
            String pattern=".*\\b" + moving_vector_elem.nickname() + "\\b.*";
            if (vector_elem_to_move.depends().matches(pattern)) {
               installOrder.set(j - 1, moving_vector_elem_key);
               installOrder.set(j, vector_elem_to_move_key);
            }
         }
      }
      return installOrder;
   }
   /**
    * Strips the leading CLASS_CHAR, so ",x.Y,z.W" is returned as "x.Y,z.W"; an empty buffer gives
    * an empty string.
    */
   protected final String getUnknownNames() {
      String result=unknownNames.toString();
      if (result.length() > 0)
         result=unknownNames.substring(1);
      return result;
   }
   /**
    * Null until loadInstalledPackages() runs. The returned map is the live one that
    * uninstallPackages() removes entries from.
    */
   protected final Map getInstalledPackages() {
      return installedPackages;
   }
}
