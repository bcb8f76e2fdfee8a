/*
 * Entry point that installs the installer package without reading user arguments. It finds the
 * location of the jar containing this class and runs ShellInstaller.makeAction with the
 * SelfInstaller package map, its jar list and the fixed argument -install. Unlike
 * SelfInstaller.main, it lets exceptions propagate out of main instead of setting an exit status.
 */
package ru.ZalteVio.Install;

import java.io.IOException;
import java.net.URL;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.PrivilegedAction;
import java.util.prefs.BackingStoreException;

public class SilentInstall {
   private SilentInstall() {
   }

   public static void main(String[] args) throws BackingStoreException, IOException, ArgumentException {
      ShellInstaller.makeAction((URL)AccessController.doPrivileged(new PrivilegedAction() {
         public final Object run() {
            CodeSource codeSource = SilentInstall.class.getProtectionDomain().getCodeSource();
            if (codeSource != null) {
               return codeSource.getLocation();
            } else {
               return null;
            }
         }
      }), SelfInstaller.ALL_INSTALL, SelfInstaller.ALL_JARS, new String[]{ShellInstaller.SILENT_INSTALL});
   }
}
