package com.ti.common.project.core.internal.build;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.internal.CommonProjectCoreMessages;
import com.ti.common.project.core.internal.CommonProjectCorePreferences;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.Platform;

/**
 * A wrapper class for project build security policy handling.
 */
public class BuildSecurityPolicy {
	
	/**
	 * eclipse line argument used to override the security
	 * policy setting of the project.
	 */
	public static String ARG__BUILD_SECURITY_POLICY =
		"-ccs.buildSecurityPolicy";
	
	/**
	 * total build time limit.
	 */
	private static int TOTAL_TIME_LIMIT = 300;
	
	/**
	 * per file execution time limit.
	 */
	private static int PER_FILE_TIME_LIMIT = 10;
	
	/**
	 * per file error limit.
	 */
	private static int PER_FILE_ERROR_LIMIT = 10;
	
	/**
	 * per file stack size limit.
	 */
	private static int PER_FILE_STACK_LIMIT = 1024;

	/**
	 * build security levels.
	 */
	public enum Level {
		
		NORMAL,
		STRICT;
		
		/**
		 * Returns localized display text, which fromString does not accept back; use name() for
		 * stored values.
		 */
		public String toString() {
			if (this == NORMAL) {
				return CommonProjectCoreMessages
					.buildSecurityPolicy_normal;
			} else if (this == STRICT) {
				return CommonProjectCoreMessages
					.buildSecurityPolicy_strict;
			}
			return super.toString();
		}
		
		/**
		 * Null or blank input gives null, meaning no override; any other unknown text gives
		 * NORMAL.
		 */
		public static Level fromString(String levelString) {
			
			if (levelString == null) {
				return null;
			}
			
			levelString = levelString.trim();
			if (levelString.length() == 0) {
				return null;
			}

			try {
				// English locale keeps the upper-casing independent of the default locale, so
				// "strict" always maps to STRICT.
				return Level.valueOf(
					levelString.toUpperCase(Locale.ENGLISH));
			} catch (IllegalArgumentException x) {
				// unknown levels fall back to the normal level
				return NORMAL;
			}
		}
	}
	
	/**
	 * derived build security policy singleton.
	 */
	public static final BuildSecurityPolicy INSTANCE =
		new BuildSecurityPolicy(null);
	
	/**
	 * get a specific BuildSecurityPolicy.
	 * 
	 * @param level - the desired security level.
	 * @return the policy associated with the desired security level.
	 */
	public static BuildSecurityPolicy getPolicyForLevel(Level level) {
		return new BuildSecurityPolicy(level);
	}
	
	/**
	 * security level override.
	 */
	private final Level securityLevel;
	
	/**
	 * total build time limit.
	 */
	private int totalTimeLimit = TOTAL_TIME_LIMIT;
	
	/**
	 * per file execution time limit.
	 */
	private int perFileTimeLimit = PER_FILE_TIME_LIMIT;
	
	/**
	 * per file error limit.
	 */
	private int perFileErrorLimit = PER_FILE_ERROR_LIMIT;
	
	/**
	 * per file stack size limit.
	 */
	private int perFileStackLimit = PER_FILE_STACK_LIMIT;
	
	/**
	 * BuildSecurityPolicy constructor.
	 * 
	 * @param level - the desired security level override.
	 */
	private BuildSecurityPolicy(Level level) {
		
		// The command-line option wins over the level passed in, even for getPolicyForLevel.
		// Parsing it also overwrites this instance's limit fields, so the limits come from the
		// command line whatever the level source.
		Level clArgLevel = parseArguments(Platform.getApplicationArgs());
		
		// priority to the cl argument level
		if (clArgLevel != null) {
			securityLevel = clArgLevel;
		} else {
			securityLevel = level;
		}
	}
	
	/**
	 * Indicates whether the build should stop after the first tool compilation
	 * or linking error.
	 * 
	 * @return <code>true</code> - stop at the first compilation or linking 
	 * error; <code>false</code> - stop at the end of the tool.
	 */
	public boolean stopAtFirstError() {
		return false;
	}
	
	/**
	 * Indicates whether parallel build is allowed whenever possible.
	 * 
	 * @return <code>true</code> - Run make in whatever default configuration of
	 * parallel jobs make chooses to use; <code>false</code> - 
	 * Do not run more than one make at any one time.
	 */
	public boolean allowParallelBuild() {
	
		boolean policy;
		Level level = getSecurityLevel();
		
		switch (level) {
			case STRICT: {
				policy = false;
				break;
			}
			case NORMAL: {
				policy = true;
				break;
			}
			default: {
				policy = true;
				break;
			}
		}
		return policy;
	}

	/**
	 * total time limited defined in seconds.
	 * 
	 * @return The time limit constraining the total cumulative execution time
	 * for the build session.
	 */
	public int limitTotalBuildTime() {
		
		int limit;
		Level level = getSecurityLevel();
		
		switch (level) {
			case STRICT: {
				// Only STRICT limits the total time; NORMAL returns 0. The default is 300 seconds.
				limit = totalTimeLimit;
				break;
			}
			case NORMAL: {
				limit = 0;
				break;
			}
			default: {
				limit = 0;
				break;
			}
		}
		return limit;
	}
	
	/**
	 * The default per file resource limitations set by NIX's
	 * ulimit built-ins.
	 * 
	 * @return The per file resource limitations string.
	 */
	public String limitPerFileResources() {
		
		// Only Linux gets a ulimit prefix; other systems get null at every level.
		if (Platform.OS_LINUX.equals(Platform.getOS()) == false) {
			return null;
		}
		
		String prefixString;
		Level level = getSecurityLevel();
		
		switch (level) {
			case STRICT: {
				// With the defaults this gives "ulimit -t 10 ; ulimit -s 1024 ; ".
				// Integer.toString avoids MessageFormat's locale grouping, which would turn 1024
				// into "1,024".
				prefixString = MessageFormat.format(
					"ulimit -t {0} ; ulimit -s {1} ; ", //$NON-NLS-1$
						Integer.toString(perFileTimeLimit),
						Integer.toString(perFileStackLimit));
				break;
			}
			case NORMAL: {
				prefixString = null;
				break;
			}
			default: {
				prefixString = null;
				break;
			}
		}
		return prefixString;
	}
	
	/**
	 * appends compiler specific limitation flags.
	 * 
	 * @param toolChain - the directed tool chain.
	 * @return The string containing per file compilation resource
	 * limiting flags.
	 */
	public List<String> appendCompilerFlags(ICommonTypes.ToolChain toolChain) {
		
		List<String> flagList;
		Level level = getSecurityLevel();
		
		switch (level) {
			case STRICT: {
				if (toolChain == ICommonTypes.ToolChain.TI) {
					// The TI compiler gets both flags, e.g. "--set_error_limit=10" with the
					// default. Toolchains other than TI and GNU get null, not an empty list.
					flagList = Arrays.asList(
						"--diag_error=66",
						// limit error count
						"--set_error_limit=" + perFileErrorLimit); //$NON-NLS-1$
				}
				else if (toolChain == ICommonTypes.ToolChain.GNU) {
					flagList = Arrays.asList(
						"-fmax-errors=" + perFileErrorLimit); //$NON-NLS-1$
				} else {
					flagList = null;
				}
				break;
			}
			case NORMAL: {
				flagList = null;
				break;
			}
			default: {
				flagList = null;
				break;
			}
		}
		return flagList;
	}
	
	/**
	 * appends linker specific limitation flags.
	 * 
	 * @param toolChain - the directed tool chain.
	 * @return The string containing per file link resource
	 * limiting flags.
	 */
	public List<String> appendLinkerFlags(ICommonTypes.ToolChain toolChain) {
	
		List<String> flagList;
		Level level = getSecurityLevel();
		
		switch (level) {
			case STRICT: {
				// The TI linker gets only the error limit, without the diag_error flag the
				// compiler receives.
				if (toolChain == ICommonTypes.ToolChain.TI) {
					flagList = Arrays.asList(
						// limit error count
						"--set_error_limit=" + perFileErrorLimit);
				}
				else if (toolChain == ICommonTypes.ToolChain.GNU) {
					flagList = Arrays.asList(
						"-fmax-errors=" + perFileErrorLimit); //$NON-NLS-1$
				} else {
					flagList = null;
				}
				break;
			}
			case NORMAL: {
				flagList = null;
				break;
			}
			default: {
				flagList = null;
				break;
			}
		}
		return flagList;
	}
	
	/**
	 * get the current active security policy level.
	 * 
	 * @return The current active policy level.
	 */
	public Level getSecurityLevel() {
		// Preferences are read on every call, so a preference change reaches INSTANCE when no
		// other level is set.
		if (securityLevel != null) {
			return securityLevel;
		}
		else {
			return CommonProjectCorePreferences.getBuildSecurityLevel();
		}
	}
	
	/**
	 * parse the applications argument list for build security policy information.
	 * 
	 * @return The level contained by the application arguments.
	 */
	private Level parseArguments(String[] arguments) {
		
		// no arguments available
		if (arguments.length == 0) {
			return null;
		}
		
		// parse for the parameter
		Level level = null;
		// Only the first occurrence that has a following value is used, since it returns at once;
		// a trailing option with no value is passed over.
		for (int i = 0; i < arguments.length; i++) {
			/*
			 * get the current argument
			 */
			String argument = arguments[i];
			
			/*
			 * if the argument is the parameter name and the value of
			 * it is available then parse it
			 */ 
			if (ARG__BUILD_SECURITY_POLICY.equals(argument)
				&& isParameterAvailable(arguments, i)) {
				String values = arguments[i + 1];
				/*
				 * split the possible parameter value array
				 */
				String[] parameterValues = values.split(","); //$NON-NLS-1$
				// Value format is comma-separated name:value pairs, e.g.
				// "level:strict,totalTimeLimit:600". Pairs without a colon and unknown names are
				// ignored. A repeated name keeps the last value.
				for (String parameterValue : parameterValues) {	
					/*
					 * split the name/value pair
					 */
					String[] nameValue = parameterValue.split(":", 2); //$NON-NLS-1$
					if (nameValue.length == 2) {
						/*
						 * handle the parameter security level
						 */
						if ("level".equals(nameValue[0])) { //$NON-NLS-1$
							// An empty value such as "level:" sets level back to null, dropping an
							// earlier level in the same option.
							level = Level.fromString(nameValue[1]);
						}
						// A non-numeric limit leaves the field unchanged, either its default or an
						// earlier pair's value.
						try {
							/*
							 * handle the parameter total time limit
							 */
							if ("totalTimeLimit".equals(nameValue[0])) { //$NON-NLS-1$
								totalTimeLimit = Integer
									.parseInt(nameValue[1]);
							}
							/*
							 * handle the parameter per file time limit
							 */
							else if ("perFileTimeLimit".equals(nameValue[0])) { //$NON-NLS-1$
								perFileTimeLimit = Integer
									.parseInt(nameValue[1]);
							}
							/*
							 * handle the parameter per file error limit
							 */
							else if ("perFileErrorLimit".equals(nameValue[0])) { //$NON-NLS-1$
								perFileErrorLimit = Integer
									.parseInt(nameValue[1]);
							}
							/*
							 * handle the parameter per file program stack limit
							 */
							else if ("perFileStackLimit".equals(nameValue[0])) { //$NON-NLS-1$
								perFileStackLimit = Integer
									.parseInt(nameValue[1]);
							}
						}
						catch (NumberFormatException x) {
							// a limit that is not a number keeps its default
						}
					}
				}
				return level;
			}
		}
		return level;
	}
	
	/**
	 * parameter value existence check.
	 * 
	 * @param arguments - application arguments.
	 * @param index - current parameter index.
	 * @return Indicator for parameter value availability.
	 */
	private static boolean isParameterAvailable(
		final String[] arguments, final int index) {
		// if there is another argument after the parameter
		// then a parameter value is available
		if (index < arguments.length - 1) {
			return true;
		}
		return false;
	}
}
