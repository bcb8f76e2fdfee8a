/*
 * Turns installer command-line arguments into an action, its argument, global flags and output
 * writers. The constructor splits the arguments into parallel name and value arrays. parseOptions
 * then recognises the general options and the action, marking each consumed position in
 * handledOptions. After that, applyPackageOptions lets each package installer claim more positions
 * in the same bit set and reports whatever is left, so it must run after construction. The
 * process, error and verbose writers, which -verbose may redirect into a log file, carry all later
 * messages.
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

/**
 * Распознавание аргументов и параметров командной строки.
 */
public final class InstallerOptions 
	implements GeneralSettingsInterface {

	/**
	 * Набор локализованных строк.
	 */	
	private static final ResourceBundle resourceBundle = 
		AbstractInstaller.resource;

	/**
	 * Флаг ключа '<code>-skipFiles</code>'.
	 */
	private boolean skipFilesEnabled = false;
	
	/**
	 * Путь к файлу с информацией о пропущенных при инсталляции файлах.
	 */
	private String skipFilesPath = null;
	
	/**
	 * Вектор с информацией о пропущенных при инсталляции файлах.
	 */
	private Vector skippedFiles = new Vector();
	
	/**
	 * Флаг ключа '<code>-rmsetting</code>'.
	 */
	private boolean removeSettingsFlag = false;
	
	/**
	 * Флаг ключа '<code>-force</code>'.
	 */
	private boolean forceFlag = false;
	
	/**
	 * Флаг ключа '<code>-verbose</code>'.
	 */	
	private boolean verboseFlag = false;

	/**
	 * Директория для установки модулей JCP.
	 */ 
	private File destDir;

	/**
	 * Куда выводить отладочные сообщения в режиме '<code>verbose</code>'.
	 * 
	 * @see #isVerboseWriter()
	 */ 
	private PrintWriter verboseWriter = NullOutputStream.nullPrintWriter();

	/**
	 * Куда выводить сообщения процесса установки/удаления JCP.
	 */ 
	private PrintWriter processWriter = stdoutWriter;

	/**
	 * Куда выводить сообщения об ошибках при установке/удалении JCP.
	 */ 
	private PrintWriter errorWriter = stderrWriter;
	
	/**
	 * Набор имен опций(ключей).
	 */ 
	private final String optionNames[];
	
	/**
	 * Набор значений опций(ключей). Массив <code>optionValues[]</code>
	 * является параллельным массиву <code>optionNames[]</code>, причем у
	 * опции без указанного на командной строке значения соответсвующий
	 * элемент массива <code>optionValues[]</code> равен '<code>null</code>'.
	 */ 
	private final String optionValues[];

	/**
	 * Набор уже распознаннных и обработанных опций.
	 */ 
	private final BitSet handledOptions;

	/**
	 * <code>URL</code> источника, из которого будет устанавливаться модуль.
	 */
	private final URL sourceUrl;

	/**
	 * Печать сообщений в стандартный поток вывода.
	 */
	private static final PrintWriter stdoutWriter = 
		new PrintWriter(System.out, true);
		
	/**
	 * Печать сообщений в стандартный поток ошибок.
	 */
	private static final PrintWriter stderrWriter = 
		new PrintWriter(System.err, true);
	
	/**
	 * Флаг запрашиваемого режима. Возможные значения:
	 * <li>0 - режим установки/удаления полностью не выбран</li>
	 * <li>1 - режим установки</li>
	 * <li>2 - режим удаления</li>
	 * <li>3 - режим вывода помощи по установке/удалению</li>
	 * <li>4 - режим вывода всех установленных модулей JCP</li>
	 */
	private int action = 0;
	
	/**
	 * Аргумент для флага <code>action</code>. <code>null</code> при вызове
	 * без аргумента или без использования флага <code>action</code>.
	 */
	private String actionArgument = null;

	// Опции из ключей командной строки.
	
	private static final String
			skipFilesAnnotation	= resourceBundle.getString("general.annotation.skipFiles"),	//$NON-NLS-1$
			verboseAnnotation	= resourceBundle.getString("general.annotation.verbose"),	//$NON-NLS-1$
			settingsAnnotation	= resourceBundle.getString("general.annotation.settings"),	//$NON-NLS-1$ 
			destAnnotation		= resourceBundle.getString("general.annotation.dest"),		//$NON-NLS-1$
			forceAnnotation		= resourceBundle.getString("general.annotation.force"),		//$NON-NLS-1$
			installAnnotation	= resourceBundle.getString("general.annotation.install"),	//$NON-NLS-1$
			uninstallAnnotation	= resourceBundle.getString("general.annotation.uninstall"),	//$NON-NLS-1$
			helpAnnotation		= resourceBundle.getString("general.annotation.help"),		//$NON-NLS-1$
			installedAnnotation	= resourceBundle.getString("general.annotation.installed");	//$NON-NLS-1$

	public InstallerOptions(URL src, String args[]) throws ArgumentException {
				
		this.sourceUrl = src;
				
		final String split[][] = splitOptions(args);

		this.optionNames = split[0];
		this.optionValues = split[1];		
		
		// The default destination is looked up before parsing, while verboseWriter still holds the
		// initial NullOutputStream writer, so that lookup never writes to a -verbose log; -dest
		// replaces destDir later.
		this.destDir = FileTools.getExtDirectory(verboseWriter);
		// Bit i refers to optionNames[i] and optionValues[i]. The set starts empty, so the clone
		// taken in parseOptions starts empty too.
		this.handledOptions = new BitSet(optionNames.length);
		
		parseOptions();
	}

	// =================================================================
	
	/**
	 * Возвращает <code>URL</code> источника, из которого будет
	 * устанавливаться модуль.
	 *
	 * @return URL источника.
	 */
	public final URL getSourceURL() {
		return this.sourceUrl;
	}

	/**
	 * Возвращает директорию, в которую будет установлен пакет JCP.
	 * 
	 * @return Директорию, в которую будет установлен пакет JCP.
	 */
	public final File getDestDir() {
		return destDir;
	}
	
	/**
	 * Возвращает имена всех опций командной строки, которые должны
	 * быть показаны при помощи установлщика. 
	 * 
	 * @return Массив имен всех опций командной строки.
	 */
	public static String[] getOptionNames() {

		// The verbose and dest entries insert the raw option name into localized patterns. The
		// order of the array matches getOptionAnnotations element for element.
		final String	verboseOption = MessageFormat.format(resourceBundle
				.getString("general.option.verbose"), new String[] {"verbose"}),	//$NON-NLS-1$ //$NON-NLS-2$
		
				destOption = MessageFormat.format(resourceBundle
				.getString("general.option.dest"), new String[] {"dest"});	//$NON-NLS-1$ //$NON-NLS-2$

		return new String[] {
				"skipFiles", "rmsetting" , verboseOption, destOption, "force"}; //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Возвращает все пояснения к опциям командной строки, которые должны
	 * быть показаны при помощи установлщика. 
	 * 
	 * @return Массив пояснений к опциям командной строки.
	 */
	public static String[] getOptionAnnotations() {

		// These strings were read from resourceBundle during class initialization, which works
		// only because resourceBundle is declared above them; a missing key would already have
		// failed there with MissingResourceException.
		return new String[] {skipFilesAnnotation, settingsAnnotation,  
				verboseAnnotation,  destAnnotation, forceAnnotation};
	}

	/**
	 * Возвращает все возможные действия установщика. 
	 * 
	 * @return Массив возмоных действий.
	 */
	public static String[] getActionNames() {
		// parseOptions reports a conflict as getActionNames()[action - 1], so action codes 1 to 4
		// must stay aligned with these four entries.
		return new String[] {
				"install", "uninstall", "help", "installed"}; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Возвращает все пояснения к возможным действиям установщика. 
	 * 
	 * @return Массив пояснений к возмоным действиям.
	 */
	public static String[] getActionAnnotations() {
		return new String[] {installAnnotation, uninstallAnnotation,  
				helpAnnotation, installedAnnotation};
	}
	
	// =================================================================

	/**
	 * Открывает лог-файл с соответствующими потоками вывода.
	 */
	private void openVerboseLog(String optName, String optVal) 
		throws InvalidValueException {

		// One FileOutputStream backs all three writers. Process and error output go to both
		// console and file through TeeOutputStream, while verbose output goes to the file alone.
		// Each writer autoflushes on println, so no line is held back in one writer's buffer while
		// another writes.
		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(optVal);
			
		}
		catch (FileNotFoundException fnfe) {
			// A path that cannot be opened becomes InvalidValueException naming the option and
			// value, and the writers stay unchanged.
			throw new InvalidValueException(optName, optVal, fnfe);
		}

		// A log opened by an earlier -verbose is closed before its writers are replaced.
		if (verboseFlag && verboseWriter != stdoutWriter)
			verboseWriter.close();

		processWriter = new PrintWriter(
			new TeeOutputStream(System.out, fos), true);
		
		errorWriter = new PrintWriter(
			new TeeOutputStream(System.err, fos), true);
		
		verboseWriter = new PrintWriter(fos, true);
	}
	
	/**
	 * Разбор аргументов командной строки установки.
	 * 
	 * @exception ArgumentException
	 *                при ошибке в значении или неизвестном аргументе.
	 */
	private void parseOptions() throws ArgumentException {

		// Опции, распознанные данным методом, за исключением '-help'.
		BitSet occasionalOptions = (BitSet)handledOptions.clone();

		// destFlag lets a second -dest be rejected instead of silently replacing the first.
		boolean destFlag = false;

		for (int i = 0; i < optionNames.length; i++) {

			if (optionNames[i].equalsIgnoreCase("skipFiles")) { //$NON-NLS-1$
				skipFilesEnabled = true;
				// skipFiles works with or without a value; without one, skipFilesPath stays null
				// and no old log is deleted below.
				if (optionValues[i] != null)
					skipFilesPath = new String(optionValues[i]);
				
				handledOptions.set(i);
				occasionalOptions.set(i);
			}
			
			if (optionNames[i].equalsIgnoreCase("rmsetting")) { //$NON-NLS-1$
				// rmsetting is a pure flag, so a value after it, as in -rmsetting x, is rejected.
				if (optionValues[i] != null)
					throw new InvalidValueException(optionNames[i], optionValues[i]);
				else {					
					removeSettingsFlag 	= true;
					handledOptions.set(i);
					occasionalOptions.set(i);
				}
			}

            if (optionNames[i].equalsIgnoreCase("dest")) {  //$NON-NLS-1$
                // -dest requires a value, which is taken as a File path without checking that it
                // exists.
                if (optionValues[i] == null)
                    throw new ExpectedArgumentException(optionNames[i]);

                if (destFlag)
                    throw new InvalidArgumentException(optionNames[i], "dest"); //$NON-NLS-1$

                destDir = new File(optionValues[i]);

                destFlag = true;
                handledOptions.set(i);
                occasionalOptions.set(i);
            }
			
            if (optionNames[i].equalsIgnoreCase("verbose")) { //$NON-NLS-1$

            	// With a path, -verbose opens a log through openVerboseLog; without one, verbose
            	// messages go to standard output and the process and error writers stay unchanged.
            	if (optionValues[i] != null)
                	openVerboseLog(optionNames[i], optionValues[i]);
            	else 
            		verboseWriter = stdoutWriter;
            	
            	verboseFlag = true;
            	handledOptions.set(i);
            	occasionalOptions.set(i);
            }

            if (optionNames[i].equalsIgnoreCase("force")) { //$NON-NLS-1$
            	forceFlag = true;
            	handledOptions.set(i);
            	occasionalOptions.set(i);
            }
            
			if (optionNames[i].equalsIgnoreCase("install")) { //$NON-NLS-1$
				
				// Only one action may be chosen: -install is accepted when no action, install or
				// help has been seen. For -uninstall -install, action is 2, and the exception
				// names getActionNames()[1], "uninstall", as the conflict.
				if (action != 0 && action != 1 && action != 3)
					throw new InvalidArgumentException(optionNames[i],
						getActionNames()[action - 1]);
				
				// Under help the action stays 3 and the install bit is left to the xor step below;
				// otherwise the option is consumed here.
				if (action != 3) {
					action = 1;
					handledOptions.set(i);					
				}
				
				occasionalOptions.set(i);
				
				// A missing value and "all" both leave actionArgument null, so callers see
				// "-install all" and plain "-install" the same way.
				if (optionValues[i] == null || 
					optionValues[i].equalsIgnoreCase("all")) 
					
					actionArgument = null;
				else
					actionArgument = optionValues[i];
			}

			if (optionNames[i].equalsIgnoreCase("uninstall")) { //$NON-NLS-1$
				
				if (action != 0 && action != 2 && action != 3)
					throw new InvalidArgumentException(optionNames[i],
							getActionNames()[action - 1]);
					
				if (action != 3) {
					action = 2;
					handledOptions.set(i);
				}

				occasionalOptions.set(i);
				// Unlike install, the uninstall value is kept as given, including "all".
				actionArgument = optionValues[i];
			}

            if (optionNames[i].equalsIgnoreCase("help")) { //$NON-NLS-1$
                // -help overrides any action chosen earlier without a conflict check, and it is
                // never added to occasionalOptions.
                action = 3;
                handledOptions.set(i);
            }
			
            if (optionNames[i].equalsIgnoreCase("installed")) { //$NON-NLS-1$
                if (action != 0 && action != 4 && action != 3)
                    throw new InvalidArgumentException(optionNames[i],
                            getActionNames()[action - 1]);
                    
                if (action != 3) {
                    action = 4;
                    handledOptions.set(i);
                }

                occasionalOptions.set(i);
                // -installed takes no value; a value is rejected after the action has already been
                // recorded.
                if (optionValues[i] != null)
                    throw new InvalidArgumentException(optionNames[i]);
            }
		}			

		// One of install, uninstall, help or installed is required, and the exception lists all
		// four action names.
		if (action == 0)
			throw new ExpectedArgumentException(getActionNames());

		// xor flips the handled bit of every position in occasionalOptions, while -help's own bits
		// stay set. Options that were marked handled become unhandled again, so packages may claim
		// them or they are reported as ignored.
		if (action == 3)
			
			// В режиме '-help' распознанные здесь опции снова считаются
			// необработанными.
			handledOptions.xor(occasionalOptions);

		// Удаляем старый файл пропущенных при установке файлов, если он
		// существует.
		File skipFile;
		// An old skip log is deleted only when -skipFiles came with a path and that file exists.
		if (skipFilesEnabled && 
			skipFilesPath != null && 
			(skipFile = new File(skipFilesPath)).exists())
			
			skipFile.delete();
	}

	// ---------------------------------------------------------------
	
	/**
	 * Передает опции командной строки инсталляторам пакетов и выводит
	 * список опций, не обработанных ни одним из них.
	 * 
	 * @param pkgs
	 *            Набор пакетных инсталляторов.
	 * 
	 * @exception ArgumentException
	 *                при ошибке в значении или неизвестном аргументе.
	 */
	public final void applyPackageOptions(Map pkgs) throws ArgumentException {
		
		// Each value of pkgs is itself a Map whose first key is the package's PackageInterface;
		// other entries are not read here. An empty inner map would make next() throw
		// NoSuchElementException.
		Iterator packages = pkgs.values().iterator();

		while(packages.hasNext()) {
			
			Map pkgInfo = (Map)packages.next();			
			
			PackageInterface pi = 
				(PackageInterface)pkgInfo.keySet().iterator().next();
			
			// All packages share one handledOptions set, so a bit set by one package is visible to
			// the next, in the value iteration order of pkgs.
			pi.parseArgs(optionNames, optionValues, handledOptions, this);
		}

		// Если опция для конкретного модуля, то это должно проявиться, когда они
		// все пройдутся. То есть проверка на неопределенность ключей происходит в
		// последнюю очередь.
		
		StringBuffer b = new StringBuffer(0);
		
		// Only positions claimed by neither a general rule nor any package are listed.
		for (int i = 0; i < optionNames.length; i++)
			
			// Неиспользованные ключи выводятся в поток ошибок.
			if (!handledOptions.get(i)) {
				b.append(", ");	//$NON-NLS-1$
				b.append(optionNames[i]);
			}

		if (b.length() != 0) {
			// Each name is prefixed with ", ", and substring(2) drops the first separator:
			// unclaimed foo and bar give "foo, bar". This is only a warning on the error writer;
			// no exception is thrown.
			String msg = MessageFormat.format(
					resourceBundle.getString("err.optionsIngored"), new String[] {b.substring(2)}); //$NON-NLS-1$
			getErrorWriter().println(msg);
		}
	}

	// =================================================================
	
	/**
	 * Возвращает флаг ключа с именем '<code>skipFiles</code>'.
	 */
	public final boolean isSkipFiles() {
		return this.skipFilesEnabled;
	}
	
	/**
	 * Возвращает лог-файл пропущенных при установке файлов.
	 */
	public final String skipFilesLog() {
		return this.skipFilesPath;
	}
	
	/**
	 * Возвращает вектор с информацией о всех пропущенных при установке
	 * файлах.
	 */
	public final Vector getSkipedFiles() {
		// The live Vector is returned, so callers see, and can change, the entries added by
		// addSkipFile.
		return this.skippedFiles;
	}
	
	/**
	 * Добавляет информацию об одном пропущенном при установке файле.
	 */
	public final void addSkipFile(String path) {
		this.skippedFiles.add(path);
	}
	
	/**
	 * Возвращает флаг ключа с именем '<code>rmsetting</code>'.
	 */
	public final boolean isRemoveSettings() {
		return this.removeSettingsFlag;
	}

	/**
	 * Возвращает флаг ключа с именем '<code>force</code>'.
	 */
	public final boolean isForce() {
		return this.forceFlag;
	}

	/**
	 * Возвращает флаг запрашиваемого действия. Возвращаемые значения:
	 * <li>0 - режим установки/удаления полностью не выбран</li>
	 * <li>1 - выбран режим установки</li>
	 * <li>2 - выбран режим удаления</li>
	 * <li>3 - режим списка аргументов и помощи по установке/удалению</li>
	 * <li>4 - режим вывода всех установленных модулей JCP</li>
	 */
	public final int getAction() {
		return action;
	}

	/**
	 * Возвращает аргумент для флага действия. Возвращается
	 * <code>null</code> при вызове без аргумента или без использования
	 * параметра '<code>action</code>'.
	 * 
	 * @return Аргумент действия.
	 */
	public final String getActionArgument() {
		return actionArgument;
	}

	/**
	 * Возвращает флаг режима инсталлирования всей компоненты JCP. 
	 * 
	 * @return флаг режима инсталлирования всей компоненты JCP или нет.
	 */
	public final boolean isFullInstall() {
		// True only when the action argument equals "all" ignoring case; since -install maps "all"
		// to null, this holds for -uninstall all.
		return "all".equalsIgnoreCase(actionArgument); //$NON-NLS-1$
	}

	/**
	 * Возвращает текущее состояние потока вывода отладочных сообщений.
	 * 
	 * @return Текущее состояние потока вывода отладочных сообщений.
	 */
	public final PrintWriter getVerboseWriter() {
		// This is standard output after a bare -verbose, the file-only writer after -verbose with
		// a path, and otherwise the NullOutputStream writer set at construction.
		return verboseWriter;
	}

	/**
	 * Возвращает флаг ключа '<code>verbose</code>', при котором отладочные
	 * сообщения выводятся в '<code>getVerboseWriter()</code>'.
	 * 
	 * @return '<code>true</code>', если задан ключ '<code>verbose</code>'.
	 */
	public final boolean isVerboseWriter() {
		return verboseFlag;
	}
	
	/**
	 * Возвращает текущее состояние потока вывода сообщений о всех шагах процесса
	 * установки/удаления.
	 *
	 * @return Текущее состояние потока вывода сообщений о всех шагах процесса
	 *         установки/удаления.
	 */
	public final PrintWriter getProcessWriter() {
		return processWriter;
	}

	/**
	 * Возвращает текущее состояние потока вывода сообщений об ошибках при
	 * установке/удалении в любом режиме.
	 *
	 * @return Текущее состояние потока вывода сообщений об ошибках при
	 *         установке/удалении в любом режиме.
	 */
	public final PrintWriter getErrorWriter() {
		return errorWriter;
	}

	/**
	 * Выталкивает все данные из буферов потоков вывода, необходимых процессу
	 * установки/удаления.
	 */
	public final void flushWriters() {

		errorWriter.flush();
		processWriter.flush();
		verboseWriter.flush();
	}
	
	// =================================================================

	/**
	 * Возвращает '<code>true</code>', если текующая строка '<code>arg</code>'
	 * соответствует опции.
	 */
	private static boolean isOption(String arg) {

		// An argument is an option when it is non-empty, starts with '-' and its second character
		// is not '-'. So "-install" and a lone "-" are options, while "", "JCP" and "--dest" can
		// only be values.
		if (arg.length() == 0 || arg.charAt(0) != '-' || 
				(arg.length() != 1 && arg.charAt(1) == '-'))

			return false;
		else
			return true;
	}
	
	/**
	 * Возвращает строку '<code>option</code>' с отсеченным первым символом
	 * '-'.
	 */
	private static String dropFirstChar(String option) {
		// Callers check isOption first, so the string is never empty here; a lone "-" yields an
		// empty name.
		return option.substring(1);
	}
	
	/**
	 * Возвращает строку '<code>opt</code>' с отсеченным первым символом '-',
	 * если он присутствует.
	 */
	private static String stripLeadingDash(String opt) {

		String result = opt;
		
		// At most one dash is removed: a value written as "--x", which isOption rejects as an
		// option, becomes "-x".
		if (opt.length() > 0 && opt.charAt(0) == '-') 
			result = opt.substring(1);
	
		return result;
	}
	
	/**
	 * Разделяет опции на массив имен опций и связанных с ними значений.
	 *  
	 * @return Массив двух масствов выделенных данных. Первое - имя опции,
	 *         второе - соответсвующее опции значение, если таково имеется.
	 *         Для опции без указанного значения соответсвующий ей элемент
	 *         массива значений равен '<code>null</code>'.
	 * @exception ArgumentException
	 *                при ошибке разбора аргументов.
	 */
	private static String[][] splitOptions(String args[]) throws ArgumentException {

		// The first pass counts options so both arrays can be sized exactly; every other argument
		// is expected to be a value.
		int numberOfOptions = 0;
		
		for (int i = 0; i < args.length; i++)
			if (isOption(args[i]))
				numberOfOptions++;
		
		String optNames[] = new String[numberOfOptions];
		String optValues[] = new String[numberOfOptions];
		
		// argPtr walks args while i counts options. Each option takes the next argument as its
		// value if that argument is not an option, so at most one value is consumed per option.
		// For example, {"-install", "JCP", "-verbose"} gives names {install, verbose} and values
		// {"JCP", null}.
		for (int argPtr = 0, i = 0; i < optNames.length; i++) {
			
			// An argument that is neither an option nor a consumed value stops parsing: a leading
			// "JCP" fails, and so does "v2" in {"-a", "v1", "v2", "-b"}. An extra value after the
			// last option is never examined, because the loop ends after the counted options.
			if (!isOption(args[argPtr]))
				throw new InvalidArgumentException(args[argPtr]);

			optNames[i] = dropFirstChar(args[argPtr++]);

			if (argPtr < args.length && !isOption(args[argPtr]))
				optValues[i] = stripLeadingDash(args[argPtr++]);
		}

		return new String[][] {optNames, optValues};
	}
	
	// =================================================================
}
