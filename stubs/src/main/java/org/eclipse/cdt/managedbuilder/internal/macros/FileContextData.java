// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.internal.macros.FileContextData (CDT managed build is not
// available here): the context of a file (or option) macro resolution.
package org.eclipse.cdt.managedbuilder.internal.macros;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.core.runtime.IPath;

/**
 * Macro context data for a file: the option and option holder in question (the file's input and output locations are
 * not kept); the holder (or the option's holder) leads to the configuration whose macros apply.
 */
public class FileContextData
{
    private final IOption option;
    private final IBuildObject optionParent;

    /**
     * CDT's own class keeps both file locations and returns them; this stub drops them.
     */
    public FileContextData(IPath inputFileLocation, IPath outputFileLocation, IOption option, IBuildObject optionParent)
    {
        this.option = option;
        this.optionParent = optionParent;
    }

    public IOption getOption()
    {
        return option;
    }

    public IBuildObject getParent()
    {
        return optionParent;
    }
}
