/*
 * Rewrites a properties-format file entry by entry through a PropertyInterface. parseProperties
 * reads the file, and for each logical entry processEntry decides whether it is blank, a comment
 * or a key/value pair. For a pair it joins backslash-continued lines and unescapes the key and
 * value, then hands them with the original physical lines to the processor. The processor writes
 * whatever it wants into a sibling backup file. After endProcess that file replaces the original,
 * so the processor alone decides the new contents; saveConvert and simpleProcess help processors
 * escape text or echo raw lines.
 */
package ru.ZalteVio.Install;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

public final class PropertyTools {
   /**
    * Receives every entry and the end-of-input call; all output passes through it, since nothing
    * else here writes to the writer.
    */
   private PropertyInterface processor;
   private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

   public PropertyTools(PropertyInterface processor) {
      this.processor = processor;
   }

   /**
    * Writes each raw line followed by the platform line separator, so a processor can copy an
    * entry through unchanged.
    */
   public static void simpleProcess(BufferedWriter writer, String[] lines) throws IOException {
      for(int i = 0; i < lines.length; ++i) {
         writer.write(lines[i]);
         writer.newLine();
      }

   }

   /**
    * Consumes one logical entry, which may span several physical lines, and makes exactly one
    * processLine call unless the reader is already at end of input. rawLines keeps every physical
    * line so the processor can reproduce the original text; key and value are null for blank and
    * comment lines.
    */
   private void processEntry(BufferedReader reader, BufferedWriter writer) throws IOException {
      String line;
      if ((line = reader.readLine()) != null) {
         if (line.length() > 0) {
            Vector rawLines = new Vector(1);
            rawLines.add(line);
            int length = line.length();

            int start;
            // start stops at the first non-whitespace character; reaching length means the line
            // holds only whitespace.
            for(start = 0; start < length && " \t\r\n\f".indexOf(line.charAt(start)) != -1; ++start) {
            }

            if (start == length) {
               String[] blankLines = new String[rawLines.size()];
               rawLines.toArray(blankLines);
               this.processor.processLine(writer, null, null, blankLines);
            } else {
               char first;
               // A line whose first non-blank character is '#' or '!' is a comment and is never
               // joined with the following line, even if it ends in a backslash.
               if ((first = line.charAt(start)) != '#' && first != '!') {
                  while(endsWithContinuation(line)) {
                     String next = reader.readLine();
                     // At end of input an empty string is joined and no raw line is added.
                     // Removing one backslash from an odd run leaves an even run, so the loop
                     // always ends once input is exhausted.
                     if (next == null) {
                        next = "";
                     } else {
                        rawLines.add(next);
                     }

                     // Drops the single continuation backslash and then the next line's leading
                     // whitespace, so a=1,\ followed by "   2" becomes a=1,2.
                     String head = line.substring(0, length - 1);

                     int skip;
                     for(skip = 0; skip < next.length() && " \t\r\n\f".indexOf(next.charAt(skip)) != -1; ++skip) {
                     }

                     String tail = next.substring(skip, next.length());
                     head = head + tail;
                     line = new String(head);
                     length = line.length();
                  }

                  int keyEnd;
                  for(keyEnd = start; keyEnd < length; ++keyEnd) {
                     char c;
                     // A backslash skips the character after it, so an escaped separator such as
                     // \= or an escaped space stays inside the key.
                     if ((c = line.charAt(keyEnd)) == '\\') {
                        ++keyEnd;
                     } else if ("=: \t\r\n\f".indexOf(c) != -1) {
                        break;
                     }
                  }

                  int valueStart;
                  for(valueStart = keyEnd; valueStart < length && " \t\r\n\f".indexOf(line.charAt(valueStart)) != -1; ++valueStart) {
                  }

                  // Only one '=' or ':' is consumed, so for a==b the key is a and the value is =b.
                  if (valueStart < length && "=:".indexOf(line.charAt(valueStart)) != -1) {
                     ++valueStart;
                  }

                  while(valueStart < length && " \t\r\n\f".indexOf(line.charAt(valueStart)) != -1) {
                     ++valueStart;
                  }

                  String key = line.substring(start, keyEnd);
                  // keyEnd equal to length means no separator was found, as for a line holding
                  // only a key, so the value is empty.
                  String value = keyEnd < length ? line.substring(valueStart, length) : "";
                  // Unescaping comes after splitting, so an escaped separator in the key is never
                  // taken for the boundary.
                  key = unescape(key);
                  value = unescape(value);
                  String[] entryLines = new String[rawLines.size()];
                  rawLines.toArray(entryLines);
                  this.processor.processLine(writer, key, value, entryLines);
               } else {
                  String[] commentLines = new String[rawLines.size()];
                  rawLines.toArray(commentLines);
                  this.processor.processLine(writer, null, null, commentLines);
               }
            }
         } else {
            // An empty line is passed on as a single empty raw line with null key and value.
            this.processor.processLine(writer, null, null, new String[]{""});
         }
      } else {
         return;
      }
   }

   // a line ending in an odd number of backslashes continues on the next line
   private static boolean endsWithContinuation(String line) {
      int count = 0;

      int i;
      // Counts the backslashes at the end; i is decremented inside the condition, so the loop
      // stops at the first other character. For key\ the count is 1 and the entry continues; for
      // key\\ it is 2 and it does not.
      for(i = line.length() - 1; i >= 0 && line.charAt(i--) == '\\'; ++count) {
      }

      return count % 2 == 1;
   }

   private static String unescape(String text) {
      int length = text.length();
      StringBuffer buffer = new StringBuffer(length);
      int i = 0;

      while(i < length) {
         char c;
         if ((c = text.charAt(i++)) == '\\') {
            if ((c = text.charAt(i++)) == 'u') {
               int value = 0;

               for(int n = 0; n < 4; ++n) {
                  switch(c = text.charAt(i++)) {
                  case '0':
                  case '1':
                  case '2':
                  case '3':
                  case '4':
                  case '5':
                  case '6':
                  case '7':
                  case '8':
                  case '9':
                     value = (value << 4) + c - '0';
                     break;
                  case 'A':
                  case 'B':
                  case 'C':
                  case 'D':
                  case 'E':
                  case 'F':
                     value = (value << 4) + 10 + c - 'A';
                     break;
                  case 'a':
                  case 'b':
                  case 'c':
                  case 'd':
                  case 'e':
                  case 'f':
                     value = (value << 4) + 10 + c - 'a';
                     break;
                  default:
                     throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
                  }
               }

               buffer.append((char)value);
               continue;
            }

            if (c == 't') {
               c = '\t';
            } else if (c == 'r') {
               c = '\r';
            } else if (c == 'n') {
               c = '\n';
            } else if (c == 'f') {
               c = '\f';
            }

            buffer.append(c);
            continue;
         }

         buffer.append(c);
      }

      return buffer.toString();
   }

   public final void parseProperties(File file) throws IOException {
      FileReader fileReader = null;
      BufferedReader reader = null;
      FileWriter fileWriter = null;
      BufferedWriter writer = null;
      // Output goes to a file in the same directory, named after the original with .backup
      // appended.
      File backup = new File(file.getParentFile(), file.getName() + ".backup");
      boolean done = false;

      try {
         fileReader = new FileReader(file);
         fileWriter = new FileWriter(backup);
         reader = new BufferedReader(fileReader);
         writer = new BufferedWriter(fileWriter);

         // Each call consumes a whole entry, so continuation lines are never split between calls.
         while(reader.ready()) {
            this.processEntry(reader, writer);
         }

         this.processor.endProcess(writer);
         writer.flush();
         // Set only after endProcess and flush succeed. An IOException before this leaves it
         // false, so after cleanup the original is kept, the backup is deleted and an IOException
         // is thrown.
         done = true;
      } catch (IOException e) {
      } finally {
         if (reader != null) {
            try {
               reader.close();
            } catch (IOException e) {
            }
         }

         if (writer != null) {
            try {
               writer.close();
            } catch (IOException e) {
            }
         }

         if (fileReader != null) {
            try {
               fileReader.close();
            } catch (IOException e) {
            }
         }

         if (fileWriter != null) {
            try {
               fileWriter.close();
            } catch (IOException e) {
            }
         }

      }

      // the processed copy replaces the original only when it was written completely, and the
      // call fails if the original cannot be deleted or the copy cannot be renamed
      if (done) {
         done = file.delete() && backup.renameTo(file);
      }

      // After a successful rename no file exists under the backup name. After a failure this
      // discards the partial output, unless the original is gone and the backup is the only copy.
      if (file.exists()) {
         backup.delete();
      }
      if (!done) {
         throw new IOException("Failed to process " + file.getAbsolutePath());
      }
   }

   public static String saveConvert(String text, boolean escapeSpaces) {
      int length = text.length();
      StringBuffer buffer = new StringBuffer(length * 2);
      int i = 0;

      for(int n = length; i < n; ++i) {
         char c;
         switch(c = text.charAt(i)) {
         case '\t':
            buffer.append('\\');
            buffer.append('t');
            break;
         case '\n':
            buffer.append('\\');
            buffer.append('n');
            break;
         case '\f':
            buffer.append('\\');
            buffer.append('f');
            break;
         case '\r':
            buffer.append('\\');
            buffer.append('r');
            break;
         case ' ':
            if (i == 0 || escapeSpaces) {
               buffer.append('\\');
            }

            buffer.append(' ');
            break;
         case '\\':
            buffer.append('\\');
            buffer.append('\\');
            break;
         default:
            if (c < ' ' || c > '~') {
               buffer.append('\\');
               buffer.append('u');
               buffer.append(toHexDigit(c >> 12 & 15));
               buffer.append(toHexDigit(c >> 8 & 15));
               buffer.append(toHexDigit(c >> 4 & 15));
               buffer.append(toHexDigit(c & 15));
            } else {
               if ("=: \t\r\n\f#!".indexOf(c) != -1) {
                  buffer.append('\\');
               }

               buffer.append(c);
            }
         }
      }

      return buffer.toString();
   }

   /**
    * Masking with 15 keeps the index within the 16-entry table.
    */
   private static char toHexDigit(int nibble) {
      return HEX_DIGITS[nibble & 15];
   }
}
