package com.ti.common.project.core.internal.tools;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.settings.AConfigurationSettings;

import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * This interface provides access to the data needed to identify the
 * appropriate project/configuration-specific data structures.
 */
public interface IToolChainPropertyProvider {
    
    /**
     * The name of the property that specifies the code generation tool.
     */
    public static final String PROP__CODEGEN_TOOL = "codegentool"; //$NON-NLS-1$
    
    /**
     * The name of the property that specifies the location of the
     * code generation tool.
     */
    public static final String PROP__CODEGEN_TOOL_LOCATION = "codegentool.location"; //$NON-NLS-1$
    
    /**
     * The name of the property that specifies the version of the
     * code generation tool.
     */
    public static final String PROP__CODEGEN_TOOL_VERSION = "codegentool.version"; //$NON-NLS-1$
    
    /**
     * The name of the property that specifies the default RTS library.
     */
    public static final String PROP__DEFAULT_RTS_LIB = "default.rts.lib"; //$NON-NLS-1$
    
    
    
    /**
     * Returns the configuration settings which define this build
     * configuration.
     */
    AConfigurationSettings getConfigurationSettings();
    
    /**
     * Returns the project property associated with the specified id for
     * the build configuration for which the information is being requested.
     */
    public Object getProperty(String id);
    
    /**
     * Indicates whether the target is a real or simulator device.
     */
    public boolean isRealDevice();
    
    /**
     * Returns the target device family
     */
    public ICommonTypes.DeviceFamily getDeviceFamily();

    /**
     * Returns the target device variant.
     */
    public ICommonTypes.DeviceVariant getDeviceVariant();

    /**
     * Returns the target device id.
     */
    public String getDeviceId();

    /**
     * Returns the target device part number. If the processor has no variants, this
     * will match its device id.
     */
    public String getDevicePartNumber();

    /**
     * Returns the endianness specified by the configuration.
     */
    public ICommonTypes.Endianness getEndianness();

    /**
     * Returns the toolchain version specified by the configuration.
     */
    public Version getToolVersion();

    /**
     * Returns the toolchain specified by the configuration.
     */
    public ICommonTypes.ToolChain getToolChain();

    /**
     * Returns the build output type reference associated with the specified
     * project configuration.
     */
    public OutputTypeReference getOutputType();

    /**
     * Returns the output format associated with the specified project
     * configuration.
     */
    public ICommonTypes.OutputFormat getOutputFormat();
    
    /**
     * Returns the set of supported tool types.
     */
    public Set<String> getSupportedToolTypes();

    /**
     * Returns all of the tools of the specified type.
     */
    public ITool[] getToolsByType(String id);

    /**
     * Returns all of the compiler tools.
     */
    public ITool[] getCompilerTools();

    /**
     * Returns the primary linker tool.
     */
    public ITool getLinkerTool();

    /**
     * Returns the primary archiver tool.
     */
    public ITool getArchiverTool();

    /**
     * Returns the primary sysconfig tool.
     */
    public ITool getSysConfigTool();

    /**
     * Returns the primary hex tool.
     */
    public ITool getHexTool();

    /**
     * Returns the compiler symbols option for the specified tool.
     */
    public IOption getCompilerSymbolsOption(ITool tool);

    /**
     * Returns the compiler include path option for the specified tool.
     */
    public IOption getCompilerIncludePathOption(ITool tool);

    /**
     * Returns the compiler options file option for the specified tool.
     */
    public IOption getCompilerOptionsFileOption(ITool tool);

    /**
     * Returns the linker search path option for the specified tool.
     */
    public IOption getLinkerSearchPathOption(ITool tool);

    /**
     * Returns the linker library option for the specified tool.
     */
    public IOption getLinkerLibraryOption(ITool tool);
}
