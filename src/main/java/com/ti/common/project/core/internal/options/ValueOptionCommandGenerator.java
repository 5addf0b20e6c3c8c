package com.ti.common.project.core.internal.options;

import com.ti.common.project.core.internal.CommonProjectCorePlugin;

import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionCommandGenerator;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.utils.cdtvariables.CdtVariableResolver;
import org.eclipse.cdt.utils.cdtvariables.IVariableSubstitutor;

/**
 * A <code>IOptionCommandGenerator</code> implementation for handling
 * string value options such as options that simply put a string value
 * in the command line but not under array format.
 * <p>
 * The command to be prefixed is taken from the "command" entry of the
 * extra argument string of the option's field editor.
 * </p>
 * 
 * @see QuotedOptionCommandGenerator
 */
public class ValueOptionCommandGenerator implements IOptionCommandGenerator
{
    /**
     * A blank string to be used as command string if the target option
     * has no value set.
     */
    protected static final String STR_EMPTY = ""; //$NON-NLS-1$

    /**
     * Creates a command string that has all the macro variables
     * resolved.
     * 
     * @see IOptionCommandGenerator#generateCommand(IOption, IVariableSubstitutor)
     */
    @Override
	public String generateCommand(IOption option, IVariableSubstitutor macroSubstitutor)
    {
        // Only options held by a tool produce a command; any other holder yields null.
        IHoldsOptions holder = option.getOptionHolder();
        if (!(holder instanceof ITool)) {
            return null;
        }

        try {
            if (option.getBasicValueType() == IOption.STRING) {
                // Only options edited with this field editor are handled; null leaves them without
                // a command from this generator.
                if (!"com.ti.ccstudio.project.ui.ValueOptionEditor".equals(option.getFieldEditorId())) {
                    return null;
                }
                String command = extractStringArg(option.getFieldEditorExtraArgument(),
                    "command");
                // Without a "command" entry in the extra argument, no command is produced.
                if (command == null) {
                    return null;
                }

                String stringValue = option.getStringValue();
                stringValue = stringValue.trim();
                // A blank value emits nothing.
                if (stringValue.length() == 0) {
                    return STR_EMPTY;
                }

                stringValue = CdtVariableResolver.resolveToString(stringValue, macroSubstitutor);
                // The prefix is added only when the resolved value does not already carry it.
                if (!stringValue.startsWith(command)) {
                    stringValue = composeCommand(command, stringValue);
                }

                // If we get to this point, we are ready to
                // go ahead to return the full command.
                //
                return stringValue;
            }
            // Null for non-string options, as opposed to the empty string returned after a logged
            // failure.
            return null;
        }
        catch (Exception x) {
            CommonProjectCorePlugin.log(x);
        }

        return STR_EMPTY;
    }

    /**
     * Finds the first occurrence of argName anywhere in metaData, even inside another key, and
     * returns the text between the next "=" and the following ";". For example "command=--x;"
     * gives "--x", and an entry without a closing ";" gives null.
     */
    private static String extractStringArg(String metaData, String argName)
    {
        int i = metaData.indexOf(argName);
        if (i == -1) {
            return null;
        }
        int start = metaData.indexOf('=', i);
        if (start == -1) {
            return null;
        }
        int end = metaData.indexOf(';', start);
        if (end <= start) {
            return null;
        }
        return metaData.substring(start + 1, end);
    }

    private static String composeCommand(String command, String parameter)
    {
        if ((parameter == null) || (parameter.trim().length() == 0)) {
            return command;
        }
        // Long options are joined with "=", short ones directly: "--x" with "3" gives "--x=3",
        // "-x" with "3" gives "-x3".
        if (command.startsWith("--")) { //$NON-NLS-1$
            command += '=';
        }
        return command + parameter;
    }
}
