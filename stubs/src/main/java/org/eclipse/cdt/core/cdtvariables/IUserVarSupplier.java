// Stand-in for Eclipse CDT's org.eclipse.cdt.core.cdtvariables.IUserVarSupplier (CDT is not available here): the
// user-defined build variables of the workspace and of each configuration.
package org.eclipse.cdt.core.cdtvariables;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.core.runtime.CoreException;

/**
 * Access to the user-defined build variables.
 */
public interface IUserVarSupplier
{
    /**
     * Defines a variable of a configuration; it is kept in the given description and reaches the configuration when
     * the description is applied with CoreModel.setProjectDescription.
     */
    ICdtVariable createMacro(String name, int type, String value, ICConfigurationDescription configuration);

    /**
     * Returns the variables of a configuration as held by the given description.
     */
    ICdtVariable[] getMacros(ICConfigurationDescription configuration);

    /**
     * Returns an editable copy of the workspace variables.
     */
    IStorableCdtVariables getWorkspaceVariablesCopy();

    /**
     * Replaces the workspace variables with the given ones.
     */
    void setWorkspaceVariables(IStorableCdtVariables variables) throws CoreException;
}
