/*
 * Rewrites a Java properties file by streaming it through a PropertyInterface processor.
 * parseProperties reads the file one logical line at a time and splits each line into an unescaped
 * key and value following the properties syntax. It passes these, together with the original
 * physical lines, to processLine, which writes whatever it chooses to a sibling .backup file.
 * endProcess can then append final output. The backup replaces the original only if all of this
 * succeeds. saveConvert and simpleProcess help processors write lines back in properties syntax.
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
	private PropertyInterface processor;
	private static final char[] HEX_DIGITS = {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
	};
	
	// constructor
	public PropertyTools(PropertyInterface processor) {
		super();
		this.processor = processor;
	}

	/**
	 * Writes each string as its own line, for example to copy original lines through unchanged.
	 */
	public static void simpleProcess(BufferedWriter out, String[] s)
	throws IOException {
		for (int i = 0; i < s.length; i++) {
            out.write(s[i]);
            out.newLine();
		}
	}
	
	private void processPropertyLine(
		BufferedReader in,
		BufferedWriter out
	)	throws IOException {
		// Consumes one logical line per call. Comment lines and whitespace-only lines reach the
		// processor with a null key and value, plus their original text.
		String line = in.readLine();
		if (line == null)
			return;

		if(line.length() > 0) {
			Vector origLines = new Vector(1);

			origLines.add(line);
			int len = line.length();

			int i = 0;
			while((i < len) && (" \t\r\n\f".indexOf(line.charAt(i)) != -1))
				i++;

			// no pair key-value - empty line
			if(i == len) {
				String s[] = new String[origLines.size()];
						 origLines.toArray(s);
				processor.processLine(out, null, null, s);
				return;
			}

			char firstChar = line.charAt(i);
			if((firstChar == '#') || (firstChar == '!')) {
				String s[] = new String[origLines.size()];
						 origLines.toArray(s);
				processor.processLine(out, null, null, s);
				return;
			}

			// A continued line loses its final backslash, and the next line loses its leading
			// whitespace, before the two are joined. At end of file, an empty string is joined and
			// no original line is added.
			while(endsWithContinuation(line)) {
				String nextLine = in.readLine();
				if(nextLine == null)
					nextLine = "";
				else
					origLines.add(nextLine);
				String loppedLine = line.substring(0, len-1);
				//Advance beyond whitespace on new line
				int startIndex = 0;
				while(startIndex < nextLine.length())
					if(" \t\r\n\f".indexOf(nextLine.charAt(startIndex)) != -1)
						startIndex++;
					else
						break;
				nextLine = nextLine.substring(startIndex,nextLine.length());
				line = new String(loppedLine + nextLine);
				len  = line.length();
			}

			// Find end of key
			int keyStart;
			// The key ends at the first unescaped =, :, or whitespace character, and a backslash
			// skips the character after it. For example, in a\ b = c the key is a\ b, which
			// unescapes to a b, and the value is c.
			for (keyStart = i; keyStart < len; keyStart++) {
				char ch = line.charAt(keyStart);
				if (ch == '\\')
					keyStart++;
				else if("=: \t\r\n\f".indexOf(ch) != -1)
					break;
			}
			// Find separation between key and value
			int valueStart = keyStart;
			while(valueStart < len)
				if(" \t\r\n\f".indexOf(line.charAt(valueStart)) != -1)
					valueStart++;
				else
					break;

			// At most one = or : is taken as the separator, with whitespace allowed on both sides
			// of it.
			if(valueStart < len)
				if("=:".indexOf(line.charAt(valueStart)) != -1) {
					valueStart++;
				}

			while(valueStart < len)
				if(" \t\r\n\f".indexOf(line.charAt(valueStart)) != -1)
					valueStart++;
				else
					break;

			String tempKey = line.substring(i, keyStart);
			String tempValue =
				(valueStart < len) ? line.substring(valueStart, len) : "";
			String theKey = unescapeValue(tempKey);
			String theValue = unescapeValue(tempValue);
			String s[] = new String[origLines.size()];
					 origLines.toArray(s);
			processor.processLine(out, theKey, theValue, s);
		} else {
			// An empty physical line is passed on as a single empty original line.
			processor.processLine(out, null, null, new String[] {""});
		}
	}

	/**
	 * A line continues only if it ends in an odd number of backslashes, because two trailing
	 * backslashes form an escaped backslash.
	 */
	private static boolean endsWithContinuation(String line) {
		int backslashCount = 0;
		for(int i = line.length()-1;
				(i >= 0) && (line.charAt(i--) == '\\');) {
			backslashCount++;
		}
		return (backslashCount % 2 != 0);
	}
	
    private static String unescapeValue(String in) {
		int len = in.length();
		StringBuffer outBuffer = new StringBuffer(len);

		for(int x = 0; x < len; ) {
			char aChar = in.charAt(x++);
			if(aChar == '\\') {
				aChar = in.charAt(x++);
				if(aChar == 'u') {
					// Read the xxxx
					int value = 0;
					for(int i = 0; i < 4; i++) {
						aChar = in.charAt(x++);
						switch (aChar) {
						  case '0': case '1': case '2': case '3': case '4':
						  case '5': case '6': case '7': case '8': case '9':
							 value = (value << 4) + aChar - '0';
							 break;
						  case 'a': case 'b': case 'c':
						  case 'd': case 'e': case 'f':
							 value = (value << 4) + 10 + aChar - 'a';
							 break;
						  case 'A': case 'B': case 'C':
						  case 'D': case 'E': case 'F':
							 value = (value << 4) + 10 + aChar - 'A';
							 break;
						  default:
								  throw new IllegalArgumentException(
											   "Malformed \\uxxxx encoding.");
						}
					 }
					outBuffer.append((char)value);
				} else {
					if (aChar == 't') aChar = '\t';
					else if (aChar == 'r') aChar = '\r';
					else if (aChar == 'n') aChar = '\n';
					else if (aChar == 'f') aChar = '\f';
					outBuffer.append(aChar);
				}
			} else
				outBuffer.append(aChar);
		}
		return outBuffer.toString();
	}
	
	// working routines
	public void parseProperties(File file) throws IOException {
		FileReader readerFile = null;
		BufferedReader readerStream = null;
		FileWriter writerFile = null;
		BufferedWriter writerStream = null;
		// Output goes to a sibling file so that the original stays untouched until processing
		// completes.
		File backupFile = new File(file.getParentFile(),
									file.getName() + ".backup");
		boolean allOk = false;
		try {
			readerFile = new FileReader(file);
			writerFile = new FileWriter(backupFile);
			readerStream = new BufferedReader(readerFile);
			writerStream = new BufferedWriter(writerFile);
			// Keeps reading while the reader reports ready, one logical line per pass.
			while(readerStream.ready()) {
				processPropertyLine(
					readerStream, writerStream
				);
			}
			processor.endProcess(writerStream);
			writerStream.flush();
			allOk = true;
		} catch (IOException ioe) {
		} finally {
			if(readerStream != null) {
				try {
					readerStream.close();
				} catch (IOException e) {}
			}
			if(writerStream != null) {
				try {
					writerStream.close();
				} catch (IOException e) {}
			}
			if(readerFile != null) {
				try {
					readerFile.close();
				} catch (IOException e) {}
			}
			if(writerFile != null) {
				try {
					writerFile.close();
				} catch (IOException e) {}
			}
		}
		// Only on success is the original deleted and the backup renamed over it. If either step
		// fails, the call fails too.
		if (allOk) {
			allOk = file.delete() && backupFile.renameTo(file);
		}
		// After a successful rename, no file has this name. After a failure, this removes the
		// partial output, unless the original is gone and the backup is the only copy left.
		if (file.exists())
			backupFile.delete();
		if (!allOk)
			throw new IOException("Failed to process "+file.getAbsolutePath());
	}

	public static String saveConvert(String theString, boolean escapeSpace) {
		int len = theString.length();
		StringBuffer outBuffer = new StringBuffer(len*2);

		for(int x = 0; x < len; x++) {
			char aChar = theString.charAt(x);
			switch(aChar) {
			case ' ':
				if(x == 0 || escapeSpace) 
					outBuffer.append('\\');
				outBuffer.append(' ');
				break;
			case '\\':outBuffer.append('\\'); outBuffer.append('\\');
				break;
			case '\t':outBuffer.append('\\'); outBuffer.append('t');
				break;
			case '\n':outBuffer.append('\\'); outBuffer.append('n');
				break;
			case '\r':outBuffer.append('\\'); outBuffer.append('r');
				break;
			case '\f':outBuffer.append('\\'); outBuffer.append('f');
				break;
			default:
				if((aChar < 0x0020) || (aChar > 0x007e)) {
					outBuffer.append('\\');
					outBuffer.append('u');
                    outBuffer.append(toHexChar((aChar >> 12) & 0xF));
                    outBuffer.append(toHexChar((aChar >>  8) & 0xF));
                    outBuffer.append(toHexChar((aChar >>  4) & 0xF));
                    outBuffer.append(toHexChar( aChar        & 0xF));
				} else {
					if("=: \t\r\n\f#!".indexOf(aChar) != -1)
						outBuffer.append('\\');
					outBuffer.append(aChar);
				}
			}
		}
		return outBuffer.toString();
	}
	
    /**
     * Masks the value to its low four bits and returns the matching uppercase hex digit.
     */
    private static char toHexChar(int nibble) {
        return HEX_DIGITS[(nibble & 0xF)];
    }
	
}
