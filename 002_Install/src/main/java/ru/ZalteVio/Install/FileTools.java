package ru.ZalteVio.Install;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/** Набор методов для работы с файлами и URL.
 *  Метод copyFile() копирует в файл данные, доступные по URL
 *  (файлы с диска, ресурсы из jar). */
public final class FileTools {
   private static final ResourceBundle bundle=AbstractInstaller.resource;
   private static File extDirectory;
   private FileTools() {}
   /** Получение месторасположения каталога ext. Если java.ext.dirs не задан,
    *  возвращается java.home/lib/ext. Если java.ext.dirs содержит несколько
    *  путей, выбирается путь, содержащий java.home, а при его отсутствии -
    *  первый путь */
   public static File getExtDirectory(PrintWriter verboseWriter) {   
	  // The class object is used as a lock, so extDirectory is computed only once across threads.
      synchronized (FileTools.class) {
         // Computed on the first call only. Later property changes are ignored, and verboseWriter
         // is used only then.
         if (extDirectory == null) {
            String java_home=System.getProperty("java.home");
            String java_ext_dirs=System.getProperty("java.ext.dirs");
            verboseWriter.println(MessageFormat.
                                  format(bundle.getString("verbose.javahome"), new String[] {java_home}));
            verboseWriter.println(MessageFormat.
                                  format(bundle.getString("verbose.javaextdirs"), new String[] {java_ext_dirs}));
            if (java_ext_dirs == null || java_ext_dirs.length() == 0) {
               extDirectory=new File(java_home, 
            		   "lib" + File.separator + "ext");
            } else if (java_ext_dirs.indexOf(File.pathSeparatorChar) == -1) {
               // java.ext.dirs содержит единственный путь
               extDirectory=new File(java_ext_dirs);
            } else if (java_ext_dirs.indexOf(java_home) == -1) {
               // Ни один путь не содержит java.home - берётся первый
               extDirectory=new File(java_ext_dirs.substring(0,
                                                             java_ext_dirs.indexOf(File.pathSeparatorChar)));
            } else {
               // A substring match on java.home, and the last matching path wins. With home "/jre"
               // and dirs "/a/ext:/jre/lib/ext", the result is "/jre/lib/ext".
               String[] tokens=java_ext_dirs.split(File.pathSeparator, 0);
               for (int i=0; i < tokens.length; ++i) {
                  if (tokens[i].indexOf(java_home) != -1) {
                     extDirectory=new File(tokens[i]);
                  }
               }
            }
         }
         return extDirectory;
      }
   }
   /** Получение URL файла fileName относительно базового URL. */
   public static URL mergeURL(URL baseURL, String fileName)
   throws IOException {
      String protocol=baseURL.getProtocol();
      int port=baseURL.getPort();
      String host=baseURL.getHost();
      // fileName is joined to the URL's path with '/', whatever the platform, and no local file
      // is consulted, so a remote or jar: URL keeps its form.
      String path=baseURL.getFile();
      return new URL(protocol,
                     host,
                     port,
                     new StringBuffer(path).append(path.endsWith("/") ? "" : "/").append(fileName).toString());
   }
   /**
    * Overwrites dst. total counts copied bytes only for the verbose message.
    */
   public static void copyFile(URL src, File dst, GeneralSettingsInterface settings)
   throws IOException {
      InputStream input=null;
      OutputStream output=null;
      String processCopyBegin=MessageFormat.
                              format(bundle.getString("process.copy.begin"), new String[] {src.getPath(),
                                                                                           dst.
                                                                                           toString()});
      settings.getProcessWriter().println(processCopyBegin);
      try {
         input=src.openStream();
         output=new FileOutputStream(dst);
         byte[] buf=new byte[128];
         int total=0;
         int n;
         while ((n=input.read(buf)) != -1) {
            output.write(buf, 0, n);
            total=total + n;
         }
         String verboseCopyEnd=MessageFormat.
                               format(bundle.getString("verbose.copy.end"), new Integer[] {new Integer(
            total)});
         settings.getVerboseWriter().println(verboseCopyEnd);
      } finally {
         if (input != null)
            input.close();
         if (output != null)
            output.close();
      }
   }
   /** Копирование файла, расположенного по адресу getSourceURL(), в
    *  каталог getDestDir(). Если isSkipFiles() истинно, метод ничего 
    *  не делает. */
   public static void copyFile(String filename,
                               GeneralSettingsInterface settings)
   throws IOException {
      // In skip-files mode nothing is copied.
      if (!settings.isSkipFiles()) {
         URL src=settings.getSourceURL();
         File dest=settings.getDestDir();
         FileTools.copyFile(mergeURL(src, filename), new File(dest, filename), 
        		 settings);
      }
   }
   /**
    * In skip-files mode, no file is deleted. The path under getDestDir() is appended to the log
    * and to the skipped list, but only when a log file is set.
    */
   public static void removeFile(String js,
                                 GeneralSettingsInterface settings)
   throws IOException {
      if (settings.isSkipFiles()) {
         if (settings.skipFilesLog() != null) {
            FileWriter fw=null;
            BufferedWriter writer=null;
            try {
               fw=new FileWriter(settings.skipFilesLog(), true);
               writer=new BufferedWriter(fw);
               String name=settings.getDestDir().getAbsolutePath() + File.separator + js;
               writer.write(name);
               writer.newLine();
               settings.addSkipFile(name);
            } finally {
               if (writer != null)
                  writer.close();
               if (fw != null)
                  fw.close();
            }
         }
      } else {
         File dest=settings.getDestDir();
         FileTools.removeFile(new File(dest, js), settings);
      }
   }
   public static void removeFile(File file,
                                 GeneralSettingsInterface settings) {
      settings.getProcessWriter().println(MessageFormat.
                                          format(bundle.getString("process.remove.begin"), new String[] {file.
                                                                                          toString()}));
      if (file.exists()) {
         // A locked file is recorded as skipped and scheduled for deletion when the JVM exits. A
         // missing file is only reported.
         if (!file.delete()) {
            settings.getErrorWriter().println(bundle.getString(
               "err.remove.locked"));
            settings.addSkipFile(file.getAbsolutePath());
            file.deleteOnExit();
         }
      } else {
         settings.getErrorWriter().println(bundle.getString("err.remove.notExist"));
      }
   }
}
