// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.internal.core.ToolChain (CDT managed build is not available
// here): the tools of a folder info, and the class name of the configuration macro supplier (CDT's toolChain
// "configurationMacroSupplier" attribute).
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.macros.IConfigurationBuildMacroSupplier;

/**
 * A tool-chain. Tools add themselves when they are created with the tool-chain as their parent.
 */
public class ToolChain implements IToolChain
{
    private final FolderInfo folderInfo;
    private final IToolChain superClass;
    private final String id;
    private final String name;
    private final String macroSupplierClassName;
    final List<ITool> tools = new CopyOnWriteArrayList<>();
    private IConfigurationBuildMacroSupplier macroSupplier;

    /**
     * Creates the tool-chain of a configuration.
     *
     * @param macroSupplierClassName the name of an IConfigurationBuildMacroSupplier class with a public no-argument
     *            constructor, loaded through this bundle's class loader; null for none
     */
    public ToolChain(IConfiguration configuration, String id, String name, String macroSupplierClassName)
    {
        this.folderInfo = (FolderInfo) configuration.getRootFolderInfo();
        this.superClass = null;
        this.id = id;
        this.name = name;
        this.macroSupplierClassName = macroSupplierClassName;
        folderInfo.toolChain = this;
    }

    /**
     * Creates the tool-chain of a folder info, with tools deriving from those of the given tool-chain.
     */
    ToolChain(FolderInfo folderInfo, ToolChain superClass)
    {
        this.folderInfo = folderInfo;
        this.superClass = superClass;
        this.id = ManagedBuildManager.calculateChildId(superClass.getId(), null);
        this.name = superClass.getName();
        this.macroSupplierClassName = null;
        folderInfo.toolChain = this;
        for (ITool tool : superClass.getTools())
        {
            new Tool(this, tool, ManagedBuildManager.calculateChildId(tool.getId(), null), null);
        }
    }

    FolderInfo getParentFolderInfo()
    {
        return folderInfo;
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public IConfiguration getParent()
    {
        return folderInfo.getParent();
    }

    @Override
    public ITool[] getTools()
    {
        return tools.toArray(new ITool[0]);
    }

    /**
     * Returns an instance of the named supplier class (created once), the super-class's supplier if none is named.
     */
    @Override
    public synchronized IConfigurationBuildMacroSupplier getBuildMacroSupplier()
    {
        if (macroSupplierClassName == null)
        {
            return superClass == null ? null : superClass.getBuildMacroSupplier();
        }
        if (macroSupplier == null)
        {
            try
            {
                macroSupplier = (IConfigurationBuildMacroSupplier) Class
                        .forName(macroSupplierClassName, true, ToolChain.class.getClassLoader())
                        .getDeclaredConstructor().newInstance();
            }
            catch (ReflectiveOperationException x)
            {
                throw new IllegalStateException("Cannot create macro supplier " + macroSupplierClassName, x); //$NON-NLS-1$
            }
        }
        return macroSupplier;
    }
}
