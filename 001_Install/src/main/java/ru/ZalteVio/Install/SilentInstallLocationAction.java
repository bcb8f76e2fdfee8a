/*
 * Returns the location SilentInstall's code was loaded from, as a PrivilegedAction result.
 */
package ru.ZalteVio.Install;

import java.security.CodeSource;
import java.security.PrivilegedAction;

/**
 * Получение расположения кода класса SilentInstall.
 */
final class SilentInstallLocationAction implements PrivilegedAction {

  /**
   * {@inheritDoc}
   * @return {@inheritDoc}
   */
  public Object run ( ) {
    Object res;
    CodeSource source =SilentInstall.class.getProtectionDomain()
        .getCodeSource();
    // getCodeSource may return null, so the location is only read when a code source exists.
    if ( source !=null ) {
      res =source.getLocation();
    } else {
      res =null;
    }
    return res;
  }
}
