// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.IOutputType (CDT managed build is not available here):
// the output of a tool.
package org.eclipse.cdt.managedbuilder.core;

/**
 * An output type of a tool.
 */
public interface IOutputType extends IBuildObject
{
    String[] getOutputNames();

    /**
     * Sets the output names from a ';'-separated list.
     */
    void setOutputNames(String names);
}
