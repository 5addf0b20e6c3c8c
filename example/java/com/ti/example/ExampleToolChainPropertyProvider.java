/*
 * Answers the build system's questions about a tool chain by reading the settings of the tool
 * chain's parent configuration and by classifying its tools. Most attribute getters go through
 * settings(), which looks the settings object up again from toolChain.getParent() on each call.
 * Tool lookups run over toolChain.getTools() and group tools by typeOf, the last dot-separated
 * token of each tool's extension superclass id. The single-tool getters build on getToolsByType
 * through first, and the option getters find a tool's option by its tag.
 */
package com.ti.example;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.settings.AConfigurationSettings;
import com.ti.common.project.core.internal.tools.IToolChainPropertyProvider;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

/**
 * The caller's tool-chain property provider: device and tool-chain attributes come from the configuration's
 * {@link ExampleConfigurationSettings}; tools are told apart by their base id's last token
 * (compiler, linker, archiver), as {@link ExampleModel} names them.
 */
public class ExampleToolChainPropertyProvider implements IToolChainPropertyProvider
{
    /**
     * Supplies both the parent configuration the settings are read from and the tools that are
     * classified.
     */
    private final IToolChain toolChain;

    public ExampleToolChainPropertyProvider(IToolChain toolChain)
    {
        this.toolChain = toolChain;
    }

    private ExampleConfigurationSettings settings()
    {
        return ExampleConfigurationSettings.of(toolChain.getParent());
    }

    @Override
    public AConfigurationSettings getConfigurationSettings()
    {
        return settings();
    }

    @Override
    public Object getProperty(String id)
    {
        // Only the code-generation tool version is served here; any other id yields null.
        if (PROP__CODEGEN_TOOL_VERSION.equals(id))
            return settings().toolVersion;
        return null;
    }

    @Override
    public boolean isRealDevice()
    {
        // Reported as a real device for every configuration, whatever its settings hold.
        return true;
    }

    @Override
    public ICommonTypes.DeviceFamily getDeviceFamily()
    {
        return settings().deviceFamily;
    }

    @Override
    public ICommonTypes.DeviceVariant getDeviceVariant()
    {
        return settings().deviceVariant;
    }

    @Override
    public String getDeviceId()
    {
        return settings().deviceId;
    }

    @Override
    public String getDevicePartNumber()
    {
        return settings().devicePartNumber;
    }

    @Override
    public ICommonTypes.Endianness getEndianness()
    {
        return settings().endianness;
    }

    @Override
    public Version getToolVersion()
    {
        return settings().toolVersion;
    }

    @Override
    public ICommonTypes.ToolChain getToolChain()
    {
        // Derived from the stored tool version, so it is null when that version was parsed without
        // a tool chain.
        return settings().toolVersion.toolChain;
    }

    @Override
    public OutputTypeReference getOutputType()
    {
        return settings().outputType;
    }

    @Override
    public ICommonTypes.OutputFormat getOutputFormat()
    {
        return settings().outputFormat;
    }

    @Override
    public Set<String> getSupportedToolTypes()
    {
        // The insertion-ordered set lists types in the order their first tool appears, and several
        // compilers add compiler only once.
        Set<String> types = new LinkedHashSet<String>();
        for (ITool tool : toolChain.getTools())
            types.add(typeOf(tool));
        return types;
    }

    @Override
    public ITool[] getToolsByType(String id)
    {
        List<ITool> tools = new ArrayList<ITool>();
        for (ITool tool : toolChain.getTools())
            if (typeOf(tool).equals(id))
                tools.add(tool);
        // Matching tools keep the tool chain's order, and no match gives an empty array.
        return tools.toArray(new ITool[tools.size()]);
    }

    private static String typeOf(ITool tool)
    {
        String id = CTIProjectCoreUtils.getExtensionSuperClass(tool).getId();
        // E.g. a base id com.ti.example.compiler gives compiler. An id with no dot has lastIndexOf
        // of -1 and comes back whole.
        return id.substring(id.lastIndexOf('.') + 1);
    }

    private ITool first(String type)
    {
        ITool[] tools = getToolsByType(type);
        // Null when the tool chain has no tool of that type; with several, the first in tool chain
        // order wins.
        return tools.length > 0 ? tools[0] : null;
    }

    @Override
    public ITool[] getCompilerTools()
    {
        // Unlike the linker, archiver, sysconfig and hex getters, this returns every compiler, not
        // just the first.
        return getToolsByType("compiler");
    }

    @Override
    public ITool getLinkerTool()
    {
        return first("linker");
    }

    @Override
    public ITool getArchiverTool()
    {
        return first("archiver");
    }

    @Override
    public ITool getSysConfigTool()
    {
        return first("sysconfig");
    }

    @Override
    public ITool getHexTool()
    {
        return first("hex");
    }

    @Override
    public IOption getCompilerSymbolsOption(ITool tool)
    {
        return CTIProjectCoreUtils.getOptionByTag(tool, "define");
    }

    @Override
    public IOption getCompilerIncludePathOption(ITool tool)
    {
        return CTIProjectCoreUtils.getOptionByTag(tool, "include_path");
    }

    @Override
    public IOption getCompilerOptionsFileOption(ITool tool)
    {
        return CTIProjectCoreUtils.getOptionByTag(tool, "cmd_file");
    }

    @Override
    public IOption getLinkerSearchPathOption(ITool tool)
    {
        return CTIProjectCoreUtils.getOptionByTag(tool, "search_path");
    }

    @Override
    public IOption getLinkerLibraryOption(ITool tool)
    {
        return CTIProjectCoreUtils.getOptionByTag(tool, "library");
    }
}
