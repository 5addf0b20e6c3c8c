// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.ManagedCProjectNature (CDT managed build is not
// available here): the managed-build project nature, declared by the host (example/resources/fragment.xml).
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * The nature of managed-build projects.
 */
public class ManagedCProjectNature implements IProjectNature
{
    public static final String MNG_NATURE_ID = "org.eclipse.cdt.managedbuilder.core.managedBuildNature"; //$NON-NLS-1$

    private IProject project;

    @Override
    public void configure()
    {
    }

    @Override
    public void deconfigure()
    {
    }

    @Override
    public IProject getProject()
    {
        return project;
    }

    @Override
    public void setProject(IProject project)
    {
        this.project = project;
    }
}
