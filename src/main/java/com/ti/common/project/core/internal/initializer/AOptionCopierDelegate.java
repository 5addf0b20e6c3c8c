package com.ti.common.project.core.internal.initializer;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * Maps option ids, values and enumerated literals of a source tool to a target tool while
 * {@link AConfigurationInitializer#copyBuildOptions(ITool, ITool, java.util.Map, AOptionCopierDelegate)} copies
 * build options between them (for example between two versions of a compiler). When a delegate is given, the
 * initializer's own conversions are not used.
 */
public abstract class AOptionCopierDelegate
{
    // ******** Public Methods ********
    //
    /**
     * Copies the options of <code>s_tool</code> to <code>t_tool</code> in a tool-specific way.
     *
     * @return <code>true</code> if the copy was done here and the default copying must be skipped
     */
    public abstract boolean copyBuildOptions(ITool t_tool, ITool s_tool, AConfigurationInitializer initializer);

    /**
     * Maps a source option id (root super-class id without numeric tags) to the super-class id of the target option.
     *
     * @return the target option id, or <code>null</code> to skip the option
     */
    public abstract String convertOptionId(String s_optionId, ITool t_tool);

    /**
     * Converts the value of a source option for the target tool.
     *
     * @return the value to set, or <code>null</code> to leave the target option unchanged
     */
    public abstract Object convertOptionValue(String s_optionId, Object value, ITool t_tool, ITool s_tool)
        throws BuildException;

    /**
     * Converts an enumerated literal of a source option to one of the target option.
     */
    public abstract String convertEnumeratedLiteral(String s_optionId, String literal, ITool t_tool);
}
