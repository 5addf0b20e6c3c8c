// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.macros.BuildMacroException (CDT managed build is not
// available here).
package org.eclipse.cdt.managedbuilder.macros;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;

/**
 * Thrown when a build macro cannot be read or resolved.
 */
public class BuildMacroException extends CdtVariableException
{
    private static final long serialVersionUID = 1L;

    public BuildMacroException(CdtVariableException cause)
    {
        super(cause.getStatus());
        initCause(cause);
    }
}
