// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.IInputType (CDT managed build is not available here):
// the input of a tool.
package org.eclipse.cdt.managedbuilder.core;

/**
 * An input type of a tool.
 */
public interface IInputType extends IBuildObject
{
    IAdditionalInput[] getAdditionalInputs();

    /**
     * Adds additional inputs given as a ';'-separated list of paths.
     */
    IAdditionalInput createAdditionalInput(String paths);
}
