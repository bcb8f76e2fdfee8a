/*
 * Parses an installer command line into general settings and one action, and then serves those
 * settings to packages while they install. The constructor splits the raw arguments into parallel
 * name and value arrays, sets the default destination directory and applies the general options.
 * Each consumed index is marked in a shared BitSet. parseArgs then passes the same arrays and
 * BitSet to every package so that each can claim its own options, and it reports any index still
 * unclaimed to the error writer. Output goes through three writers. When -verbose is given a file
 * name, normal and error output are also copied into that file.
 */
package ru.ZalteVio.Install;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.text.MessageFormat;
import java.util.BitSet;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

public class GeneralConsoleSettings implements GeneralSettingsInterface {

	private final URL sourceURL;
	private File destDir;

	/**
	 * One leading dash marks an option, but a double dash does not (see isOptionArg).
	 */
	public static final char OPTION_CHAR = '-';
	
	private static final ResourceBundle messages = AbstractInstaller.resource;

	private boolean skipFiles = false;
	private String skipFilesPath = null;
	/**
	 * Filled through addSkipFile. getSkipedFiles returns this same Vector, not a copy.
	 */
	private Vector skipedFiles = new Vector();

	private boolean removeSettings = false;
	private boolean force = false;
	private boolean verbose = false;
	/**
	 * Receives verbose output only. A bare -verbose replaces it with stdoutWriter, and -verbose
	 * with a file name replaces it with a writer on that file.
	 */
	private PrintWriter verboseWriter = NullOutputStream.nullPrintWriter();

	/**
	 * opt options buffer
	 */
	private final String[] optionNames;
	/**
	 * optionValues[i] holds the token that followed optionNames[i], or null when the next token
	 * was another option or there was no next token.
	 */
	private final String[] optionValues;
	/**
	 * Bit i is set once option i has been consumed, either by applyOptions or by a package in
	 * parseArgs.
	 */
	private final BitSet usedOptions;

	private static final PrintWriter stdoutWriter =
		new PrintWriter(System.out, true);
	private static final PrintWriter stderrWriter =
		new PrintWriter(System.err, true);
	/**
	 * Both writers autoflush. openLogFile replaces them with writers that also copy into the log
	 * file.
	 */
	private PrintWriter processWriter = stdoutWriter;
	private PrintWriter errorWriter = stderrWriter;

	/**
	 * Action Constatnts
	 */
	private int action = 0;
	/**
	 * action stays 0 until an action is parsed. After that it is the 1-based index into
	 * actionList: 1 install, 2 uninstall, 3 help, 4 installed.
	 */
	public static final  String OPTION_INSTALL = "install";
	public static final  String OPTION_INSTALLED = "installed";
	public static final  String OPTION_UNINSTALL = "uninstall";
	/**
	 * Holds the argument of install or uninstall. It is null when install has no argument or the
	 * argument all.
	 */
	private String packages = null;

    private static final String skipFilesAnnotation =
    	messages.getString("general.annotation.skipFiles");
    private static final String verboseAnnotation =
    	messages.getString("general.annotation.verbose");
    private static final String settingsAnnotation =
    	messages.getString("general.annotation.settings");
    private static final String destAnnotation =
    	messages.getString("general.annotation.dest");
    private static final String forceAnnotation =
    	messages.getString("general.annotation.force");
    private static final String installAnnotation =
    	messages.getString("general.annotation.install");
    private static final String uninstallAnnotation =
    	messages.getString("general.annotation.uninstall");
    private static final String helpAnnotation =
    	messages.getString("general.annotation.help");
    private static final String installedAnnotation =
    	messages.getString("general.annotation.installed");

	// constructor
	public GeneralConsoleSettings(URL sourceURL, String[] args)
	throws ArgumentException {
		this.sourceURL = sourceURL;
		//  split command line options
		String[][] splittedArgs = splitOptions(args);
		// The two split arrays are parallel, so index i in each describes the same option.
		optionNames = splittedArgs[0];
		// The default destination is set before applyOptions so that -dest can override it.
		// usedOptions must also exist before applyOptions starts setting bits in it.
		optionValues = splittedArgs[1];
		// set dest dir
		destDir = FileTools.getExtDirectory(verboseWriter);
		//  prepare storage for used options
		usedOptions = new BitSet(optionNames.length);
		//  process default options
		applyOptions();
	}

	/**
	 * Installation Source
	 * @return source URL
	 */
	public URL getSourceURL() {
		return sourceURL;
	}

	/**
	 * Installation Destination dir
	 * @return file
	 */
	public File getDestDir() {
		return destDir;
	}
	
	/**
	 * Option names shown in usage help
	 */
	public static String[] options() {
	    // The verbose and dest entries are resource patterns filled in with the option name. The
	    // order here must match optionAnnotation entry for entry.
	    final String verboseOption =
	    	MessageFormat.format(messages.getString("general.option.verbose"),
	    			new String[] {"verbose"});
	    final String destOption =
	    	MessageFormat.format(messages.getString("general.option.dest"),
	    			new String[] {"dest"});
		return new String[] {
		 "skipFiles", "rmsetting", verboseOption, destOption, "force"
		};
	}

	public static String[] optionAnnotation() {
	    return new String[] {
	       skipFilesAnnotation,
	       settingsAnnotation,
	       verboseAnnotation,
	       destAnnotation,
	       forceAnnotation
	    };
	}

	/**
	 * Action code n corresponds to actionList()[n - 1], which applyOptions uses to name a
	 * conflicting earlier action. The order must match actionAnnotation.
	 */
	public static String[] actionList() {
		return new String[] {
		 OPTION_INSTALL, OPTION_UNINSTALL, "help", OPTION_INSTALLED
		};
	}
	
	public static String[] actionAnnotation() {
		return new String[] {
		 installAnnotation, uninstallAnnotation, helpAnnotation,
		 installedAnnotation
		};
	}
	
//	 Open alternative output
	private void openLogFile(String optionName, String argument)
	throws InvalidValueException {
		FileOutputStream openVerbose;
		try {
			// The file is opened once and shared. The process and error writers copy to it as well
			// as to the console, while the verbose writer writes only to it.
			openVerbose = new FileOutputStream(argument);
		} catch (FileNotFoundException e) {
			// A path that cannot be opened is reported against the -verbose option and its value.
			throw new InvalidValueException(optionName, argument, e);
		}
		// A log opened by an earlier -verbose is closed before its writers are replaced.
		if (verbose && verboseWriter != stdoutWriter)
			verboseWriter.close();
		// PrintWriter on split outputStream
		processWriter = new PrintWriter(
			new TeeOutputStream(System.out, openVerbose),
			true
		);
		errorWriter = new PrintWriter(
			new TeeOutputStream(System.err, openVerbose),
			true
		);
		verboseWriter = new PrintWriter(
			openVerbose,
			true
		);
	}
	
	//  process default options
	private void applyOptions() throws ArgumentException {
		// set once a dest option has been seen
		boolean dest = false;
		// switch Option names
		BitSet dopUsed = (BitSet)usedOptions.clone();
		// Each name is compared, ignoring case, against every known name. An unknown name leaves
		// its bit clear so that a package can claim it later.
		for (int i=0; i<optionNames.length; i++) {
			if (optionNames[i].equalsIgnoreCase("skipFiles")) {
				skipFiles = true;
				// optional argument - log file name
				if(optionValues[i] != null)
					skipFilesPath = new String(optionValues[i]);
				usedOptions.set(i);
				dopUsed.set(i);
			}
			if (optionNames[i].equalsIgnoreCase("rmsetting")) {
				// takes no argument
				if(optionValues[i] != null)
					throw new InvalidValueException(optionNames[i],
							optionValues[i]);
				removeSettings = true;
				usedOptions.set(i);
				dopUsed.set(i);
			}
			// required argument - dest dir
			if (optionNames[i].equalsIgnoreCase("dest")) {
				if (optionValues[i] == null)
					throw new ExpectedArgumentException(optionNames[i]);
				// A second -dest is rejected instead of replacing the first.
				if (dest)
					throw new InvalidArgumentException(optionNames[i], "dest");
				destDir = new File(optionValues[i]);
				dest = true;
				usedOptions.set(i);
				dopUsed.set(i);
			}
			if (optionNames[i].equalsIgnoreCase("verbose")) {
				// optional argument - log file name
				if(optionValues[i] != null) 
					openLogFile(optionNames[i], optionValues[i]);
				else
					verboseWriter = stdoutWriter;
				verbose = true;
				usedOptions.set(i);
				dopUsed.set(i);
			}
			if (optionNames[i].equalsIgnoreCase("force")) {
				force = true;
				usedOptions.set(i);
				dopUsed.set(i);
			}
			// action match
			if (optionNames[i].equalsIgnoreCase(OPTION_INSTALL)) {
				// Repeating the same action is allowed. A different earlier action throws with
				// that action's name, so -uninstall followed by -install reports uninstall. Once
				// help has been seen, action stays 3 and only dopUsed is marked.
				if (action == 0 || action == 1 || action == 3) {
					if (action != 3) {
						action = 1;
						usedOptions.set(i);
					}
				dopUsed.set(i);
				} else {
					throw new InvalidArgumentException(optionNames[i],
							actionList()[action - 1]);
				}
				//  argument override
				// without need args - interpret alternative args as module
				if (optionValues[i] == null
						|| optionValues[i].equalsIgnoreCase("all"))
					packages = null;
				else
					packages = optionValues[i];
			}
			// action match
			if (optionNames[i].equalsIgnoreCase(OPTION_UNINSTALL)) {
				// Same rule as for install. The argument, possibly null, becomes packages
				// unchanged.
				if (action == 0 || action == 2 || action == 3) {
					if (action != 3) {
						action = 2;
						usedOptions.set(i);
					}
				dopUsed.set(i);
				} else {
					throw new InvalidArgumentException(optionNames[i],
							actionList()[action - 1]);
				}
				// should be some packages
				packages = optionValues[i];
			}
			// action match
			if (optionNames[i].equalsIgnoreCase("help")) {
				// Help overrides any action, whether it comes before or after, and never raises a
				// conflict.
				action = 3;
				usedOptions.set(i);
			}
			// action match
			if (optionNames[i].equalsIgnoreCase(OPTION_INSTALLED)) {
				if (action == 0 || action == 4 || action == 3) {
					if (action != 3) {
						action = 4;
						usedOptions.set(i);
					}
				dopUsed.set(i);
				} else {
					throw new InvalidArgumentException(optionNames[i],
							actionList()[action - 1]);
				}
				// installed takes no argument, so -installed x throws.
				if (optionValues[i] != null )
					throw new InvalidArgumentException(optionNames[i]);
			}
		}
		// Having no action at all is an error, and the error lists every action name.
		if (action == 0)
			throw new ExpectedArgumentException(actionList());
		// In help mode, xor keeps only bits set in exactly one of the two sets. Help itself and
		// any actions that follow it stay used. General options and actions consumed before help
		// are cleared, so parseArgs reports them as ignored.
		if (action == 3) usedOptions.xor(dopUsed);
		// An existing file at the -skipFiles path is deleted. This point is reached only when
		// parsing has not thrown.
		if (skipFiles && skipFilesPath != null) {
			File skipFile = new File(skipFilesPath);
			if (skipFile.exists())
				skipFile.delete();
		}
	}
	
	// get all unused args
	public void parseArgs(Map packagesMap) throws ArgumentException {
		// parse all installed packages to current arguments
		for(Iterator iter = packagesMap.values().iterator(); iter.hasNext();) {
			// Each value is a map whose first key is the package object. Each package may set bits
			// in usedOptions for the options it consumes.
			Map packageClassMap = (Map)iter.next();
			PackageInterface packageInterface =
				(PackageInterface)packageClassMap.keySet().iterator().next();
			packageInterface.parseArgs(optionNames, optionValues, usedOptions,
					this);
		}
		// print all remaining options - should be an errors
		StringBuffer remains = new StringBuffer(0);
		// Unclaimed options are only reported, never rejected.
		for (int i=0; i < optionNames.length; i++) if (!usedOptions.get(i)) {
			remains.append(", ");
			remains.append(optionNames[i]);
		}
		if (remains.length() != 0) {
			final String message = messages.getString("err.optionsIngored");
			// substring(2) drops the leading separator. For unused options x and y the buffer ",
			// x, y" becomes "x, y".
			final String[] arguments = {remains.substring(2)};
			getErrorWriter().println(MessageFormat.format(
				message, arguments
			));
		}
	}
	
	// getters
	public boolean isSkipFiles() {
		return skipFiles;
	}

	public String skipFilesLog() {
		return skipFilesPath;
	}
	
	public Vector getSkipedFiles() {
		return skipedFiles;
	}
	
	public void addSkipFile(String fileName) {
		skipedFiles.add(fileName);
	}
	
	public boolean isRemoveSettings() {
		return removeSettings;
	}
	
	public boolean isForce() {
		return force;
	}

	// actions
	public int getAction() {
		return action;
	}
	
	public String getPackages() {
		return packages;
	}
	
	public boolean isFullInstall() {
		return "all".equalsIgnoreCase(packages);
	}
	
	// verbose and other writers
	public PrintWriter getVerboseWriter() {
		return verboseWriter;
	}
	
	public boolean isVerboseWriter() {
		return verbose;
	}
	
	public PrintWriter getProcessWriter() {
		return processWriter;
	}
	
	public PrintWriter getErrorWriter() {
		return errorWriter;
	}
	
	/**
	 * Flushes the error, process and verbose writers in that order. Nothing is closed, so an
	 * opened log file stays open.
	 */
	public void close() {
		errorWriter.flush();
		processWriter.flush();
		verboseWriter.flush();
	}
	
	/**
	 * True for a non-empty token that starts with exactly one dash. So -x and - are options, while
	 * --x and x are not.
	 */
	private static boolean isOptionArg(String s) {
		return
			s.length() != 0 &&
			(s.charAt(0) == OPTION_CHAR) &&
			(s.length() == 1 || s.charAt(1) != OPTION_CHAR);
	}

	private static String stripOptionPrefix(String s) {
		return s.substring(1);
	}
	
	/**
	 * Removes one leading dash from a value, so a value written as --x after an option becomes -x.
	 */
	private static String stripOptionDash(String s) {
		String result = s;
		if ((s.length() > 0) && (s.charAt(0) == OPTION_CHAR))
			result = s.substring(1);
		return result;
	}
	
	//splits command line into options and arguments
	private static String[][] splitOptions(String[] args)
	throws ArgumentException {
		// first - count option arguments
		int optionArgsCount = 0;
		for (int i=0; i<args.length; i++) {
			if (isOptionArg(args[i])) optionArgsCount++;
		}
		// declare array of options
		String[] optionNames = new String[optionArgsCount];
		String[] optionValues = new String[optionArgsCount];
		// fill optionNames and optionValues
		int argi = 0;
		for (int i=0; i< optionArgsCount; i++) {
			// Every option slot must begin at an option token. A bare word before the first option
			// throws, and so does a second bare word between options: -dest a b -force fails at b.
			// Extra bare words after the last option's value are never reached.
			if (!isOptionArg(args[argi]))
				throw new InvalidArgumentException(args[argi]);
			optionNames[i] = stripOptionPrefix(args[argi++]);
			// next may be an argument of option
			if ((argi < args.length) && !isOptionArg(args[argi]))
				optionValues[i] = stripOptionDash(args[argi++]);
		}
		return new String[][] {optionNames, optionValues};
	}
	
}
