/*
 * Settings that the installer code reads: the force, full-install, skip-files and remove-settings
 * flags, the action code, the source URL, the destination directory and the skipped-files list,
 * plus three PrintWriters for output.
 */
package ru.ZalteVio.Install;

import java.io.File;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Vector;

/** Общие настройки установщика */
public interface GeneralSettingsInterface {
   public boolean isSkipFiles();
   public String skipFilesLog();
   public Vector getSkipedFiles();
   public void addSkipFile(String name);
   public boolean isRemoveSettings();
   public boolean isForce();
   public int getAction();
   public PrintWriter getVerboseWriter();
   public boolean isVerboseWriter();
   public PrintWriter getProcessWriter();
   public PrintWriter getErrorWriter();
   public URL getSourceURL();
   public File getDestDir();
   public boolean isFullInstall();
}
