// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.IBuilder (CDT managed build is not available here):
// the builder of a configuration.
package org.eclipse.cdt.managedbuilder.core;

/**
 * A builder.
 */
public interface IBuilder
{
    /**
     * True for a builder that belongs to no project.
     */
    boolean isExtensionElement();
}
