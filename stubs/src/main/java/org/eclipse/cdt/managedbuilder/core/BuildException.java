// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.BuildException (CDT managed build is not available
// here): a failure in the managed-build model.
package org.eclipse.cdt.managedbuilder.core;

/**
 * Thrown when a managed-build element cannot do what is asked.
 */
public class BuildException extends Exception
{
    private static final long serialVersionUID = 1L;

    public BuildException(String message)
    {
        super(message);
    }
}
