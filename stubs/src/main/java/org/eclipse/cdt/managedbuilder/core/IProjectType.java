// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.IProjectType (CDT managed build is not available
// here): the kind of a managed project.
package org.eclipse.cdt.managedbuilder.core;

/**
 * A managed-build project type.
 */
public interface IProjectType
{
    String getId();
}
