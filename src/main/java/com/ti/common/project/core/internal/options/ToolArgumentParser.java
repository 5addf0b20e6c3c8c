package com.ti.common.project.core.internal.options;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.build.BuildSecurityPolicy;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.runtime.Platform;

/**
 * The <tt>ToolArgumentParser</tt> class parses tool argument strings
 * into arguments and maps them to the options of the tool.
 * 
 */
public class ToolArgumentParser {
	/**
	 * The simple container object for an argument.
	 * <p>
	 * An <tt>Arg</tt> object contains a generic interpretation of a flag
	 * and a value associated to the flag.
	 * </p>
	 * <p>
	 * A leading (!) in the raw flag string signifies the "unset"
	 * semantics; a leading (&lt;) signifies the "prepend" semantics.
	 * </p>
	 */
	public class Arg {
		/**
		 * name, value and extensionOption are computed lazily by their getters. A null field means
		 * "not computed yet", so a lookup that yields null is repeated on every call.
		 */
		private final String rawFlagString;
		private final String flagString;
		private String name;
		private String value;
		private IOption extensionOption;
		private boolean toUnset;
		private boolean toPrepend;

		/**
		 * Creates an argument with specified flag string.
		 * <p>
		 * The flag string may contain leading characters that would cause
		 * special treatments for the argument. These leading characters
		 * are extracted out of the flag string and set to the storage of
		 * this <tt>Arg</tt> object per the indications given by the
		 * leading character. For instance, if the input flag string has
		 * a leading (!) char, the flag string is recorded as unset mode
		 * and the method {@link #toUnset()} returns <em>true</em>.
		 * </p>
		 * 
		 * @param flagString the string initialize this <tt>Arg</tt> object
		 */
		public Arg(String flagString) {
			// Keep the original string; the flagString parameter
			// is stripped below.
			//
			rawFlagString = flagString;

			// The flag string must be non-empty, and must not be just "!", or charAt(0) throws.
			// "!" is checked before "<", so "!<-x" is unset and prepend, while "<!-x" is prepend
			// only, with the flag "!-x".
			boolean toUnset = (flagString.charAt(0) == UNSET);
			if (toUnset) {
				flagString = flagString.substring(1); // get rid of '!'
			}
			boolean toPrepend = (flagString.charAt(0) == PREPEND);
			if (toPrepend) {
				flagString = flagString.substring(1); // get rid of '<'
			}
			this.flagString = flagString;
			this.toUnset = toUnset;
			this.toPrepend = toPrepend;

			// The real parsing would be carried out by the getter
			// operation to defer to the time that users really
			// want to know about the name or the value of the
			// argument.
			//
		}

		/**
		 * Creates an argument with specified flag string and unset.
		 * <p>
		 * If <code>toUnset</code> is set, the raw flag string is the
		 * given flag string prefixed with (!).
		 * </p>
		 * 
		 * @param flagString the string initialize this <tt>Arg</tt> object
		 * @param toUnset whether this is an "unset" argument
		 */
		public Arg(String flagString, boolean toUnset) {
			// This form never sets prepend and does not strip leading characters from flagString.
			this.rawFlagString = (toUnset ? (UNSET
					+ flagString) : flagString);
			this.flagString = flagString;
			this.toUnset = toUnset;
		}

		/**
		 * Creates a clone of this argument with the "unset" signal
		 * reversed.
		 * 
		 * @return a new argument that is the negation of this one
		 */
		public Arg createNegativeClone() {
			// Flips only the unset marker and keeps prepend, for example "!<-x" gives "<-x" and
			// "-x" gives "!-x".
			return new Arg((toUnset ? "" : String.valueOf(UNSET)) + (toPrepend ? String.valueOf(PREPEND) : "") + flagString);
		}

		@Override
		public int hashCode() {
			// Hash and equality use the raw string, so "-x" and "!-x" are different arguments.
			return (this.rawFlagString == null ? 0 : this.rawFlagString
					.hashCode());
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			// The exact class check means an instance of a subclass equals only itself.
			if (obj.getClass() != Arg.class) {
				return false;
			}
			Arg other = (Arg) obj;
			if (this.rawFlagString == null) {
				if (other.rawFlagString == null) {
					return true;
				} else {
					return false;
				}
			}
			return this.rawFlagString.equals(other.rawFlagString);
		}

		@Override
		public String toString() {
			return getRawFlagString();
		}

		/**
		 * Returns the string stored by this object.
		 * <p>
		 * The "raw flag string" means that the flag string has not been
		 * chewed off the "unset" and "prepend" qualifiers.
		 * </p>
		 * 
		 * @return the raw string stored by this argument
		 */
		public String getRawFlagString() {
			return rawFlagString;
		}

		/**
		 * Returns whether this argument is an "unset" argument or not.
		 * 
		 * @return <em>true</em> if this is an "unset" argument; or
		 *         <em>false</em> otherwise
		 */
		public boolean toUnset() {
			return toUnset;
		}

		/**
		 * Returns whether this argument is a "prepend" argument or not.
		 * 
		 * @return <em>true</em> if this is a "prepend" argument; or
		 *         <em>false</em> otherwise
		 */
		public boolean toPrepend() {
			return toPrepend;
		}

		/**
		 * Returns the name of this argument.
		 * 
		 * @return the argument name; or <tt>null</tt> if this argument
		 *         has not been recognized
		 */
		public String getName() {
			if (name == null) {
				// The returned name is lowercased when the alias map is case-insensitive; only its
				// length is compared against flagString.
				name = extractOptionName(flagString, extensionTool);
			}
			return name;
		}

		/**
		 * Returns the value of this argument.
		 * <p>
		 * The returned string is <em>not</em> guaranteed to conform
		 * to the legal value of the associated argument option should
		 * there be one.
		 * </p>
		 * <p>
		 * If this argument has no associated option, <tt>null</tt>
		 * is returned.
		 * </p>
		 * 
		 * @return the argument value; or <tt>null</tt> if this argument
		 *         has not been recognized
		 */
		public String getValue() throws BuildException {
			if (value == null) {
				// getName() is resolved first because the value is taken from the text after the
				// name.
				value = extractOptionValue(flagString, getName(), toUnset,
						getExtensionOption(), extensionTool);
			}
			return value;
		}

		/**
		 * Returns the option that this argument is associated to the
		 * managed project.
		 * <p>
		 * Note that this method returns the "real" IOption instance of the
		 * tool being processed by the <tt>ToolArgumentParser</tt>; as
		 * opposed to the {@link #getExtensionOption()} that returns
		 * the option of the extension tool.
		 * </p>
		 * <p>
		 * If there exists no associated option for this argument, <tt>null</tt>
		 * is returned.
		 * </p>
		 * 
		 * @return the option that this argument is associated to;
		 *         or <tt>null</tt> if no such option has been found
		 */
		public IOption getOption() {
			IOption extOption = getExtensionOption();
			if (extOption == null) {
				return null;
			}

			// Maps the extension option back to this tool's own option; this is null when the tool
			// has no option with that super-class.
			return tool.getOptionBySuperClassId(extOption.getId());
		}

		/*
		 * Looks up and caches the option of the extension tool that
		 * this argument belongs to.
		 */
		private IOption getExtensionOption() {
			if (this.extensionOption == null) {
				IOption option = findOption(getName(), extensionTool);
				if (option != null) {
					// A boolean option only matches if the whole
					// flag string is its name.
					try {
						// A boolean option matches only when the alias covers the whole flag. With
						// alias "-g", the flag "-gdwarf" is rejected and "-gdwarf" becomes the
						// name.
						if (option.getValueType() == IOption.BOOLEAN &&
								name != null && name.length() != flagString.length()) {
							option = null;

							// Use the flag string as the name instead.
							//
							name = flagString;
						}
					} catch (BuildException x) {
						/* keep silent, please */
					}
				}
				// A null result is not remembered, so unknown arguments repeat the lookup.
				this.extensionOption = option;
			}
			return this.extensionOption;
		}
	}

	private static final char UNSET = '!';
	private static final char PREPEND = '<';
	private static final String STR__EMPTY = ""; //$NON-NLS-1$
	private static final ArgFactory DEFAULT_ARG_FACTORY = new ArgFactory();

    private final String line;
    private final ITool tool;
    private final ITool extensionTool;
    /**
     * Replaced by the re-tokenized list when the tool is the archiver.
     */
    private List<String> preParsedLine;
    private List<Arg> args;
    /**
     * Keyed by root super-class id; built once on the first findArguments call.
     */
    private Map<String, List<Arg>> argIndex;
    private ArgFactory argFactory;

    /**
     * The factory of argument objects.
     */
    public static class ArgFactory {
    	/**
    	 * Create an <tt>Arg</tt> object from an argment string.
    	 * <p>
    	 * By default, this method will return an instance of type
    	 * {@link Arg}. Subclasses may override this method to
    	 * return an arbitrary subtype of the <tt>Arg</tt> class.
    	 * </p>
    	 * 
    	 * @param rawFlagString the string for this flag
    	 * @param parser the arguemnt parser
    	 * @return a new argument
    	 */
    	public Arg createArg(String rawFlagString, ToolArgumentParser parser) {
    		// Arg is an inner class, so each instance is bound to the parser that creates it and
    		// uses its tools.
    		return parser.new Arg(rawFlagString);
    	}
    }

    /**
     * Creates an argument parser for a complete argument string line.
     *
     * @param line the argument string line
     * @param tool the tool associated with the argument string line
     */
    public ToolArgumentParser(String line, ITool tool) {
        this.line = line;
        this.tool = tool;
        // Aliases and options are looked up on the extension super-class; getOption maps results
        // back to this tool.
        this.extensionTool = CTIProjectCoreUtils.getExtensionSuperClass(tool);
    	this.preParsedLine = null;
    }

    /**
     * Creates an argument parser from a pre-parsed line.
     * 
     * @param preParsedLine the list of strings representing the
     *                      fully parsed individual strings
     * @param tool the tool associated with the argument string line
     */
    public ToolArgumentParser(List<String> preParsedLine, ITool tool) {
        this.line = null;
        this.tool = tool;
        this.extensionTool = CTIProjectCoreUtils.getExtensionSuperClass(tool);
    	this.preParsedLine = preParsedLine;
    }
    
    /**
     * Sets an argument factory for this parser.
     * <p>
     * By default, the returned <tt>Arg</tt> objects are of type
     * {@link Arg}; the given factory may create other types.
     * </p>
     * 
     * @param argFactory the argument factory to be applied
     */
    public void setArgFactory(ArgFactory argFactory) {
    	this.argFactory = argFactory;
    }

    /**
     * Returns the sequence of arguments parsed from the string line.
     * <p>
     * The results are cached; later calls return the same list.
     * </p>
     * <p>
     * If the raw argument string consists of only whitespace characters,
     * then no complete arguments would be parsed from the given string
     * so an empty list is returned.
     * </p>
     * 
     * @return the sequence of arguments parsed from the string line
     */
    public List<Arg> parseAll() {
        // Parsed only once; later calls return the same mutable list.
        if (args != null) {
            return args;
        }

        args = new LinkedList<Arg>();

        // With neither a line nor a pre-parsed list, the result is an empty list.
        if (preParsedLine == null) {
        	preParsedLine = preParseLine(line);
        }
        if (preParsedLine != null) {
        	// The archiver command line is re-tokenized: flags stay as
        	// they are, values containing a dot or a pair of quotes become
        	// "-o" arguments and, for the TI tool chain, any other token
        	// is split into single-character arguments.
        	//
        	IConfiguration configuration = CTIProjectCoreUtils.getConfiguration(tool);
        	// Identity comparison with the tool chain's archiver. For the TI tool chain, "rv"
        	// becomes "r" and "v", and "lib.a" becomes "-olib.a".
        	if (tool == CTIProjectCoreUtils.getArchiverTool(configuration.getToolChain())) {
                List<String> reParsedLine = new LinkedList<String>();
                for (String flagString : preParsedLine) {
                  List<String> flags = preParseLine(flagString, true);
                  for (String flag: flags) {
                    // Tokens from preParseLine are never empty, so charAt(0) is safe here.
                    if (  (flag.charAt(0) == '-') ||
                          (flag.charAt(0) == '@') ||
                          (flag.charAt(0) == UNSET)) {
                      reParsedLine.add(flag); // flag string
                    }
                    else if (flag.contains(".") || (CTIProjectCoreUtils.countQuotes(flag) == 2)) {
                      reParsedLine.add("-o" + flag); // normal value
                    }
                    else
                    {
                        // Treat each char of the rest of the value strings
                        // as an argument in the TI argument style.
                        //
                        if (CTIProjectCoreUtils.getToolChain(configuration) == 
                            ICommonTypes.ToolChain.TI){
                            for (int i = 0; i < flag.length(); i++) {
                                reParsedLine.add(Character.toString(flag.charAt(i)));
                            }
                        }
                        else {
                            reParsedLine.add(flag);
                        }
                    }
                  }
                }
                // Replacing the stored list does not re-tokenize it later, because args is already
                // cached.
                preParsedLine = reParsedLine;
              }

        	for (String flagString: preParsedLine) {
        		args.add(createArg(flagString));
        	}
        }

        return args;
    }

    /**
     * Returns the arguments whose option has the same root super-class
     * as the given option.
     * <p>
     * If no arguments match, an empty list is returned.
     * </p>
     *
     * @param option the option being cross-referenced
     * @param tool the tool for the cross-reference search
     *
     * @return the sequence of arguments matched by the annotated argument
     *         option; or an empty list if there is no arguments matching
     *         the annotated option
     */
    public List<Arg> findArguments(IOption option, ITool tool) {
    	if (argIndex == null) {
    		argIndex = new HashMap<String, List<Arg>>();
    		// Arguments with no known option are never indexed, so findArguments cannot return
    		// them.
    		for (Arg arg: parseAll()) {
    			IOption extOption = arg.getExtensionOption();
    			if (extOption == null) {
    				// Skip arguments without a known option.
    				//
    				continue;
    			}
    			String key = CTIProjectCoreUtils.getRootSuperClass(extOption).getId();
    			List<Arg> keyArgs = argIndex.get(key);
    			if (keyArgs == null) {
    				argIndex.put(key, (keyArgs = new LinkedList<Arg>()));
    			}
    			keyArgs.add(arg);
    		}
    	}
        List<Arg> arguments = argIndex.get(CTIProjectCoreUtils
        		.getRootSuperClass(option).getId());
        
        // The empty list is immutable; callers must not add to it.
        return (arguments != null ? arguments : Collections.<Arg> emptyList());
    }

    private Arg createArg(String flagString) {
    	// Without a custom factory, plain Arg objects are created.
    	return (this.argFactory != null ?
    			this.argFactory.createArg(flagString, this) :
                    DEFAULT_ARG_FACTORY.createArg(flagString, this));
    }
    
    private static String extractOptionName(String argString, ITool owner) {
        // Returns null when no command map exists for the option-defining super-class.
        Map<String, String> aliasMap = CommonProjectCorePlugin.getDefault()
        		.getOptionCommandMap(CTIProjectCoreUtils.getOptionDefiningSuperClass(owner).getId());
        if (aliasMap == null) {
        	return null;
        }

        // Matching is case-insensitive unless the map's "isCaseSensitive" entry is "true"; the
        // English locale keeps lowercasing stable across default locales.
        if (!Boolean.valueOf(aliasMap.get("isCaseSensitive"))) {
            argString = argString.toLowerCase(Locale.ENGLISH);
        }

        // Look for the longest leading part of the argument string
        // that is a known alias.
        //
        for (int prefixLength = argString.length();
        	prefixLength >= 1; prefixLength--) {
        	String testAlias = argString.substring(0, prefixLength);
	        if (aliasMap.containsKey(testAlias)) {
	        	return testAlias;
	        }
        }

        return null;
    }

    private static String extractOptionValue(String argString,
    		String optionName, boolean isUnset, IOption argOption, ITool tool)
    		throws BuildException {
        if (argOption == null || optionName == null) {
        	return null;
        }
        // A bare flag that is not an unset yields "true" for a boolean, the composed ID for an
        // enumeration, and null for other types.
        if (optionName.length() == argString.length() && !isUnset) {
        	if (argOption.getValueType() == IOption.BOOLEAN) {
        		return Boolean.TRUE.toString();
        	}
        	else if (argOption.getValueType() == IOption.ENUMERATED) {
        		// The value of an enumerated option is the ID composed
        		// from its holder tool and the tag of the option name.
        		//
                IOption baseOption = CTIProjectCoreUtils.getRootSuperClass(argOption);
                String enumTag = getOptionTag(optionName, tool);
                return CTIProjectCoreUtils.composeOptionId(
                     (ITool)baseOption.getOptionHolder(), enumTag);
        	}
        	return null;
        }

        // The logic intuition is that whereever the option name
        // gets left, parse the stream right after it.
        //
        String value = argString.substring(optionName.length()).trim();

        // Enumerated options take their value after the full option
        // command, unless the command is "@mutex".
        //
        if (argOption.getValueType() == IOption.ENUMERATED &&
            !"@mutex".equals(argOption.getCommand()) && //$NON-NLS-1$
            argString.startsWith(argOption.getCommand())) {
        	value = argString.substring(argOption.getCommand().length()).trim();
        }

        if (!value.isEmpty() && value.charAt(0) == '=') {
        	value = value.substring(1).trim();
        }

        // Special case for the isUnset flag -- equivalent to
        // having the default value set again.
        //
        if (isUnset) {
            String unsetValue = null;

        	try {
            	// Switches on the basic value type, while the checks above use the value type.
            	switch (argOption.getBasicValueType()) {
	        	case IOption.BOOLEAN:
	        		unsetValue = Boolean.FALSE.toString();
	        		break;
	        	case IOption.ENUMERATED:
	        		unsetValue = argOption.getApplicableValues()[0];
	        		break;
				case IOption.STRING:
					unsetValue = STR__EMPTY;
					break;
	        	case IOption.STRING_LIST:
                    unsetValue = UNSET + value;
                    break;
        		default:
                    // Do NOTHING for the UNDEF type
        		}
        	}
        	catch (BuildException x) {
        		// No default value for the unset-value is OK; it
        		// stays null.
        		//
        		/* keep silent, please */
        	}
            value = unsetValue;
        }

		// At this point, we do not care about guaranteeing to
        // have the value string to be legal.
        //
        return value;
    }

    private static IOption findOption(String optionAlias, ITool tool) {
    	if (optionAlias == null) {
    		return null;
    	}

    	// Without a tag for the alias, no option is found.
    	String tag = getOptionTag(optionAlias, tool);
    	if (tag == null) {
    		return null;
    	}

		IOption option = CTIProjectCoreUtils.getOptionByTag(tool, tag);
		if (option != null) {
			return option;
		}

        // Fall back to the part of the tag before the first dot.
        //
        int dotIndex = tag.indexOf('.');
        // Falls back to the tag part before the first dot, for example "a.b" falls back to "a".
        if (dotIndex != -1) {
        	tag = tag.substring(0, dotIndex);
        	option = CTIProjectCoreUtils.getOptionByTag(tool, tag);
        	if (option != null) {
        		return option;
        	}
        }

		return null;
   }
        
    private static String getOptionTag(String optionAlias, ITool tool) {
    	return CommonProjectCorePlugin.getDefault().getOptionTag(
    			CTIProjectCoreUtils.getOptionDefiningSuperClass(tool).getId(), optionAlias);
    }

    /**
     * Parses an argument strings into individual argument's preliminary
     * representing string.
     * <p>
     * The string is split at whitespace, quoted parts containing
     * whitespace are joined again, and values are merged into the
     * preceding flag.
     * </p>
     * 
     * @param argString the argument string
     * @return the parsed argument string
     */
    public static List<String> preParseLine(String argString) {
        return preParseLine(argString, false);
    }

    /**
     * Parses an argument strings into individual argument's preliminary
     * representing string.
     * <p>
     * The string is split at whitespace and quoted parts containing
     * whitespace are joined again. Unless only tokenizing, values are
     * merged into the preceding flag.
     * </p>
     * 
     * @param argString the argument string
     * @param flagStringOnly only tokenize, without merging values
     *        into their flags
     * @return the parsed argument string
     */
    public static List<String> preParseLine(String argString, boolean flagStringOnly) {
        if (argString == null) {
            return null;
        }

        // Splitting on single whitespace characters leaves empty tokens for runs of whitespace;
        // these are skipped below.
        List<String> parsedLine = new LinkedList<String>(Arrays.asList(argString.split("\\s"))); //$NON-NLS-1$

        List<String> params = new LinkedList<String>();
        for (int pIndex = 0, str_size = parsedLine.size();
            pIndex < str_size; pIndex++) {
            String flagString = parsedLine.get(pIndex);

            // Skip the empty strings left by consecutive whitespace.
            //
            if (flagString.length() == 0) {
            	continue;
            }

            int numberQuotes = CTIProjectCoreUtils.countQuotes(flagString);

            // Let's reconstruct those string arguments
            // by appending the next part with one leading
            // whitespace character that we naively destroyed
            // by the split command earlier.
            //
            if (numberQuotes % 2 == 1) {
                // A token with an odd number of quotes absorbs following tokens until one with an
                // odd count closes it. Rejoining uses one space, so '-D"a  b"' becomes '-D"a b"'.
                // An unclosed quote absorbs the rest of the line.
                while (++pIndex < parsedLine.size()) {
                    String continuedFlagString =
                        parsedLine.get(pIndex);
                    flagString = flagString + ' '
                        + continuedFlagString;
                    numberQuotes = CTIProjectCoreUtils.countQuotes(
                        continuedFlagString);
                    if (numberQuotes % 2 == 1) {
                        break;
                    }
                }
            }

            // Remove the quotes around a quoted flag unless it is
            // the value of --cfgArgs or --compileOptions.
            //
            if (flagString.startsWith("\"-")) {
            	// Compared with the whole previous entry, which after merging must equal the flag
            	// exactly.
            	String previousParam = null;
            	if (params.size() > 0) {
            		previousParam = params.get(params.size() - 1);
            	}
            	boolean unquote = true;
            	if ("--cfgArgs".equals(previousParam) ||
            		"--compileOptions".equals(previousParam)) {
            		unquote = false;
            	}
                if (unquote)
                    flagString = CTIProjectCoreUtils.unquote(flagString);
            }

            if (!flagStringOnly && params.size() > 0) {
                // Every argument that does not start with one of
                // the flag chars is merged into the preceding
                // string item.
                //
                char startChar = flagString.charAt(0);
                // Values are merged into the preceding flag, so "-o out.obj" stays one entry. A
                // value at the very start stays on its own, and "xdc.tools.configuro" is never
                // merged.
                if (startChar != '-' &&
                	startChar != '@' &&
                	startChar != UNSET &&
                	startChar != PREPEND &&
                	!flagString.equals("xdc.tools.configuro")) {
                    flagString = params.remove(params.size() - 1) +
                        ' ' + flagString;
                }
            }

            params.add(flagString);
        }

        return params;
    }

    /**
     * Tokenize string arguments for Java runtime execution.
     * <p>
     * The command is tokenized here before it is passed to the
     * Java runtime.
     * </p>
     * 
     * @param argString the string to be tokenized
     * @return the tokenized string including stripping of quotes
     *         in the original tokens.
     */
    public static String[] tokenizeCommandForJavaExec(String argString)
    {
    	// Strips the trimmed limit prefix when the command starts with it; argString must not be
    	// null.
    	String limitCommand = BuildSecurityPolicy.INSTANCE.limitPerFileResources();
    	if (limitCommand != null && argString.startsWith(limitCommand = limitCommand.trim())) {
    		argString = argString.substring(limitCommand.length());
    	}
        List<String> commandList = preParseLine(argString, true);
        if (commandList.size() > 0) {
            // The first token is the program and is unquoted; the
            // remaining tokens are handled depending on whether the
            // operating system is Windows.
            //
            List<String> tokenizedCommand = new LinkedList<String>();
            // The program token is always unquoted, whatever the OS.
            tokenizedCommand.add(CTIProjectCoreUtils.unquote(
            		commandList.remove(0)));
            for (String flagString: commandList) {
                if (flagString.startsWith("\"") &&
                    flagString.endsWith("\"")) {
                    // Fully quoted arguments keep their quotes on
                    // Windows and are unquoted elsewhere.
                    //
                    if (Platform.OS_WIN32.equals(
                        Platform.getOS())) {
                        tokenizedCommand.add(flagString);
                    }
                    else {
                        tokenizedCommand.add(CTIProjectCoreUtils.unquote(
                            flagString));
                    }
                }
                else if (Platform.OS_WIN32.equals(Platform.getOS())) {
                    // On Windows the argument is split at whitespace.
                    //
                    String[] tokens = flagString.split("\\s");
                    tokenizedCommand.addAll(Arrays.asList(tokens));
                }
                else {
                    // Get those double quotation chars away from the argument
                    // string so that the Java Runtime tokenizer would pass
                    // the argument string as is.
                    //
                    tokenizedCommand.add(flagString.replaceAll("\"", ""));
                }
            }

            commandList = tokenizedCommand;
        }

        return(commandList.toArray(new String[commandList.size()]));
    }
}
