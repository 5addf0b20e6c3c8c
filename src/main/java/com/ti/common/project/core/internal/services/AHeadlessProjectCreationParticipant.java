package com.ti.common.project.core.internal.services;

import com.ti.common.project.core.services.IServiceCallback;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * Base class for contributing arguments to headless project creation.
 */
public abstract class AHeadlessProjectCreationParticipant
{

    /** Used to indent lines of output. */
    protected static final String TAB = "	"; //$NON-NLS-1$

    /** Used to mark parts of output such as error messages. */
    protected static final String QUOTE = "\""; //$NON-NLS-1$

    /**
     * The padding puts every label's colon in the same column: "  !ERROR:", "!WARNING:" and "
     * NOTE:" are each 9 characters.
     */
    private final static String FMT__ERROR = "  !ERROR: {0}"; //$NON-NLS-1$
    private final static String FMT__WARNING = "!WARNING: {0}"; //$NON-NLS-1$
    private final static String FMT__NOTE = "    NOTE: {0}"; //$NON-NLS-1$

    /**
     * Maps legacy arguments to a name that can be used by {@link #getFlagArg(String, Map)} or
     * {@link #getStringArg(String, Map)}.
     * 
     * @param name Argument name without a leading dash.
     * 
     * @return If name is not mapped to a different value, the value of name should be returned.
     * 
     */
    public String mapLegacyArgument(final String name)
    {
        // By default every name maps to itself.
        return name;
    }

    /**
     * Performs validation of the arguments that pertain to a particular tool.
     * 
     * @param args Maps recognized arguments to a list of their parameters. If parameters are required, and have invalid values, should call
     *            {@link #printError(String)} or {@link #printWarning(String)}.
     * @param command IProjectCreationCommand instance.
     * @param serviceCallback IServiceCallback instance.
     * @return False if error(s) are present. Else, true (i.e. even if warnings output).
     * 
     */
    public abstract boolean validateArguments( final Map<String, List<String>> args, final IProjectCreationCommand command,
        final IServiceCallback serviceCallback );

    /**
     * Processes arguments that pertain to a particular tool.
     * 
     * @param args Maps recognized arguments to a list of their parameters. If parameters are required, and have invalid values, should call
     *            {@link #printError(String)} or {@link #printWarning(String)}.
     * @param command IProjectCreationCommand instance.
     * @param serviceCallback IServiceCallback instance.
     * @return False if error(s) are present. Else, true (i.e. even if warnings output).
     */
    public abstract boolean processArguments( final Map<String, List<String>> args, final IProjectCreationCommand command,
        final IServiceCallback serviceCallback );

    /**
     * Reports the number of required parameters for an argument.
     * 
     * @param arg Argument without a leading dash.
     * @return Number of required parameters (not including the argument). Zero is default.
     */
    public int getNumRequiredParameters( final String arg )
    {
        // By default an argument takes no parameters.
        return 0;
    }

    /**
     * Returns the set of tools to which this participant's arguments apply.
     */
    public abstract Set<ITool> getApplicableTools();

    /**
     * Prints help text for participant's arguments using {@link #printLine(String)} or {@link #printLine()}.
     */
    public abstract void printHelp();

    /**
     * @return First parameter of the named argument, or null if the argument is absent or has no parameters.
     */
    protected static String getStringArg( final String name, final Map<String, List<String>> args )
    {
        // This returns null both when the argument is absent and when its list is empty. Any
        // parameters after the first are ignored.
        final List<String> arg = args.get( name );
        return (arg != null && !arg.isEmpty() ? arg.get( 0 ) : null);
    }

    /**
     * @return True if the named flag argument is present.
     */
    protected static boolean getFlagArg( final String name, final Map<String, List<String>> args )
    {
        // Only the key's presence counts, whatever its parameter list holds.
        return args.containsKey( name );
    }

    /**
     * Prints an error message. Messages are indented.
     */
    protected static void printError( final String msg )
    {
        // A null note means the error is followed by a blank line only.
        printError( msg, null );
    }

    /**
     * Prints an error message, followed by an optional note. Messages are indented.
     * 
     * @param msg Error message.
     * @param note Additional fix instructions or reference URL.
     */
    protected static void printError( final String msg, final String note )
    {
        // The message is passed as a format argument, not as the pattern, so braces and
        // apostrophes in it print as written. Each error block ends with exactly one blank line,
        // whether or not a note follows.
        printLine( MessageFormat.format( FMT__ERROR, new Object[] { msg } ) );
        if (note != null)
            printNote( note );
        else
            printLine();
    }

    /**
     * Prints a warning message. Messages begin with the string "!WARNING: ".
     */
    protected static void printWarning( final String msg )
    {
        // Each warning is followed by a blank line.
        printLine( MessageFormat.format( FMT__WARNING, new Object[] { msg } ) );
        printLine();
    }

    /**
     * Prints explanatory note with additional fix instructions or reference URL. Messages are indented and begin with "NOTE: ".
     * 
     * @param msg Note message.
     */
    protected static void printNote( final String msg )
    {
        // Each note is followed by a blank line.
        printLine( MessageFormat.format( FMT__NOTE, new Object[] { msg } ) );
        printLine();
    }

    /**
     * Main purpose is for printing out blank line spaces.
     */
    protected static void printLine()
    {
        // All of this output goes to standard output, errors and warnings included.
        System.out.println();
    }

    /**
     * Main purpose is for printing out help, but also non-erroneous information.
     */
    protected static void printLine( final String msg )
    {
        System.out.println( msg );
    }

}
