// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.internal.core.FolderInfo (CDT managed build is not
// available here): the build settings of a folder, held in its own tool-chain.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.Arrays;

import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.runtime.IPath;

/**
 * A folder info; the root folder info of a configuration has the empty path and the configuration's tool-chain.
 */
public class FolderInfo extends ResourceInfo implements IFolderInfo
{
    ToolChain toolChain;

    FolderInfo(Configuration configuration, IPath path)
    {
        super(configuration, path);
    }

    @Override
    public String getName()
    {
        return path.toString();
    }

    @Override
    public ITool[] getTools()
    {
        return toolChain == null ? new ITool[0] : toolChain.getTools();
    }

    @Override
    public ITool[] getFilteredTools()
    {
        return Arrays.stream(getTools()).filter(t -> !t.getCustomBuildStep()).toArray(ITool[]::new);
    }
}
