package com.ti.common.project.core.internal.build.temp;

import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo;

/**
 * The parts of a tool command line as produced by {@link ManagedCommandLineGenerator}; the command line and its flags
 * are kept.
 */
public class ManagedCommandLineInfo implements IManagedCommandLineInfo
{
	private final String commandLine;
	private final String flags;

	public ManagedCommandLineInfo(String commandLine, String commandLinePattern, String commandName, String flags,
			String outputFlag, String outputPrefix, String output, String inputs)
	{
		this.commandLine = commandLine;
		this.flags = flags;
	}

	@Override
	public String getCommandLine()
	{
		return commandLine;
	}

	@Override
	public String getFlags()
	{
		return flags;
	}
}
