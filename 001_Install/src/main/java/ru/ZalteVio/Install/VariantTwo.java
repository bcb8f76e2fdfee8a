package ru.ZalteVio.Install;

import java.net.URL;
import java.security.AccessController;
import java.util.HashMap;
import java.util.Map;

/**
* Установка заранее заданных пакетов. Вариант для JZalteVio.
**/
public class VariantTwo {
  public static final String JCRYPTOP_JAR = "JCryptoP.jar";

  public static final String CPSSL_JAR = "cpSSL.jar";

  /** Имя класса-установщика JCryptoP. */
  public static final String JCRYPTOP_INSTALL_CLASS
    = "ru.ZalteVio.Crypto.JCryptoPInstaller";

  /** Имя класса-установщика cpSSL. */
  public static final String CPSSL_INSTALL_CLASS
    = "ru.ZalteVio.ssl.JTLSInstall";

  // Сокращенные имена установщиков.
  /** Краткое имя модуля для установки JCryptoP*/
  public static final String JCRYPTOP_NICKNAME = "JCryptoP";
  /** Краткое имя модуля для установки cpSSL.*/
  public static final String CPSSL_NICKNAME = "cpSSL";

  // Константы для установки всех пакетов.

  /** Список классов для инсталляции. */
  public static final String ALL_INSTALL_CLASS =
    VariantOne.ALL_INSTALL_CLASS + ',' + JCRYPTOP_INSTALL_CLASS;

  /** Список jar-файлов для инсталляции. */

  public static final String ALL_JARS_STR =
    VariantOne.ALL_JARS_STR + ',' + JCRYPTOP_JAR;

  /** Массив jar-файлов для инсталляции. */
  public static final String[] ALL_JARS = ALL_JARS_STR.split(String.valueOf(','));

  /** Таблица с описанием параметров загружаемых пакетов. */
  public static final Map ALL_INSTALL = new HashMap(VariantOne.ALL_INSTALL);
  static {
    // ALL_INSTALL is a copy, so adding JCryptoP here leaves VariantOne.ALL_INSTALL unchanged.
    // cpSSL is defined but is not added to any list.
    ALL_INSTALL.put(JCRYPTOP_INSTALL_CLASS, "true");
  }

  /**
   * Вызов Platform.setEncoding() через отражение, если класс доступен.
   */
  public static void setEncoding() {
    // Reflection avoids a compile-time dependency, and a missing class or any failure in the call
    // is ignored.
    try {
      Class.forName("ru.ZalteVio.JCP.tools.Platform")
        .getMethod("setEncoding", (Class[])null)
        .invoke(null, (Object[])null);
    } catch (Throwable ignored) {
      // Ignoring exception
    }
  }

  /**
  * Основной метод главного класса.
  *
  * @param args Потенциальные параметры командной строки.
  **/
  public static void main(String[] args) {
    // This is called first, before any installer output is written.
    setEncoding();

    URL dir = (URL)AccessController.doPrivileged
      (new CodeLocationAction());

    if (!ShellInstaller.makeActionNoEx(dir, ALL_INSTALL, ALL_JARS, args))
      System.exit(1);
  }
}
