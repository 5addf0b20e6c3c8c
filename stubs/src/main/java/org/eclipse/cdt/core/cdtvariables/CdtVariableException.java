// Stand-in for Eclipse CDT's org.eclipse.cdt.core.cdtvariables.CdtVariableException (CDT is not available here): the
// failure of a variable lookup or resolution.
package org.eclipse.cdt.core.cdtvariables;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Thrown when a build variable cannot be read or resolved.
 */
public class CdtVariableException extends CoreException
{
    private static final long serialVersionUID = 1L;

    public CdtVariableException(IStatus status)
    {
        super(status);
    }

    public CdtVariableException(String message)
    {
        this(new Status(IStatus.ERROR, "org.eclipse.cdt.core", message)); //$NON-NLS-1$
    }
}
