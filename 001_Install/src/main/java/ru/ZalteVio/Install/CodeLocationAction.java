package ru.ZalteVio.Install;

import java.net.URL;
import java.security.CodeSource;
import java.security.PrivilegedAction;

/**
* Действие, возвращающее объект URL, указывающий расположение файла, содержащего
* класс ShellInstaller.
**/
final class CodeLocationAction
  implements PrivilegedAction
{
  /**
  * Поиск нужного объекта.
  * 
  * @return URL расположения класса или null.
  **/
  public Object run() {

    // Callers run this inside doPrivileged. A null CodeSource gives a null URL, which makes the
    // installer call fail and makeActionNoEx return false.
    CodeSource code = ShellInstaller.class.getProtectionDomain()
      .getCodeSource();

    URL out = null;

    if (code != null)
      out = code.getLocation();

    return out;
  }
}
