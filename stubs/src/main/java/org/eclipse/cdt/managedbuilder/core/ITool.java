// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.ITool (CDT managed build is not available here): a
// build tool; a tool derives from its super-class tool and inherits its options and attributes.
package org.eclipse.cdt.managedbuilder.core;

/**
 * A tool.
 */
public interface ITool extends IHoldsOptions
{
    /**
     * Returns the tool-chain or file info that holds the tool, or null for an extension tool without one.
     */
    IBuildObject getParent();

    /**
     * Returns the folder or file info the tool belongs to, or null for an extension tool.
     */
    IResourceInfo getParentResourceInfo();

    ITool getSuperClass();

    /**
     * True for a tool that belongs to no project (a definition tools of projects derive from).
     */
    boolean isExtensionElement();

    /**
     * Returns the options of the tool: the super-class's options, each replaced by this tool's own option deriving
     * from it, followed by this tool's other options.
     */
    IOption[] getOptions();

    /**
     * Returns the option that is, or derives from, the option with that id, or null.
     */
    IOption getOptionBySuperClassId(String id);

    String getToolCommand();

    void setToolCommand(String command);

    String getOutputPrefix();

    String getCommandLinePattern();

    void setCommandLinePattern(String pattern);

    boolean getCustomBuildStep();

    void setCustomBuildStep(boolean customBuildStep);

    /**
     * True if the tool takes files with that extension.
     */
    boolean buildsFileType(String extension);

    IInputType[] getInputTypes();

    IInputType createInputType(IInputType superClass, String id, String name, boolean isExtensionElement);

    IOutputType[] getOutputTypes();

    IOutputType createOutputType(IOutputType superClass, String id, String name, boolean isExtensionElement);
}
