// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.IBuildObject (CDT managed build is not available
// here): an identified element of the managed-build model.
package org.eclipse.cdt.managedbuilder.core;

/**
 * An element of the managed-build model.
 */
public interface IBuildObject
{
    String getId();

    String getName();
}
