// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.IManagedProject (CDT managed build is not available
// here): the managed-build model of one project.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IResource;

/**
 * A managed project.
 */
public interface IManagedProject
{
    IResource getOwner();

    /**
     * Returns the project type, or null when it is unknown.
     */
    IProjectType getProjectType();

    IConfiguration[] getConfigurations();
}
