package com.ti.common.project.core.internal.build.temp;

import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo;

/**
 * The parts of a tool command line as produced by {@link ManagedCommandLineGenerator}.
 */
public class ManagedCommandLineInfo implements IManagedCommandLineInfo
{
	private final String commandLine;
	private final String commandLinePattern;
	private final String commandName;
	private final String flags;
	private final String outputFlag;
	private final String outputPrefix;
	private final String output;
	private final String inputs;

	public ManagedCommandLineInfo(String commandLine, String commandLinePattern, String commandName, String flags,
			String outputFlag, String outputPrefix, String output, String inputs)
	{
		this.commandLine = commandLine;
		this.commandLinePattern = commandLinePattern;
		this.commandName = commandName;
		this.flags = flags;
		this.outputFlag = outputFlag;
		this.outputPrefix = outputPrefix;
		this.output = output;
		this.inputs = inputs;
	}

	@Override
	public String getCommandLine()
	{
		return commandLine;
	}

	@Override
	public String getCommandLinePattern()
	{
		return commandLinePattern;
	}

	@Override
	public String getCommandName()
	{
		return commandName;
	}

	@Override
	public String getFlags()
	{
		return flags;
	}

	@Override
	public String getOutputFlag()
	{
		return outputFlag;
	}

	@Override
	public String getOutputPrefix()
	{
		return outputPrefix;
	}

	@Override
	public String getOutput()
	{
		return output;
	}

	@Override
	public String getInputs()
	{
		return inputs;
	}
}
