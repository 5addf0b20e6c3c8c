// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.internal.core.ResourceConfiguration (CDT managed build is
// not available here): the build settings of a file, with its own tools.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.cdt.managedbuilder.core.IFileInfo;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.runtime.IPath;

/**
 * A file info; it starts with tools deriving from those of the enclosing folder info.
 */
public class FileInfo extends ResourceInfo implements IFileInfo
{
    final List<ITool> tools = new CopyOnWriteArrayList<>();
    private int rcbsApplicability;

    FileInfo(Configuration configuration, IPath path, IResourceInfo enclosing)
    {
        super(configuration, path);
        for (ITool tool : enclosing.getTools())
        {
            new Tool(this, tool, ManagedBuildManager.calculateChildId(tool.getId(), null), null);
        }
    }

    @Override
    public String getName()
    {
        return path.lastSegment();
    }

    @Override
    public ITool[] getTools()
    {
        return tools.toArray(new ITool[0]);
    }

    @Override
    public int getRcbsApplicability()
    {
        return rcbsApplicability;
    }

    @Override
    public void setRcbsApplicability(int applicability)
    {
        rcbsApplicability = applicability;
    }

    @Override
    public ITool createTool(ITool superClass, String id, String name, boolean isExtensionElement)
    {
        // This stub drops isExtensionElement, unlike CDT, which hands it on to the new tool.
        return new Tool(this, superClass, id, name);
    }
}
