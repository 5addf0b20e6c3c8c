// Stand-in for Eclipse CDT's org.eclipse.cdt.make.core.MakeProjectNature (CDT is not available here): the id of the
// standard make project nature.
package org.eclipse.cdt.make.core;

/**
 * The standard make project nature.
 */
public final class MakeProjectNature
{
    public static final String NATURE_ID = "org.eclipse.cdt.make.core.makeNature"; //$NON-NLS-1$

    private MakeProjectNature()
    {
    }
}
