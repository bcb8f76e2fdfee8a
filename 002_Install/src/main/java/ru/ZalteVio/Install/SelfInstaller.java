/*
 * Describes the installer jar itself as an installable package and provides a command-line entry
 * point. As a PackageInterface it has no options or dependencies. install and uninstall copy or
 * remove JCPinst.jar using the settings captured in parseArgs, so parseArgs must run first. main
 * finds the jar holding ShellInstaller and passes it to ShellInstaller with a package map naming
 * only this class.
 */
package ru.ZalteVio.Install;

import java.net.URL;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.PrivilegedAction;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

public class SelfInstaller implements PackageInterface {
   public static final String SELF_JAR = "JCPinst.jar";
   private GeneralSettingsInterface settings = null;
   public static final String[] ALL_JARS = new String[]{SELF_JAR};
   public static final String ALL_INSTALL_CLASS;
   public static final String PACKAGE_NICKNAME = "Installer";
   /**
    * Maps this class's fully qualified name to "true"; the static initializer fills it.
    */
   public static final Map ALL_INSTALL = new HashMap(1);

   public SelfInstaller() {
   }

   public String nickname() {
      return PACKAGE_NICKNAME;
   }

   public void parseArgs(String[] args, String[] options, BitSet used, GeneralSettingsInterface settings) {
      this.settings = settings;
   }

   public void install() throws Exception {
      FileTools.copyFile(SELF_JAR, this.settings);
   }

   public void uninstall() throws Exception {
      FileTools.removeFile(SELF_JAR, this.settings);
   }

   public String[] options() {
      return new String[0];
   }

   public String[] optionsAnnotation() {
      return new String[0];
   }

   public String depends() {
      return "";
   }

   public static void main(String[] args) {
      URL location = (URL)AccessController.doPrivileged(new PrivilegedAction() {
         public final Object run() {
            // Runs privileged so the code-source lookup works under a security manager; a null
            // code source yields a null location.
            CodeSource codeSource = ShellInstaller.class.getProtectionDomain().getCodeSource();
            if (codeSource != null) {
               return codeSource.getLocation();
            } else {
               return null;
            }
         }
      });
      // makeActionNoEx has already printed any failure; exit status 1 reports it to the calling
      // shell.
      if (!ShellInstaller.makeActionNoEx(location, ALL_INSTALL, ALL_JARS, args)) {
         System.exit(1);
      }

   }

   static {
      ALL_INSTALL_CLASS = SelfInstaller.class.getName();
      ALL_INSTALL.put(ALL_INSTALL_CLASS, "true");
   }
}
