/*
 * Expands a command-line pattern by replacing ${COMMAND}, ${FLAGS}, ${OUTPUT_FLAG},
 * ${OUTPUT_PREFIX}, ${OUTPUT} and ${INPUTS} with the tool's command, flags, output parts and input
 * files. The result is returned in a ManagedCommandLineInfo along with the raw values.
 * generateCommandLineInfo scans the pattern left to right, copying literal text and substituting
 * each placeholder, and calls stringArrayToString to join the arrays. A shared instance lives in a
 * static field that getCommandLineGenerator fills lazily.
 */
package com.ti.common.project.core.internal.build.temp;

import com.ti.common.project.core.util.CTIProjectCoreUtils;

import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineGenerator;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;

public class ManagedCommandLineGenerator implements IManagedCommandLineGenerator
{
	private final String WHITESPACE = " ";
	private final String EMPTY = "";
	
	private final String VAR_FIRST_CHAR = "$";
	private final char VAR_SECOND_CHAR = '{';
	private final String VAR_FINAL_CHAR = "}";
	
	private final String CMD_LINE_PRM_NAME = "COMMAND";
	private final String FLAGS_PRM_NAME = "FLAGS"; 
	private final String OUTPUT_FLAG_PRM_NAME = "OUTPUT_FLAG";
	private final String OUTPUT_PREFIX_PRM_NAME = "OUTPUT_PREFIX";
	private final String OUTPUT_PRM_NAME = "OUTPUT";
	private final String INPUTS_PRM_NAME = "INPUTS";
	
	/**
	 * The output flag, prefix and name expand with nothing between them, and each is trimmed, so a
	 * space after the flag cannot come from the flag value itself.
	 */
	private static final String DEFAULT_PATTERN = "${COMMAND} ${FLAGS} ${OUTPUT_FLAG}${OUTPUT_PREFIX}${OUTPUT} ${INPUTS}";

	
	private static ManagedCommandLineGenerator cmdLineGen;
	
	public ManagedCommandLineGenerator()
	{
		// Each new instance clears the shared static field, so the next getCommandLineGenerator
		// call builds a fresh object.
		cmdLineGen = null;
	}
	
	
	public static ManagedCommandLineGenerator getCommandLineGenerator()
	{
		if(cmdLineGen == null)
		{
			cmdLineGen = new ManagedCommandLineGenerator();
		}
		return cmdLineGen;
	}
	
	
	public IManagedCommandLineInfo generateCommandLineInfo(ITool tool, 
			String commandName, 
			String[] flags, 
			String outputFlag, 
			String outputPrefix, 
			String outputName, 
			String[] inputResources, 
			String commandLinePattern)
	{
		// Make sure that each of the String values has a value.
		if(outputFlag == null) { outputFlag = EMPTY; }
		if(outputPrefix == null) { outputPrefix = EMPTY; }
		if(outputName == null) { outputName = EMPTY; }
		
		//define a buffer to use in getting the commandline
		StringBuffer sb=new StringBuffer();
		
		//check if using default pattern or not
		if(commandLinePattern==null || commandLinePattern.length()<=0)
		{
			commandLinePattern = DEFAULT_PATTERN;
		}

		// start is the next '$' to examine and stop is where uncopied literal text begins; that
		// text is copied just before each placeholder's value.
		int start=0;
		int stop=0;
		String varName="";

		while ((start = commandLinePattern.indexOf(VAR_FIRST_CHAR,start))>=0)
		{
			// find ${ in the command line pattern
			if (start+1 < commandLinePattern.length() && commandLinePattern.charAt(start+1) == VAR_SECOND_CHAR)
			{
				// Determine if literal text precedes the variable
				if (start>stop)
				{
					// append prefix to command string
					sb.append(commandLinePattern.substring(stop,start));
				}
				stop = commandLinePattern.indexOf(VAR_FINAL_CHAR,start+1);
				// an unterminated "${" ends the scan; the rest of the pattern is kept as literal text
				if (stop < 0)
				{
					// Moving stop back to the '$' makes the copy after the loop include the
					// unterminated "${" and all that follows.
					stop = start;
					break;
				}
				if ((stop>0) && (stop <= commandLinePattern.length()))
				{
					// found stuff in variable name get variable name
					try
					{
						// Names are trimmed and matched ignoring case, so "${ flags }" works like
						// ${FLAGS}; an exception while expanding one placeholder, such as trim on
						// a null commandName, is caught below, so that placeholder adds nothing
						// and scanning goes on.
						varName = (commandLinePattern.substring(start+2,stop)).trim();

						if (varName.compareToIgnoreCase(CMD_LINE_PRM_NAME)==0)
						{
							sb.append(commandName.trim());
						}
						else
						{
							if (varName.compareToIgnoreCase(FLAGS_PRM_NAME)==0)
							{
								sb.append(stringArrayToString(flags));
							}
							else
							{
								if (varName.compareToIgnoreCase(OUTPUT_FLAG_PRM_NAME)==0)
								{
									sb.append(outputFlag.trim());
								}
								else
								{
									if (varName.compareToIgnoreCase(OUTPUT_PREFIX_PRM_NAME)==0)
									{
										sb.append(outputPrefix.trim());
									}
									else
									{
										if (varName.compareToIgnoreCase(OUTPUT_PRM_NAME)==0)
										{
											StringBuffer tempBuffer = new StringBuffer(EMPTY);

											if(!outputName.equals(EMPTY))
											{
												// Names beginning with "$(" are copied as they are,
												// others go through CTIProjectCoreUtils.quote, and
												// an empty name adds nothing.
												if(outputName.indexOf("$(") != 0)
												{
													tempBuffer.append(CTIProjectCoreUtils.quote(outputName));
												}
												else
												{
													tempBuffer.append(outputName);
												}
											}
											sb.append(tempBuffer.toString().trim());
										}
										else
										{
											// With a null inputResources this test fails and
											// ${INPUTS} is written back unexpanded; empty entries
											// are skipped and the trailing space after the last
											// entry is trimmed off.
											if (varName.compareToIgnoreCase(INPUTS_PRM_NAME)==0 && inputResources != null)
											{
												StringBuffer tempBuffer = new StringBuffer(EMPTY);

												for( int k = 0; k < inputResources.length; k++ )
												{
													if(!inputResources[k].equals(EMPTY))
													{
														if(inputResources[k].indexOf("$(") != 0)
														{
															tempBuffer.append(CTIProjectCoreUtils.quote(inputResources[k]) + " ");
														}
														else
														{
															tempBuffer.append(inputResources[k] + " ");
														}
													}
												}
												sb.append(tempBuffer.toString().trim());
											}
											else
											{
												// not found, just leave the string
												sb.append(VAR_FIRST_CHAR+VAR_SECOND_CHAR+varName+VAR_FINAL_CHAR);
											}
										}
									}
								}
							}
						}
					}
					catch (Exception e)
					{
					}
				}
				// Steps past the closing '}' so the next search and the trailing copy resume after
				// the placeholder; for "${COMMAND} x" stop goes from 9 to 10.
				stop++;
				start = stop;
			}
			else
			{
				// a lone '$' stays part of the literal text copied later
				start++;
			}
		}
		// Copies the literal text after the last placeholder, or the whole pattern when it has
		// none, since stop is then still 0.
		if (stop < commandLinePattern.length())
		{
			sb.append(commandLinePattern.substring(stop));
		}

		return new ManagedCommandLineInfo(
				sb.toString().trim(),
				commandLinePattern,
				commandName,
				stringArrayToString(flags),
				outputFlag,
				outputPrefix,
				outputName,
				stringArrayToString(inputResources));
	}

	/**
	 * Joins elements with single spaces and trims, so {"-O2","-g"} gives "-O2 -g"; a null or empty
	 * array gives an empty string.
	 */
	private String stringArrayToString( String[] array )
	{
		String result;
 		if( array != null && array.length > 0 )
		{
 			StringBuffer sb = new StringBuffer();

 			for( int i = 0; i < array.length; i++ )
			{
 				sb.append(array[i] + " ");
			}
 			result = sb.toString().trim();
 		}
 		else
		{
 			result = new String();
 		}
 		return result;		
	}
}
