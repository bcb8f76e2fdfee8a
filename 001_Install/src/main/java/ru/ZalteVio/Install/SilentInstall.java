/*
 * Runs an unattended install: it gets the installer location as a URL through a privileged action,
 * then passes SelfInstaller's installer table and jar list to ShellInstaller.makeAction.
 */
package ru.ZalteVio.Install;

import java.io.IOException;
import java.net.URL;
import java.security.AccessController;
import java.util.prefs.BackingStoreException;

/**
* Утилита для "тихой" установки.
**/
public class SilentInstall {

  private SilentInstall() {}

  public static void main(String[] args)
    throws BackingStoreException, IOException, ArgumentException {
    URL dir = (URL)AccessController.doPrivileged
      (new SilentInstallLocationAction());

    // The only option is "-install". Any exception from makeAction leaves main uncaught.
    ShellInstaller.makeAction(dir, SelfInstaller.ALL_INSTALL,
      SelfInstaller.ALL_JARS, new String[] {ShellInstaller.SILENT_INSTALL});
  }
}
