/*
 * Contract for a loadable package. AbstractInstaller creates implementations by class name through
 * a no-argument constructor, keys them by lowercase nickname(), orders them by depends(), and then
 * calls install() or uninstall().
 */
package ru.ZalteVio.Install;

import java.util.BitSet;

/** Используется классом AbstractInstaller для того, чтобы инициализировать
 *  и запускать пакеты установки. */
public interface PackageInterface {
   public String nickname();
   public void parseArgs(String[] argNames,
                         String[] argValues,
                         BitSet requiredArgs,
                         GeneralSettingsInterface settings)
   throws ArgumentException;
   public void install() throws Exception;
   public void uninstall() throws Exception;
   public String[] options();
   public String[] optionsAnnotation();
   public String depends();
}
