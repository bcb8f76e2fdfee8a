/*
 * Looks up the URL ShellInstaller was loaded from, as a PrivilegedAction whose run returns it.
 */
package ru.ZalteVio.Install;

import java.net.URL;
import java.security.CodeSource;
import java.security.PrivilegedAction;
import java.security.ProtectionDomain;

final class CodeSourceLocator implements PrivilegedAction
{ CodeSourceLocator()
  {
  }

  public Object run()
  { ProtectionDomain pDomain  = ShellInstaller.class.getProtectionDomain();
    CodeSource       cSource  = pDomain.getCodeSource();
    // A protection domain may lack a code source, so run returns null instead of throwing.
    URL              srcUrl   = cSource != null ? cSource.getLocation() : null;
    return srcUrl;
  }
}
