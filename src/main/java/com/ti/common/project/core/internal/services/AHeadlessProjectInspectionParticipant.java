package com.ti.common.project.core.internal.services;

import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * Base class for contributing arguments and output to headless project inspection.
 */
public abstract class AHeadlessProjectInspectionParticipant
{

	/** Used to indent lines of output. */
	protected static final String TAB = "	"; //$NON-NLS-1$

	/**
	 * Processes arguments.
	 * 
	 * @param args
	 *            Maps recognized arguments to a list of their parameters.
	 * @return False if error(s) are present. Else, true (i.e. even if
	 *         warnings output).
	 */
	public abstract boolean processArguments(
			Map<String, List<String>> args);

	/**
	 * A hook to output product information based on the specified
	 * configuration.
	 * 
	 * @param configuration
	 *            the configuration to list the products of
	 * @param output
	 *            output buffer to append output to
	 * @return if the configuration was displayed
	 */
	public boolean listProducts(IConfiguration configuration,
			StringBuilder output)
	{
		// By default nothing is appended, and false reports that the configuration was not
		// displayed.
		return false;
	}

	/**
	 * @return First parameter of the named argument, or null if the
	 *         argument is absent or has no parameters.
	 */
	protected static String getStringArg(final String name,
			final Map<String, List<String>> args)
	{
		// This returns null both when the argument is absent and when its list is empty. Only the
		// first parameter is returned.
		final List<String> arg = args.get(name);
		return (arg != null && !arg.isEmpty() ? arg.get(0)
				: null);
	}

	/**
	 * @return True if the named flag argument is present.
	 */
	protected static boolean getFlagArg(final String name,
			final Map<String, List<String>> args)
	{
		// Only the key's presence counts, whatever its parameter list holds.
		return args.containsKey(name);
	}

	/**
	 * Returns n tab indents.
	 */
	protected static String TAB(final int n)
	{
		// For example, TAB(2) gives two tab characters. Zero or a negative n gives an empty
		// string.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
		{
			sb.append(TAB);
		}
		return sb.toString();
	}

}
