// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.IOptionCommandGenerator (CDT managed build is not
// available here): a generator of the command-line text of an option, named by the option.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.utils.cdtvariables.IVariableSubstitutor;

/**
 * Generates an option's command.
 */
public interface IOptionCommandGenerator
{
    /**
     * Returns the command for the option's value, null to use the default command, or "" for none.
     */
    String generateCommand(IOption option, IVariableSubstitutor macroSubstitutor);
}
