package com.ti.common.project.core.internal.build;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.internal.CommonProjectCoreMessages;
import com.ti.common.project.core.internal.CommonProjectCorePreferences;

import java.util.Arrays;
import java.util.List;

/**
 * A wrapper class for project build verbosity policy handling.
 */
public class BuildVerbosityPolicy {
	
	/**
	 * build verbosity levels.
	 */
	public enum Level {
		
		VERBOSE,
		NORMAL,
		QUIET,
		SUPER_QUIET;
		
		/**
		 * Returns localized display text, not the constant name.
		 */
		public String toString() {
			if (this == VERBOSE) {
				return CommonProjectCoreMessages
					.buildConsoleVerbosityPolicy_verbose;
			} else if (this == NORMAL) {
				return CommonProjectCoreMessages
					.buildConsoleVerbosityPolicy_normal;
			} else if (this == QUIET) {
				return CommonProjectCoreMessages
					.buildConsoleVerbosityPolicy_quiet;
			} else if (this == SUPER_QUIET) {
				return CommonProjectCoreMessages
					.buildConsoleVerbosityPolicy_superQuiet;
			}
			return super.toString();
		}
	}
	
	/**
	 * derived build verbosity policy singleton.
	 */
	public static final BuildVerbosityPolicy INSTANCE =
		new BuildVerbosityPolicy(null);
	
	/**
	 * get a specific BuildVerbosityPolicy.
	 * 
	 * @param level - the desired verbosity level.
	 * @return the policy associated with the desired verbosity level.
	 */
	public static BuildVerbosityPolicy getPolicyForLevel(Level level) {
		return new BuildVerbosityPolicy(level);
	}
	
	/**
	 * verbosity level override.
	 */
	private final Level verbosityLevel;
	
	/**
	 * BuildVerbosityPolicy constructor.
	 * 
	 * @param level - the desired verbosity level override.
	 */
	private BuildVerbosityPolicy(Level level) {
		// Unlike the security policy, there is no command-line override; a null level defers to
		// preferences on every call.
		verbosityLevel = level;
	}
	
	/**
	 * whether to announce tool launch and completion.
	 * 
	 * @return The indicator for tool launch and completion.
	 */
	public boolean announceToolLaunchAndCompletion() {
		
		boolean policy;
		Level level = getVerbosityLevel();
		
		// No level from either source means no announcement.
		if (level == null) {
			return false;
		}
		
		// Announced only for NORMAL and VERBOSE.
		switch (level) {
			case NORMAL:
			case VERBOSE:
				policy = true;
				break;
			
			case QUIET:
			case SUPER_QUIET:
			default:
				policy = false;
				break;
		}
		return policy;
	}
	
	/**
	 * whether to announce the tool command.
	 * 
	 * @return The indicator for output tool command line.
	 */
	public boolean echoToolCommand() {
		
		boolean policy;
		Level level = getVerbosityLevel();
		
		if (level == null) {
			return false;
		}
		
		// The command is echoed at every level except SUPER_QUIET.
		switch (level) {
			case NORMAL:
			case QUIET:
			case VERBOSE:
				policy = true;
				break;
				
			case SUPER_QUIET:
			default:
				policy = false;
				break;
		}
		return policy;
	}
	
	/**
	 * appends compiler specific verbosity flags.
	 * 
	 * @param toolChain - the directed tool chain.
	 * @return The string containing per verbosity level compiler flags.
	 */
	public List<String> appendCompilerFlags(ICommonTypes.ToolChain toolChain) {
		
		List<String> flagList;
		Level level = getVerbosityLevel();
		
		// VERBOSE has a flag for both TI and GNU. QUIET and SUPER_QUIET have one only for TI.
		// NORMAL and other toolchains return null rather than an empty list.
		switch (level) {
			case VERBOSE: {
				if (toolChain == ICommonTypes.ToolChain.TI) {
					flagList = Arrays.asList("--verbose");
				}
				else if (toolChain == ICommonTypes.ToolChain.GNU) {
					flagList = Arrays.asList("-v");
				} else {
					flagList = null;
				}
				break;
			}
			case QUIET: {
				if (toolChain == ICommonTypes.ToolChain.TI) {
					flagList = Arrays.asList("--quiet");
				} else {
					flagList = null;
				}
				break;
			}
			case SUPER_QUIET: {
				if (toolChain == ICommonTypes.ToolChain.TI) {
					flagList = Arrays.asList("--super_quiet");
				} else {
					flagList = null;
				}
				break;
			}
			case NORMAL:
			default: {
				flagList = null;
				break;
			}
		}
		return flagList;
	}

	/**
	 * get the current active verbosity level.
	 * 
	 * @return The current active verbosity level.
	 */
	private Level getVerbosityLevel() {
		if (verbosityLevel != null) {
			return verbosityLevel;
		} else {
			return CommonProjectCorePreferences.getBuildVerbosityLevel();
		}
	}
}
