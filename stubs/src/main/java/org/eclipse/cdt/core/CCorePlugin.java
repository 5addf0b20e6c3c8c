// Stand-in for Eclipse CDT's org.eclipse.cdt.core.CCorePlugin (CDT is not available here): only the entry point to the
// user-defined build variables, which the plug-in asks for.
package org.eclipse.cdt.core;

import org.eclipse.cdt.core.cdtvariables.IUserVarSupplier;
import org.eclipse.cdt.internal.core.cdtvariables.UserDefinedVariableSupplier;

/**
 * CDT core services.
 */
public final class CCorePlugin
{
    private static final IUserVarSupplier USER_VARIABLES = new UserDefinedVariableSupplier();

    private CCorePlugin()
    {
    }

    /**
     * Returns the supplier of the user-defined build variables (workspace and configurations).
     */
    public static IUserVarSupplier getUserVarSupplier()
    {
        return USER_VARIABLES;
    }
}
