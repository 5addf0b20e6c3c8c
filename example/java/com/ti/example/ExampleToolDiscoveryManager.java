package com.ti.example;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.tools.AToolDiscoveryManager;
import com.ti.common.project.core.products.ProductDiscoveryManager;
import com.ti.common.project.core.tools.AToolDefinition;
import com.ti.common.project.core.tools.AToolDescriptor;
import com.ti.common.project.core.tools.AToolType;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.osgi.framework.BundleContext;

/**
 * The caller's code-generation tool discovery: a tool directory holds {@code bin/<tool type>.version} whose first line
 * is the tool's version ({@code bin/ti.version} for a TI compiler, {@code bin/gnu.version} for a GNU one). Tools are
 * looked for on the discovery path and on the product discovery path, and matched to the caller's tool definitions.
 */
public class ExampleToolDiscoveryManager extends AToolDiscoveryManager
{
    /** A tool type: recognises a tool directory by its version file. */
    public static class ToolType extends AToolType
    {
        private final ICommonTypes.ToolChain toolChain;

        public ToolType(ICommonTypes.ToolChain toolChain)
        {
            super(toolChain.name().toLowerCase(Locale.ENGLISH));
            this.toolChain = toolChain;
        }

        @Override
        public Version testForRecognizedToolVersion(IPath toolDirectory)
        {
            try
            {
                return Version.parse(Files.readAllLines(toolDirectory.append("bin").append(this + ".version").toFile().toPath()).get(0), toolChain);
            }
            catch (IOException | IndexOutOfBoundsException | IllegalArgumentException x)
            {
                return null;
            }
        }
    }

    /** A tool definition: a tool release the caller supports. */
    public static class ToolDefinition extends AToolDefinition
    {
        public ToolDefinition(String version, AToolType type)
        {
            super(Version.parse(version), type);
        }
    }

    /** A discovered tool. */
    public static class Tool extends AToolDescriptor
    {
        public Tool(Version version, IPath location, AToolDefinition definition)
        {
            super(version, location, definition);
        }
    }

    public static final ToolType TI = new ToolType(ICommonTypes.ToolChain.TI);
    public static final ToolType GNU = new ToolType(ICommonTypes.ToolChain.GNU);

    private final Set<ToolDefinition> definitions = new LinkedHashSet<ToolDefinition>(Arrays.asList(
        new ToolDefinition("20.5.0", TI), new ToolDefinition("20.2.5", TI), new ToolDefinition("9.2.0", TI),
        new ToolDefinition("9.2.0", GNU)));
    private final Set<Tool> tools = new LinkedHashSet<Tool>();
    private final Set<Tool> unsupportedTools = new LinkedHashSet<Tool>();

    /**
     * Creates the manager and initialises it with the bundle context of the plug-in (which discovers the tools).
     */
    public ExampleToolDiscoveryManager(BundleContext context)
    {
        initialize(context);
    }

    /** Returns the supported tools found, newest first. */
    public synchronized Set<Tool> getTools()
    {
        return AToolDescriptor.sort(tools);
    }

    /** Returns the tools found that no definition supports. */
    public synchronized Set<Tool> getUnsupportedTools()
    {
        return new LinkedHashSet<Tool>(unsupportedTools);
    }

    /** Returns the supported tool to use for a tool version, null if there is none. */
    public synchronized AToolDescriptor findSupportedTool(Version toolVersion)
    {
        return findSupportedTool(toolVersion, tools);
    }

    /** Returns the highest version of the supported tools of a tool chain, {@link Version#ZERO} if there is none. */
    public synchronized Version getHighestAvailableToolVersion(ICommonTypes.ToolChain toolChain)
    {
        return getHighestAvailableToolVersion(getTools(), toolChain);
    }

    @Override
    protected void doRefresh(IProgressMonitor monitor)
    {
        tools.clear();
        unsupportedTools.clear();
        super.doRefresh(monitor);
    }

    @Override
    protected Set<IPath> getDynamicDiscoveryPath()
    {
        return ProductDiscoveryManager.INSTANCE.getProductDiscoveryPath();
    }

    @Override
    protected Set<? extends AToolType> getToolTypes()
    {
        return new LinkedHashSet<ToolType>(Arrays.asList(TI, GNU));
    }

    @Override
    protected Set<? extends AToolDefinition> getToolDefinitions(AToolType toolType)
    {
        Set<ToolDefinition> result = new LinkedHashSet<ToolDefinition>();
        for (ToolDefinition definition : definitions)
            if (definition.getType().equals(toolType))
                result.add(definition);
        return result;
    }

    @Override
    protected AToolDescriptor registerTool(Version toolVersion, IPath toolDirectory, AToolDefinition toolDefinition)
    {
        Tool tool = new Tool(toolVersion, toolDirectory, toolDefinition);
        tools.add(tool);
        return tool;
    }

    @Override
    protected AToolDescriptor registerUnsupportedTool(Version toolVersion, IPath toolDirectory, AToolDefinition toolDefinition)
    {
        Tool tool = new Tool(toolVersion, toolDirectory, toolDefinition);
        unsupportedTools.add(tool);
        return tool;
    }
}
