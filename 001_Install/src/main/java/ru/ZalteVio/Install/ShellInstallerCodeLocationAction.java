/*
 * Returns the location ShellInstaller was loaded from, packaged as a PrivilegedAction. It yields
 * null when its protection domain has no code source.
 */
package ru.ZalteVio.Install;

import java.security.CodeSource;
import java.security.PrivilegedAction;

final class ShellInstallerCodeLocationAction implements PrivilegedAction {
  /**
   * @see java.security.PrivilegedAction#run()
   */
  public Object run ( ) {
    Object res;
    CodeSource source =ShellInstaller.class.getProtectionDomain()
        .getCodeSource();
    if ( source !=null ) {
      res =source.getLocation();
    } else {
      res =null;
    }
    return res;
  }

}
