/*
 * Command-line driver for installing, uninstalling, listing and describing packages. makeAction
 * turns the location of the running jar into its directory, resolves the jar names against it and
 * parses the arguments into InstallerOptions. It then builds an installer whose runAction
 * dispatches on the chosen action. Package maps built here are keyed by lowercase nickname, each
 * value a single-entry map whose key is the PackageInterface. The string overloads and
 * makeActionNoEx let callers pass a comma-separated list or avoid exceptions while following the
 * same path.
 */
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

public final class ShellInstaller extends AbstractInstaller {
   public static final char PACKAGE_CHAR = ',';
   public static final String SILENT_INSTALL = "-install";

   private ShellInstaller(Map packages, URL[] jarUrls, InstallerOptions options) throws BackingStoreException {
      super(packages, jarUrls, options);
   }

   /**
    * Prints the installed packages on the process writer and reports any names from
    * getUnknownNames on the error writer.
    */
   private void printInstalledPackages() {
      PrintWriter writer = this.settings.getProcessWriter();
      writer.println();
      writer.println(resource.getString("verbose.installedClasses"));
      this.printPackageNames(this.getInstalledPackages(), writer);
      String unknown;
      if ((unknown = this.getUnknownNames()).length() > 0) {
         this.settings.getErrorWriter().println(MessageFormat.format(resource.getString("err.unknownPackages"), new String[]{unknown}));
      }

   }

   /**
    * Prints one row per option: three spaces, a dash and the name, padded to 25 characters, then "
    * - " and the annotation. For -install that is 11 characters plus 14 spaces. annotations needs
    * at least as many entries as names.
    */
   private void printOptionTable(String[] names, String[] annotations) {
      StringBuffer buffer = new StringBuffer(100);
      PrintWriter writer = this.settings.getProcessWriter();

      for(int i = 0; i < names.length; ++i) {
         buffer.append("   -");
         buffer.append(names[i]);

         for(int length = buffer.length(); length < 25; ++length) {
            buffer.append(' ');
         }

         buffer.append(" - ");
         if (buffer.length() > 25) {
            buffer.append(annotations[i]);
            writer.println(buffer.toString());
         } else {
            writer.println(buffer);
            buffer.delete(0, buffer.length());
            buffer.append("  ");
            buffer.append(annotations[i]);
            writer.println(buffer.toString());
         }

         buffer.delete(0, buffer.length());
      }

   }

   private void printHelp() {
      String header = resource.getString("help.header");
      PrintWriter writer = this.settings.getProcessWriter();
      writer.println(header);
      writer.println(resource.getString("help.uasge"));
      writer.println(resource.getString("help.globals"));
      this.printOptionTable(InstallerOptions.getOptionNames(), InstallerOptions.getOptionAnnotations());
      writer.println(resource.getString("help.commands"));
      this.printOptionTable(InstallerOptions.getActionNames(), InstallerOptions.getActionAnnotations());
      // Each installed entry is a map whose first key is the PackageInterface. Packages without
      // options get a plain heading and no table.
      Iterator packages = this.getInstalledPackages().values().iterator();

      while(packages.hasNext()) {
         Map entry = (Map)packages.next();
         PackageInterface pkg = (PackageInterface)entry.keySet().iterator().next();
         String[] options = pkg.options();
         String[] annotations = pkg.optionsAnnotation();
         String[] nickname = new String[]{pkg.nickname()};
         if (options != null && options.length != 0) {
            writer.println(MessageFormat.format(resource.getString("help.packageOptions"), nickname));
         } else {
            writer.println(MessageFormat.format(resource.getString("help.package"), nickname));
         }

         if (options != null && options.length != 0) {
            this.printOptionTable(options, annotations);
         }
      }

   }

   /**
    * If the URL's path is not a directory, as for a jar file, its parent directory is used with
    * the same protocol, host and port; a path ending in /x/JCPinst.jar becomes /x, with '/' on
    * every platform.
    */
   private static URL toDirectoryUrl(URL url) throws MalformedURLException {
      String path = url.getFile();
      File file;
      if ((file = new File(path)).isDirectory()) {
         return url;
      } else {
         String parent = file.getParent().replace(File.separatorChar, '/');
         String protocol = url.getProtocol();
         int port = url.getPort();
         String host = url.getHost();
         return new URL(protocol, host, port, parent);
      }
   }

   /**
    * Each jar name is merged with the base directory URL, keeping the order of jars.
    */
   private static URL[] resolveJarUrls(URL base, String[] jars) throws IOException {
      URL[] urls = new URL[jars.length];

      for(int i = 0; i < jars.length; ++i) {
         urls[i] = FileTools.mergeURL(base, jars[i]);
      }

      return urls;
   }

   /**
    * Catches every Throwable, errors included, prints its stack trace and returns false, so
    * callers need no exception handling.
    */
   public static boolean makeActionNoEx(URL url, Map packages, String[] jars, String[] args) {
      boolean success = true;

      try {
         makeAction(url, packages, jars, args);
      } catch (Throwable e) {
         e.printStackTrace();
         success = false;
      }

      return success;
   }

   /**
    * Splits the list at commas into a map from each name to "true"; a,b gives {a=true, b=true},
    * and String.split drops trailing empty names.
    */
   public static boolean makeActionNoEx(URL url, String packageList, String[] jars, String[] args) {
      HashMap packages = new HashMap(1);
      String[] names = packageList.split(",");

      for(int i = 0; i < names.length; ++i) {
         packages.put(names[i], "true");
      }

      return makeActionNoEx(url, packages, jars, args);
   }

   public static void makeAction(URL url, Map packages, String[] jars, String[] args) throws ArgumentException, BackingStoreException, IOException {
      InstallerOptions options = null;

      try {
         // The order matters: the options need the directory, and the installer needs both the
         // options and the jar URLs.
         URL directory = toDirectoryUrl(url);
         URL[] jarUrls = resolveJarUrls(directory, jars);
         options = new InstallerOptions(directory, args);
         ShellInstaller installer = new ShellInstaller(packages, jarUrls, options);
         installer.runAction();
      } catch (BackingStoreException e) {
         // A BackingStoreException is reported on the error writer and rethrown, like other
         // exceptions.
         options.getErrorWriter().println(MessageFormat.format(resource.getString("pref.er"), new String[]{e.toString()}));
         throw e;
      } finally {
         // Flushes the option writers whether or not the action failed, provided the options were
         // built.
         if (options != null) {
            options.flushWriters();
         }

      }

   }

   public static void makeAction(URL url, String packageList, String[] jars, String[] args) throws ArgumentException, BackingStoreException, IOException {
      HashMap packages = new HashMap(1);
      String[] names = packageList.split(",");

      for(int i = 0; i < names.length; ++i) {
         packages.put(names[i], "true");
      }

      makeAction(url, packages, jars, args);
   }

   private void runAction() throws ArgumentException, BackingStoreException {
      InstallerOptions options = (InstallerOptions)this.settings;
      int action;
      // Action 4 lists the installed packages, and only when isVerboseWriter is false; action 3
      // prints help. Both need only the installed packages.
      if ((action = this.settings.getAction()) == 4) {
         this.loadInstalledPackages();
         if (!this.settings.isVerboseWriter()) {
            this.printInstalledPackages();
         }

      } else if (action == 3) {
         this.loadInstalledPackages();
         this.printHelp();
      } else {
         // Other actions turn the argument into packages, apply package options to them and order
         // them by dependencies, then install for action 1 or uninstall for action 2.
         String packageNames = options.getActionArgument();
         this.loadKnownPackages();
         this.loadInstalledPackages();
         Map packages = this.selectPackages(packageNames);
         this.settings.getVerboseWriter().println(resource.getString("verbose.actionClasses"));
         this.printPackageNames(packages, this.settings.getVerboseWriter());
         this.settings.getVerboseWriter().println(resource.getString("verbose.action.start"));
         options.applyPackageOptions(packages);
         Vector order = this.sortByDependencies(packages);
         if (action == 1) {
            this.installPackages(packages, order);
         } else if (action == 2) {
            this.uninstallPackages(packages, order);
         }
      }
   }

   /**
    * A missing package argument selects a copy of every known package; a full install selects the
    * installed packages; otherwise the named packages are looked up.
    */
   private Map selectPackages(String packageNames) throws ArgumentException {
      Map packages;
      if (packageNames == null) {
         packages = new HashMap(this.knownPackages);
      } else if (this.settings.isFullInstall()) {
         packages = this.getInstalledPackages();
      } else {
         packages = this.findPackages(packageNames);
      }

      return packages;
   }

   /**
    * Looks up each comma-separated name case-insensitively among the known packages and throws
    * InvalidValueException at the first unknown one. Results are keyed by lowercase nickname, so
    * naming a package twice yields one entry.
    */
   private Map findPackages(String packageNames) throws ArgumentException {
      HashMap selected = new HashMap(this.knownPackages.size());
      int separator;

      for(int start = 0; start >= 0; start = separator) {
         // separator holds the comma's index, or -1 for the last name, which also ends the loop;
         // for a,b the names are a and then b.
         int end = separator = packageNames.indexOf(PACKAGE_CHAR, start);
         if (separator < 0) {
            end = packageNames.length();
         }

         String name = packageNames.substring(start, end);
         PackageInterface pkg = null;
         Map entry;
         if ((entry = (Map)this.knownPackages.get(name.toLowerCase())) != null) {
            pkg = (PackageInterface)entry.keySet().iterator().next();
         }

         if (pkg == null) {
            throw new InvalidValueException("install", name);
         }

         HashMap single = new HashMap(1);
         single.put(pkg, "true");
         selected.put(pkg.nickname().toLowerCase(), single);
         // Steps past the comma so the next name starts after it.
         if (separator >= 0) {
            ++separator;
         }
      }

      return selected;
   }
}
