// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.IFileInfo (CDT managed build is not available here):
// the build settings of a file.
package org.eclipse.cdt.managedbuilder.core;

/**
 * Build settings of a file, possibly with a custom build step.
 */
public interface IFileInfo extends IResourceConfiguration
{
    int getRcbsApplicability();

    void setRcbsApplicability(int applicability);

    ITool createTool(ITool superClass, String id, String name, boolean isExtensionElement);
}
