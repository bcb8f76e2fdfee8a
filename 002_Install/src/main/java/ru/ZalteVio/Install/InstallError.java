/*
 * Unchecked Error that aborts a run, thrown when a required package can't be loaded or installed,
 * or when any uninstall fails.
 */
package ru.ZalteVio.Install;

/** Аварийное завершение работы установщика */
public class InstallError extends Error {
   public InstallError() {
      super();
   }
   public InstallError(String message) {
      super(message);
   }
   public InstallError(String message, Throwable cause) {
      super(message, cause);
   }
   public InstallError(Throwable cause) {
      super(cause);
   }
}
