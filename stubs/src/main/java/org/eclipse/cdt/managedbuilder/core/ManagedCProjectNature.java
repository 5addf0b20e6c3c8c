// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.ManagedCProjectNature (CDT managed build is not
// available here): the id of the managed-build project nature.
package org.eclipse.cdt.managedbuilder.core;

/**
 * The nature of managed-build projects.
 */
public final class ManagedCProjectNature
{
    public static final String MNG_NATURE_ID = "org.eclipse.cdt.managedbuilder.core.managedBuildNature"; //$NON-NLS-1$

    private ManagedCProjectNature()
    {
    }
}
