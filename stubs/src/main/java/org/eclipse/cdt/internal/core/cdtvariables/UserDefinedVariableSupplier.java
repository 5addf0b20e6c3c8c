// Stand-in for Eclipse CDT's org.eclipse.cdt.internal.core.cdtvariables.UserDefinedVariableSupplier (CDT is not
// available here): workspace variables kept in memory; configuration variables kept in the configuration descriptions
// they are defined through.
package org.eclipse.cdt.internal.core.cdtvariables;

import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.core.cdtvariables.IStorableCdtVariables;
import org.eclipse.cdt.core.cdtvariables.IUserVarSupplier;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.internal.core.settings.model.CConfigurationDescription;

/**
 * The user-defined variables of the workspace and of the configurations.
 */
public class UserDefinedVariableSupplier implements IUserVarSupplier
{
    private final StorableCdtVariables workspaceVariables = new StorableCdtVariables();

    @Override
    public ICdtVariable createMacro(String name, int type, String value, ICConfigurationDescription configuration)
    {
        CConfigurationDescription description = (CConfigurationDescription) configuration;
        description.setModified();
        return description.getVariables().createMacro(name, type, value);
    }

    @Override
    public ICdtVariable[] getMacros(ICConfigurationDescription configuration)
    {
        return ((CConfigurationDescription) configuration).getVariables().getMacros();
    }

    @Override
    public IStorableCdtVariables getWorkspaceVariablesCopy()
    {
        return new StorableCdtVariables(workspaceVariables);
    }

    @Override
    public void setWorkspaceVariables(IStorableCdtVariables variables)
    {
        workspaceVariables.set(variables);
    }
}
