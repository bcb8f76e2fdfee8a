/*
 * Holds the jar names, installer class names and short names of a fixed package set, and joins
 * some of them into the comma-separated class and jar lists and the class-to-flag table used by
 * main. main gets the code location as a URL through a privileged action and hands it, with the
 * table, the jar array and its own arguments, to ShellInstaller.makeActionNoEx. When that call
 * returns false, the JVM exits with status 1.
 */
package ru.ZalteVio.Install;

import java.net.URL;
import java.security.AccessController;
import java.util.HashMap;
import java.util.Map;

/**
* Установка заранее заданных пакетов.
**/
public class VariantOne {
  // Имена jar-файлов.

  public static final String JCP_JAR = "JCP.jar";

  /**
   * ASN_JAR, ASN1RT_JAR and FORMS_RT_JAR all go into ALL_JARS_STR, so that list has ten jars while
   * ALL_INSTALL_CLASS has eight installer classes.
   */
  public static final String ASN_JAR = "ASN1P.jar";

  public static final String ASN1RT_JAR = "asn1rt.jar";

  public static final String FORMS_RT_JAR = "forms_rt.jar";

  public static final String REQUEST_JAR = "JCPRequest.jar";

  public static final String OCF_JAR = "OCF.jar";

  public static final String OSCAR_JAR = "Oscar.jar";

  public static final String XML_JAR = "JCPxml.jar";

  public static final String XMLDSIGRI_JAR = "XMLDSigRI.jar";

  public static final String REVCHECK_JAR = "JCPRevCheck.jar";

  public static final String REVTOOLS_JAR = "JCPRevTools.jar";

  /**
   * This jar and the J6Oscar, cpCMS and CAdES jars below are not joined into ALL_JARS_STR, so main
   * never passes them.
   */
  public static final String J_SIX_CF_JAR = "J6CF.jar";

  public static final String J_SIX_OSCAR_JAR = "J6Oscar.jar";

  public static final String CP_CMS_JAR = "cpCMS.jar";

  public static final String CAdES_JAR = "CAdES.jar";

  // Имена классов-установщиков.

  public static final String JCP_INSTALL_CLASS
    = "ru.ZalteVio.JCP.Install.JCPInstaller";

  public static final String REQUEST_INSTALL_CLASS
    = "ru.ZalteVio.JCPRequest.RequestInstall";

  public static final String OCF_INSTALL_CLASS
    = "ru.ZalteVio.JCP.KeyStore.OCF.Install";

  public static final String OSCAR_INSTALL_CLASS
    = "ru.ZalteVio.JCP.KeyStore.Oscar.Installer";

  public static final String XML_INSTALL_CLASS
    = "ru.ZalteVio.JCPxml.XMLInstall";

  public static final String ASN_INSTALL_CLASS
    = "ru.ZalteVio.JCP.Install.JCPAsnInstaller";

  public static final String REVCHECK_INSTALL_CLASS
    = "ru.ZalteVio.reprov.Install";

  /**
   * This class and the J6CF, J6Oscar and cpCMS installer classes are absent from both
   * ALL_INSTALL_CLASS and ALL_INSTALL.
   */
  public static final String CAdES_INSTALL_CLASS = "ru.ZalteVio.CAdES.installer.Install";

  public static final String J_SIX_CF_INSTALL_CLASS = "ru.ZalteVio.JCP.KeyStore.J6CF.Install";

  public static final String J_SIX_OSCAR_INSTALL_CLASS = "ru.ZalteVio.JCP.KeyStore.J6Oscar.Install";

  public static final String CP_CMS_INSTALL_CLASS = "ru.ZalteVio.cpCMS.Install";


  // Сокращенные имена установщиков.

  public static final String INSTALL_NICKNAME
    = "Installer";

  public static final String JCP_NICKNAME
    = "JCP";

  public static final String REQUEST_NICKNAME
    = "JCPRequest";

  public static final String ASN_NICKNAME
    = "JCPAsn";

  public static final String OCF_NICKNAME
    = "OCF";

  public static final String OSCAR_NICKNAME
    = "Oscar";

  public static final String XML_NICKNAME
    = "JCPxml";

  public static final String REVCHECK_NICKNAME
    = "JCPRevCheck";

  public static final String J_SIX_CF_NICKNAME = "J6CF";

  public static final String J_SIX_OSCAR_NICKNAME = "J6Oscar";

  public static final String CP_CMS_NICKNAME = "cpCMS";

  public static final String CAdES_NICKNAME = "CAdES";

  // Константы для установки всех пакетов.

  /** Список классов для инсталляции. */
  public static final String ALL_INSTALL_CLASS
    = SelfInstaller.class.getName() +
      ',' +
      JCP_INSTALL_CLASS +
      ',' +
      REQUEST_INSTALL_CLASS +
      ',' +
      ASN_INSTALL_CLASS +
      ',' +
      OCF_INSTALL_CLASS +
      ',' +
      OSCAR_INSTALL_CLASS +
      ',' +
      XML_INSTALL_CLASS +
      ',' +
      REVCHECK_INSTALL_CLASS;

  /** Список jar-файлов для инсталляции. */
  public static final String ALL_JARS_STR = "JCPinst.jar" + ',' +
    JCP_JAR+ ',' +
    ASN_JAR + ',' +
    ASN1RT_JAR + ',' +
    FORMS_RT_JAR + ',' +
    REQUEST_JAR + ',' +
    OCF_JAR + ',' +
    OSCAR_JAR + ',' +
    XML_JAR + ',' +
    REVCHECK_JAR;

  /** Список jar-файлов для инсталляции. */
  public static final String[] ALL_JARS = ALL_JARS_STR.split(String.valueOf(','));

  /** Таблица с описанием параметров загружаемых пакетов. */  
  public static final Map ALL_INSTALL = new HashMap(8);

  static {
    // The keys are the same eight class names as ALL_INSTALL_CLASS. Only SelfInstaller and JCP map
    // to "true", and the other six map to "false".
    ALL_INSTALL.put(SelfInstaller.class.getName(), "true");
    ALL_INSTALL.put(JCP_INSTALL_CLASS, "true");
    ALL_INSTALL.put(REQUEST_INSTALL_CLASS, "false");
    ALL_INSTALL.put(ASN_INSTALL_CLASS, "false");
    ALL_INSTALL.put(OCF_INSTALL_CLASS, "false");
    ALL_INSTALL.put(OSCAR_INSTALL_CLASS, "false");
    ALL_INSTALL.put(XML_INSTALL_CLASS, "false");
    ALL_INSTALL.put(REVCHECK_INSTALL_CLASS, "false");
  }

  /**
  * Основной метод главного класса.
  *
  * @param args Потенциальные параметры командной строки.
  **/
  public static void main(String[] args) {
    // If the action yields null, toDirectoryURL fails on dir.getFile(). makeActionNoEx catches
    // that, prints the trace and returns false.
    URL dir = (URL)AccessController.doPrivileged
      (new ShellInstallerLocationAction());

    // args reach GeneralConsoleSettings as options. Any Throwable from the install becomes false
    // and an exit status of 1, while success lets main return normally.
    if (!ShellInstaller.makeActionNoEx(dir, ALL_INSTALL, ALL_JARS, args))
      System.exit(1);
  }
}
