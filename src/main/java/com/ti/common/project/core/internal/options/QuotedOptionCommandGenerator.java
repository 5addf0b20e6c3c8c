package com.ti.common.project.core.internal.options;

import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.legacy.MacroContainingPath;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionCommandGenerator;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.utils.cdtvariables.CdtVariableResolver;
import org.eclipse.cdt.utils.cdtvariables.IVariableSubstitutor;

/**
 * A <code>IOptionCommandGenerator</code> implementation for handling
 * CDT option types such as <em>string</em> and <em>string[]</em> options.
 * <p>
 * Each value has its macros resolved and is quoted before it is inserted
 * into the option command. Values of file or directory options are
 * canonicalized as paths.
 * </p>
 * 
 * @see ValueOptionCommandGenerator
 */
public class QuotedOptionCommandGenerator implements IOptionCommandGenerator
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
	public String generateCommand(IOption option,
            IVariableSubstitutor macroSubstitutor)
    {
        // Only options held by a tool produce a command; any other holder yields null.
        IHoldsOptions holder = option.getOptionHolder();
        if (!(holder instanceof ITool)) {
            return null;
        }
        Tool tool = (Tool)holder;

        // Explicitly determine whether this option value represents
        // a path value or not so that we could treat the value
        // much nicely.
        //
        final boolean isPathValue = (option.getBrowseType() ==
            IOption.BROWSE_FILE) ||
            (option.getBrowseType() == IOption.BROWSE_DIR);

        // Any failure is logged and yields an empty command instead of propagating.
        try {
            if (option.getBasicValueType() == IOption.STRING) {
                String stringValue = option.getStringValue();
                stringValue = stringValue.trim();
                // A blank value emits no flag at all.
                if (stringValue.length() == 0) {
                    return STR_EMPTY;
                }

                // Quotes are stripped before macro resolution and applied once by quote() below,
                // so a stored value that is already quoted is not wrapped twice.
                stringValue = CdtVariableResolver.resolveToString(
                    CTIProjectCoreUtils.unquote(stringValue), macroSubstitutor);

                if (isPathValue)
                    stringValue = canonicalizePathValue(stringValue);

                // If we get to this point, we are ready to
                // go ahead to return the full command.
                //
                return tool.evaluateCommand(option.getCommand(),
                    CTIProjectCoreUtils.quote(stringValue));
            }
            else if (option.getBasicValueType() == IOption.STRING_LIST) {
                // Matched on the root super-class id, so options derived from a scripts option are
                // skipped too.
                if (option.getValueType() == IOption.LIBRARIES ||
                    CTIProjectCoreUtils.getRootSuperClass(option).getId()
                    .endsWith(".SCRIPTS")) {
                     // Library and script options generate
                     // no command here.
                     //
                     return STR_EMPTY;
                 }

                 // Resolve the macros of every list entry.
                 //
                 String[] stringValues =
                     CdtVariableResolver.resolveStringListValues(
                     CTIProjectCoreUtils.unquote(
                     option.getBasicStringListValue()), macroSubstitutor, true);
                 // A null list resolution produces an empty command.
                 if (stringValues == null) {
                     return STR_EMPTY;
                 }
                 // Blank entries are dropped; every emitted entry is followed by a space, so a
                 // non-empty result always ends with one.
                 StringBuilder builder = new StringBuilder();
                 for (String stringValue : stringValues) {
                     // Skip the blank string since there is no point
                     // storing and returning a blank string anyway.
                     //
                     stringValue = stringValue.trim();
                     if (stringValue.length() == 0) {
                         continue;
                     }

                     if (isPathValue)
                         stringValue = canonicalizePathValue(stringValue);

                     // Each entry gets its own quoted command followed
                     // by a space.
                     //
                     builder.append(tool.evaluateCommand(option.getCommand(),
                         CTIProjectCoreUtils.quote(stringValue)));
                     builder.append(' ');
                 }
                 return builder.toString();
            }
        }
        catch (Exception x) {
            CommonProjectCorePlugin.log(x);
        }

        // Reached for value types other than string and string list, and after a logged exception.
        return STR_EMPTY;
    }

    /**
     * Backslashes become forward slashes before parsing, so Windows-style separators are treated
     * as separators on every OS, for example "a\..\b" becomes "a/../b" before canonicalization.
     */
    private static String canonicalizePathValue(String pathValue)
    {
        // Replace the Windows style path separator with
        // an OS independent path separator.
        //
        pathValue = pathValue.replace('\\', '/');

        // Call the path canonicalizer to establish a nice looking
        // and eventually shorten the path value.
        //
        return MacroContainingPath.fromOSString(
            CTIProjectCoreUtils.unquote(pathValue)).toString();
    }
}
