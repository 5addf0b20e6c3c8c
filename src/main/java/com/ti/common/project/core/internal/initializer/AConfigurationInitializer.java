/*
 * Initializes a managed-build configuration either from scratch or from an existing source
 * configuration. It runs a fixed pipeline: pre-initialization (argument collection and veto),
 * configuration structure, build options, then post-initialization of settings and products. At
 * each stage an abstract or overridable hook runs first, then the delegates registered with the
 * plugin for the target configuration, and all of them share one mutable argument map. Build
 * options are copied tool by tool and then per file or folder, with option ids, values and
 * enumerated literals mapped through overridable converters or an optional copier delegate. A
 * change logger exists only for the duration of one initialize call, and it collects the errors
 * and warnings that decide the result of initializeFromExisting.
 */
package com.ti.common.project.core.internal.initializer;

import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.model.ModelChangeLogger;
import com.ti.common.project.core.internal.settings.AConfigurationSettings;
import com.ti.common.project.core.internal.tools.IToolChainPropertyProvider;
import com.ti.common.project.core.products.ProductReference;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.util.CDataUtil;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IAdditionalInput;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFileInfo;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IInputType;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOutputType;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Builder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;

/**
 * Suppresses access-restriction warnings caused by using the CDT internal Builder class when
 * builder settings are copied.
 */
@SuppressWarnings("restriction")
public abstract class AConfigurationInitializer {

    /**
     * Description of the target being initialized; the other target fields are derived from it, or
     * from the configuration, in the constructors and are final afterwards.
     */
    protected final ICConfigurationDescription  configurationDescription;

    protected final ICProjectDescription        projectDescription;

    /**
     * Managed-build view of the target; every stage writes into this configuration, and a source
     * configuration passed to the stages must never be this same object.
     */
    protected final IConfiguration              configuration;

    protected final IProject                    project;

    protected final IManagedBuildInfo           buildInfo;

    /**
     * Non-null only while initialize or initializeFromExisting runs; the log methods check it, so
     * anything logged outside a run is dropped.
     */
    private ModelChangeLogger                   logger;

    /**
     * Derives the configuration, project and build info from the description, so the description
     * must already belong to a project description.
     */
    protected AConfigurationInitializer(ICConfigurationDescription configurationDescription) {
        this.configurationDescription = configurationDescription;
        this.projectDescription = configurationDescription.getProjectDescription();
        this.configuration = ManagedBuildManager.getConfigurationForDescription(configurationDescription);
        this.project = projectDescription.getProject();
        this.buildInfo = CTIProjectCoreUtils.getBuildInfo(project);
    }

    /**
     * Works in the opposite direction: starts from the configuration, reads the project from its
     * owner, and looks up the matching description and the project's current description from the
     * CDT core model.
     */
    @Deprecated
    protected AConfigurationInitializer(IConfiguration configuration) {
        this.configuration = configuration;
        this.project = configuration.getOwner().getProject();
        this.configurationDescription = ManagedBuildManager.getDescriptionForConfiguration(configuration);
        this.projectDescription = CoreModel.getDefault().getProjectDescription(project);
        this.buildInfo = CTIProjectCoreUtils.getBuildInfo(project);
    }

    /**
     * Initializes with no source configuration. The pre-initialization result is not consulted
     * here, so the later stages run even if a hook returns false. An exception stops the pipeline
     * and is logged, and the configuration is marked dirty only when all four stages complete.
     */
    public final void initialize(Map<String, Object> args) {
        logger = new ModelChangeLogger(configuration.getManagedProject().getOwner().getProject());
        try {
            internalPreInitialize(args, null);
            internalInitializeConfiguration(args);
            internalInitializeBuildOptions(args);
            internalPostInitialize(args, null);
            configuration.setDirty(true);
        } catch (Exception x) {
            logger.logError(x);
        } finally {
            // Disposing and clearing the logger in finally makes later log calls no-ops even when
            // a stage throws.
            logger.dispose();
            logger = null;
        }
    }

    /**
     * Returns true only when no exception escaped and the logger recorded no problems. If
     * pre-initialization vetoes, the three remaining stages are skipped, but the configuration is
     * still marked dirty and the result still reflects any problems already logged.
     */
    public final boolean initializeFromExisting(IConfiguration existingConfiguration, boolean copyBuildOptions,
            Map<String, Object> args) {
        boolean success = false;

        logger = new ModelChangeLogger(configuration.getManagedProject().getOwner().getProject());
        try {

            // Pre-initialization

            boolean proceed = internalPreInitialize(args, existingConfiguration);
            if (proceed) {

                // Configuration initialization

                internalInitializeConfiguration(args, existingConfiguration);

                // Build options initialization

                internalInitializeBuildOptions(args, existingConfiguration, copyBuildOptions);

                // Post-initialization

                internalPostInitialize(args, existingConfiguration);
            }
            configuration.setDirty(true);

            // Get final result

            success = !logger.problemsFound();

        } catch (Exception x) {
            logger.logError(x);
        } finally {
            logger.dispose();
            logger = null;
        }

        return success;
    }

    /**
     * Builds the argument map for a source configuration. Defaults come from the source
     * tool-chain's property provider (output type, device data, endianness, tool version, output
     * format). Non-null overrides then replace them, and finally the subclass hook and each
     * delegate may add or change entries.
     */
    public final Map<String, Object> collectInitializerArguments(IConfiguration existingConfiguration,
            Map<String, Object> overrides) {

        // Get default initializer arguments from existing tool-chain

        IToolChainPropertyProvider s_tcpp = CTIProjectCoreUtils.getToolChainPropertyProvider(existingConfiguration
                .getToolChain());
        // The map created here is the one returned after all merges below.
        Map<String, Object> args = CTIInitializerCommand.createArguments(s_tcpp.getOutputType(),
                s_tcpp.getDeviceFamily(), s_tcpp.getDeviceVariant(), s_tcpp.getDeviceId(), s_tcpp.getDevicePartNumber(),
                s_tcpp.isRealDevice(), s_tcpp.getEndianness(), s_tcpp.getToolVersion(), s_tcpp.getOutputFormat());

        // Merge with the caller provided overrides

        for (Map.Entry<String, Object> e : overrides.entrySet()) {
            // Skipping null values means an override whose value is null leaves the tool-chain
            // default for that key in place instead of erasing it.
            if (e.getValue() != null) {
                args.put(e.getKey(), e.getValue());
            }
        }

        // Merge with the initializer specific collected arguments

        doCollectInitializerArguments(existingConfiguration, args);

        // Allow initializer delegates to perform their own additional collection

        for (AConfigurationInitializerDelegate delegate : getConfigurationInitializerDelegates()) {
            delegate.collectInitializerArguments(existingConfiguration, args);
        }

        return args;
    }

    /**
     * Runs after caller overrides are merged, so an implementation can overwrite them; delegates
     * run after it and can overwrite its entries.
     */
    protected void doCollectInitializerArguments(IConfiguration existingConfiguration, Map<String, Object> out_args) {
        // Empty
    }

    /**
     * Copies options first at configuration level, then for every non-root file or folder of the
     * target that has a resource info at the same path in the source. The resource-level pass
     * happens only when both tools sit directly in a tool-chain, because their configurations are
     * reached through that tool-chain.
     */
    public final void copyBuildOptions(ITool t_tool, ITool s_tool, Map<String, ?> args,
            AOptionCopierDelegate optionCopierDelegate) {

        // Copy build options on the container/project/root level

        doCopyBuildOptions(t_tool, s_tool, args, optionCopierDelegate);

        // Copy build options on the resource-info level

        if (s_tool.getParent() instanceof IToolChain && t_tool.getParent() instanceof IToolChain) {
            IConfiguration s_configuration = ((IToolChain) s_tool.getParent()).getParent();
            IConfiguration t_configuration = ((IToolChain) t_tool.getParent()).getParent();

            for (IResourceInfo t_resourceInfo : t_configuration.getResourceInfos()) {
                // The root folder info is skipped here; the tool-level call above covers the
                // configuration level.
                if (t_resourceInfo != t_configuration.getRootFolderInfo()) {
                    // The true flag asks for an exact path match, so a target path without its own
                    // resource info in the source gets nothing copied.
                    IResourceInfo s_resourceInfo = s_configuration.getResourceInfo(t_resourceInfo.getPath(), true);
                    if (s_resourceInfo != null) {
                        doCopyBuildOptions(t_resourceInfo, s_resourceInfo, t_tool, s_tool, args, optionCopierDelegate);
                    }
                }
            }
        }
    }

    /**
     * Merges arguments collected from the source into args, then asks the subclass and the
     * delegates whether to proceed. Because of the &&, once any step has returned false the
     * remaining delegates' preInitialize is not called at all.
     */
    private boolean internalPreInitialize(Map<String, Object> args, IConfiguration s_configuration) {

        // Collect initializer arguments from the existing configuration

        if (s_configuration != null) {
            // Passing args as the overrides and putting the result back means caller values win,
            // while keys the caller left null are filled from the source tool-chain.
            args.putAll(collectInitializerArguments(s_configuration, args));
        }

        // Call implementation specific pre-initializer

        boolean success = doPreInitialize(args, s_configuration);

        // Call delegate pre-initializers

        for (AConfigurationInitializerDelegate delegate : getConfigurationInitializerDelegates()) {
            success = success && delegate.preInitialize(configuration, s_configuration, args, this);
        }

        return success;
    }

    /**
     * Default lets initialization proceed; returning false skips the configuration, build-option
     * and post stages of initializeFromExisting.
     */
    protected boolean doPreInitialize(Map<String, Object> args, IConfiguration s_configuration) {
        return true;
    }

    /**
     * Runs after structure and options exist: copies the remaining settings from the source, sets
     * the output type from the arguments, rebuilds the product set, then runs the subclass hook
     * and the delegates.
     */
    private void internalPostInitialize(Map<String, ?> args, IConfiguration s_configuration) throws CoreException {

        // Perform general post-initialization

        OutputTypeReference outputType = CTIInitializerCommand.getOutputType(args);

        AConfigurationSettings settings = CTIProjectCoreUtils.getConfigurationSettings(configuration);
        AConfigurationSettings s_settings = s_configuration != null ? CTIProjectCoreUtils
                .getConfigurationSettings(s_configuration) : null;

        if (s_configuration != null) {
            settings.copyRemainingSettingsFrom(s_configuration);
        }

        settings.setOutputType(outputType);

        // Insertion order is kept and duplicates collapse. With append enabled, source products
        // [A, B] and new products [B, C] give [A, B, C]; with append disabled the result is [B,
        // C].
        Set<ProductReference> products = new LinkedHashSet<ProductReference>();
        if (CTIInitializerCommand.getAppendSettings(args) && s_settings != null) {
            products.addAll(s_settings.getOwnProducts());
        }
        Set<ProductReference> newProducts = CTIInitializerCommand.getProducts(args);
        // A null product set in the arguments adds nothing, so with append off and no products the
        // configuration gets an empty product set.
        if (newProducts != null) {
            products.addAll(newProducts);
        }
        settings.setProducts(products);

        // Call implementation specific post-initialization

        doPostInitialize(args, s_configuration);

        // Call delegate post-initializers

        for (AConfigurationInitializerDelegate delegate : getConfigurationInitializerDelegates()) {
            delegate.postInitialize(configuration, s_configuration, args, this);
        }
    }

    /**
     * Runs after the output type and products are set, so an override sees their final values.
     */
    protected void doPostInitialize(Map<String, ?> args, IConfiguration s_configuration) {
        // Empty
    }

    private void internalInitializeConfiguration(Map<String, ?> args) throws Exception {
        // No source configuration, so only the clearing, hook and delegate steps run.
        internalInitializeConfiguration(args, null);
    }

    /**
     * Rebuilds the target's structure by clearing file and folder overrides, running the subclass
     * hook and delegates, then mirroring selected parts of the source. The assert throws
     * IllegalArgumentException when source and target are the same object, since clearing the
     * target would then also clear what is about to be copied.
     */
    private void internalInitializeConfiguration(Map<String, ?> args, IConfiguration s_configuration) throws Exception {

        // Make sure source and target configurations are not the same

        Assert.isLegal(s_configuration != configuration);

        // Remove old resource level configuration elements

        for (IResourceInfo resourceInfo : configuration.getResourceInfos()) {
            // Only non-root resource infos are removed; the root folder info, which carries the
            // configuration-wide tools, stays.
            if (resourceInfo != configuration.getRootFolderInfo()) {
                configuration.removeResourceInfo(resourceInfo.getPath());
            }
        }

        // Call implementation specific configuration initializer

        doInitializeConfiguration(args, s_configuration);

        // Call delegate configuration initializers

        for (AConfigurationInitializerDelegate delegate : getConfigurationInitializerDelegates()) {
            delegate.initializeConfiguration(configuration, s_configuration, args, this);
        }

        // Copy all configuration settings

        if (s_configuration != null) {

            // Copy artifact name and extension

            configuration.setArtifactName(s_configuration.getArtifactName());
            configuration.setArtifactExtension(s_configuration.getArtifactExtension());

            // Copy builder settings

            if (!s_configuration.getBuilder().isExtensionElement()) {
                ((Builder) configuration.getEditableBuilder()).copySettings(
                        (Builder) s_configuration.getBuilder(), true);
            }

            // Copy dependency settings

            Map<IProject, AConfigurationSettings.ConfigurationReference> dependencies = CTIProjectCoreUtils
                    .getDependencies(s_configuration);
            // Dependencies are written only when the source has some, so an empty source leaves
            // the target's existing dependencies untouched.
            if (!dependencies.isEmpty()) {
                CTIProjectCoreUtils.setDependencies(dependencies, configuration);
            }

            // Copy command-line pattern customization

            for (ITool s_tool : s_configuration.getTools()) {

                // Find the mapping target tool(s)

                ITool[] t_tools = configuration.getToolsBySuperClassId(CTIProjectCoreUtils.getRootSuperClass(s_tool)
                        .getId());
                // The pattern is copied only when exactly one target tool derives from the same
                // root tool; zero or several matches leave the target pattern alone.
                if (t_tools != null && t_tools.length == 1) {
                    ITool t_tool = t_tools[0];

                    // Copy command-line pattern

                    if (!s_tool.getCommandLinePattern().equals(s_tool.getSuperClass().getCommandLinePattern())) {
                        // Reached only when the source pattern differs from its superclass's
                        // pattern; an inherited pattern is not written, so the target keeps its
                        // own default.
                        t_tool.setCommandLinePattern(s_tool.getCommandLinePattern());
                    }
                }
            }

            // Copy resource level settings

            for (IResourceInfo s_resourceInfo : s_configuration.getResourceInfos()) {
                // Source file and folder overrides are recreated at the same paths; the target's
                // own overrides were all removed at the start of this method.
                if (s_resourceInfo != s_configuration.getRootFolderInfo()) {

                    if (s_resourceInfo instanceof IFolderInfo) {

                        // Folder infos are recreated with their path only; their tool options can
                        // be copied later by the resource-level pass of copyBuildOptions.
                        configuration.createFolderInfo(s_resourceInfo.getPath());
                    } else if (s_resourceInfo instanceof IFileInfo) {

                        IFileInfo s_fileInfo = (IFileInfo) s_resourceInfo;

                        // Create a new file info

                        IFileInfo t_fileInfo = configuration.createFileInfo(s_resourceInfo.getPath());
                        // For files, only the custom build step applicability and the custom build
                        // step tools are mirrored here; regular tool options are left to the
                        // build-option copy.
                        t_fileInfo.setRcbsApplicability(s_fileInfo.getRcbsApplicability());

                        // Mirror tools

                        for (ITool s_fileInfoTool : s_fileInfo.getTools()) {
                            if (s_fileInfoTool.getCustomBuildStep()) {
                                ITool s_rcbsTool = s_fileInfoTool;
                                // Created without a superclass and as a non-extension element,
                                // reusing the source tool's id and name.
                                ITool t_rcbsTool = t_fileInfo.createTool(null, s_rcbsTool.getId(),
                                        s_rcbsTool.getName(), false);
                                t_rcbsTool.setCustomBuildStep(true);
                                // Set tool command
                                t_rcbsTool.setToolCommand(s_rcbsTool.getToolCommand());
                                // Set input types
                                for (IInputType s_rcbsToolInputType : s_rcbsTool.getInputTypes()) {
                                    IInputType t_rcbsToolInputType = t_rcbsTool.createInputType(null, s_rcbsToolInputType
                                            .getId(), s_rcbsToolInputType.getName(), false);
                                    for (IAdditionalInput s_rcbsToolInputTypeAdditionalInput : s_rcbsToolInputType
                                            .getAdditionalInputs()) {
                                        // Additional input paths are flattened into one
                                        // semicolon-separated string, e.g. paths [a.h, b.h] become
                                        // "a.h;b.h".
                                        IAdditionalInput t_rcbsToolInputTypeAdditionalInput = t_rcbsToolInputType
                                                .createAdditionalInput(CDataUtil.arrayToString(
                                                        s_rcbsToolInputTypeAdditionalInput.getPaths(), ";"));
                                        t_rcbsToolInputTypeAdditionalInput.setKind(s_rcbsToolInputTypeAdditionalInput
                                                .getKind());
                                    }
                                }
                                // Set output types
                                for (IOutputType s_rcbsToolOutputType : s_rcbsTool.getOutputTypes()) {
                                    IOutputType t_rcbsToolOutputType = t_rcbsTool.createOutputType(null,
                                            s_rcbsToolOutputType.getId(), s_rcbsToolOutputType.getName(), false);
                                    // Output names are joined the same way, e.g. [x.o, y.lst]
                                    // becomes "x.o;y.lst".
                                    t_rcbsToolOutputType.setOutputNames(CDataUtil.arrayToString(s_rcbsToolOutputType
                                            .getOutputNames(), ";"));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs after old resource infos are cleared and before source settings are mirrored, so the
     * mirrored artifact, builder and pattern values overwrite anything it sets for them.
     */
    protected abstract void doInitializeConfiguration(Map<String, ?> args, IConfiguration s_configuration)
            throws Exception;

    private void internalInitializeBuildOptions(Map<String, ?> args) {
        internalInitializeBuildOptions(args, null, false);
    }

    /**
     * With no source, or with the reinitialize flag set, new-project defaults are applied. With a
     * source and copyBuildOptions true, options are copied. With a source and copyBuildOptions
     * false neither happens, and the target keeps its current options. Device-specific options
     * always come first, and remaining options plus delegates always run last.
     */
    private void internalInitializeBuildOptions(Map<String, ?> args, IConfiguration s_configuration,
            boolean copyBuildOptions) {

        // Perform device specific build options initialization.

        doInitializeDeviceSpecifiedBuildOptions(args);

        // Initialize build options

        if (s_configuration == null || CTIInitializerCommand.getReinitializeSettings(args)) {
            doInitializeNewProjectBuildOptions(args);
        } else {
            if (copyBuildOptions) {
                if (!CTIInitializerCommand.getReinitializeSettings(args)) {
                    internalCopyBuildOptions(args, s_configuration);
                }
            }
        }

        // Initialize remaining build options

        doInitializeRemainingBuildOptions(args, s_configuration);

        // Call delegate build options initializers

        for (AConfigurationInitializerDelegate delegate : getConfigurationInitializerDelegates()) {
            delegate.initializeBuildOptions(configuration, s_configuration, args, this);
        }
    }

    /**
     * Runs first in every case, before defaults are applied or options are copied.
     */
    protected abstract void doInitializeDeviceSpecifiedBuildOptions(Map<String, ?> args);

    /**
     * Applied when there is no source or when reinitialization is requested.
     */
    protected abstract void doInitializeNewProjectBuildOptions(Map<String, ?> args);

    /**
     * Runs in every case after defaults or copying; s_configuration is null when initializing from
     * scratch.
     */
    protected abstract void doInitializeRemainingBuildOptions(Map<String, ?> args, IConfiguration s_configuration);

    /**
     * Pairs tools across the two tool-chains by base id, using the first match on each side; a
     * base id missing on either side is skipped. No copier delegate is passed, so the overridable
     * conversion methods decide ids and values.
     */
    private void internalCopyBuildOptions(Map<String, ?> args, IConfiguration s_configuration) {

        IConfiguration t_configuration = configuration;
        IToolChain s_toolChain = s_configuration.getToolChain();
        IToolChain t_toolChain = t_configuration.getToolChain();

        for (String toolBaseId : CTIProjectCoreUtils.getSupportedToolBaseIds(t_toolChain)) {
            ITool[] s_tools = CTIProjectCoreUtils.getToolsByBaseId(s_toolChain, toolBaseId);
            ITool[] t_tools = CTIProjectCoreUtils.getToolsByBaseId(t_toolChain, toolBaseId);

            if (s_tools.length != 0 && t_tools.length != 0) {
                copyBuildOptions(t_tools[0], s_tools[0], args, null);
            }
        }

        // Allow configuration initializer delegates to perform their own additional option copying

        for (AConfigurationInitializerDelegate delegate : getConfigurationInitializerDelegates()) {
            delegate.copyBuildOptions(configuration, s_configuration, args, this);
        }
    }

    /**
     * A source tool counts only if the given parent tool appears in its superclass chain. Its
     * counterpart is the first target tool whose root superclass id matches the parent's root id.
     */
    protected final void doCopyBuildOptions(IResourceInfo t_resourceInfo, IResourceInfo s_resourceInfo,
            ITool t_parentTool, ITool s_parentTool, Map<String, ?> args, AOptionCopierDelegate optionCopierDelegate) {

        // Collect the list of resource specific tools

        ITool[] s_tools = s_resourceInfo.getTools();
        // Folder infos report filtered tools, so only tools applying to that folder are
        // considered; the same is done for the target below.
        if (s_resourceInfo instanceof IFolderInfo) {
            s_tools = ((IFolderInfo) s_resourceInfo).getFilteredTools();
        }
        ITool[] t_tools = t_resourceInfo.getTools();
        if (t_resourceInfo instanceof IFolderInfo) {
            t_tools = ((IFolderInfo) t_resourceInfo).getFilteredTools();
        }

        // Look for tools that extend the given parent tool. This will be the source tool from which we will
        // copy options

        for (ITool s_restool : s_tools) {

            boolean isToolRelevant = false;

            // Walks up from the immediate superclass, so the resource tool itself is never
            // compared; the loop ends when getSuperClass returns null.
            for (ITool s_sc = s_restool.getSuperClass(); s_sc != null; s_sc = s_sc.getSuperClass()) {
                if (s_sc == s_parentTool) {
                    isToolRelevant = true;
                    break;
                }
            }

            // Check and copy options for the relevant tool

            if (isToolRelevant) {
                String parentTool_baseId = CTIProjectCoreUtils.getRootSuperClass(s_parentTool).getId();
                // If no target tool has that root id, nothing is copied for this resource tool.
                ITool t_restool = CTIProjectCoreUtils.getFirstToolBySuperClassId(t_tools, parentTool_baseId);
                if (t_restool != null) {
                    doCopyBuildOptions(t_restool, s_restool, args, optionCopierDelegate);
                }
            }
        }
    }

    /**
     * A copier delegate that returns true has done the whole copy. Otherwise each option held by
     * the source tool is mapped by id, converted and written to the target.
     */
    protected void doCopyBuildOptions(ITool t_tool, ITool s_tool, Map<String, ?> args,
            AOptionCopierDelegate optionCopierDelegate) {

        //
        // Use option copier delegates
        //
        if (optionCopierDelegate != null) {
            if (optionCopierDelegate.copyBuildOptions(t_tool, s_tool, this)) {
                return;
            }
        }

        //
        // Default copying operation
        //
        try {
            for (IOption s_option : s_tool.getOptions()) {
                // Only options whose holder is the source tool itself are copied; options reached
                // through a superclass are skipped.
                if (s_option.getOptionHolder() == s_tool) {

                    // Resolve root super-class option

                    IOption s_baseOption = CTIProjectCoreUtils.getRootSuperClass(s_option);

                    // Resolve source language specific option id

                    String s_optionId = stripNumericTags(s_baseOption.getId());

                    // Map old option id to the new one

                    String t_id = convertOptionId(s_option, s_optionId, t_tool, s_tool, optionCopierDelegate);

                    // Check if option exists with the new tool

                    if (t_id != null) {
                        // Ids are compared in a version-neutral form: the root option id with
                        // trailing numeric tokens stripped, e.g. a.b.c.d.tool_1.2.flag.17 becomes
                        // a.b.c.d.tool_1.2.flag, then optionally renamed. A null id skips the
                        // option silently, while a missing target option logs a warning.
                        IOption t_option = t_tool.getOptionBySuperClassId(t_id);
                        if (t_option != null) {

                            // Copy option value

                            Object originalValue = s_option.getValue();
                            try {

                                // A null converted value leaves the target option unchanged.
                                Object copiedValue = convertOptionValue(t_option, s_option, s_optionId, originalValue,
                                        t_tool, s_tool, optionCopierDelegate);

                                // Set option value

                                if (copiedValue != null) {
                                    // Handle list values

                                    if (t_option.getBasicValueType() == IOption.STRING_LIST && copiedValue instanceof List) {
                                        // List values are merged, not replaced: the target's
                                        // values, then the copied ones, duplicates dropped, then
                                        // reordered so entries of the source's original list come
                                        // first. E.g. target [a, b], copied [c, a], original [c,
                                        // a] merge to {a, b, c} and reorder to [c, a, b].
                                        Set<String> newValue = new LinkedHashSet<String>();

                                        // Copy existing values

                                        newValue.addAll((List<String>) t_option.getValue());

                                        // Add new values

                                        newValue.addAll((List<String>) copiedValue);

                                        // Re-order existing selections

                                        if (originalValue instanceof List) {
                                            Set<String> reorderedNewValue = new LinkedHashSet<String>();
                                            for (String s : (List<String>) originalValue) {
                                                if (newValue.contains(s)) {
                                                    reorderedNewValue.add(s);
                                                    newValue.remove(s);
                                                }
                                            }
                                            reorderedNewValue.addAll(newValue);
                                            newValue = reorderedNewValue;
                                        }
                                        // Stored as a list in the set's order before it is written
                                        // below.
                                        copiedValue = new LinkedList<String>(newValue);
                                    }

                                    // Check for literals in enumerated type options

                                    if (t_option.getValueType() == IOption.ENUMERATED
                                            && s_option.getValueType() == IOption.ENUMERATED) {
                                        // Literals are translated only when both options are
                                        // enumerated, so a matched option can still map renamed
                                        // literal values.
                                        copiedValue = convertEnumeratedLiteral(t_option, s_option, s_optionId, (String) copiedValue,
                                                t_tool, s_tool, optionCopierDelegate);
                                    }

                                    // Set option value

                                    CTIProjectCoreUtils.setBuildOption(t_tool, t_option, copiedValue);
                                }
                            } catch (BuildException be) {
                                // A BuildException affects only this option; the loop continues
                                // with the next one.
                                logError(t_tool, be);
                            }
                        } else {
                            logWarning(t_tool, MessageFormat.format("Unresolved option: {0}", t_id));
                        }
                    }
                }
            }
        } catch (Exception x) {
            // Any other exception ends copying for this tool pair and is logged against the target
            // tool.
            logError(t_tool, x);
        }
    }

    /**
     * When a copier delegate is given it replaces the overridable default entirely, and it sees
     * only the stripped id and the target tool.
     */
    private String convertOptionId(IOption s_option, String s_optionId, ITool t_tool, ITool s_tool,
            AOptionCopierDelegate optionCopierDelegate) {

        if (optionCopierDelegate != null) {
            return optionCopierDelegate.convertOptionId(s_optionId, t_tool);
        }

        return doConvertOptionId(s_option, s_optionId, t_tool, s_tool);
    }

    /**
     * Same rule as for ids: a delegate's conversion wins, and it does not receive the option
     * objects.
     */
    private Object convertOptionValue(IOption t_option, IOption s_option, String s_optionId, Object value,
            ITool t_tool, ITool s_tool, AOptionCopierDelegate optionCopierDelegate) throws BuildException {

        if (optionCopierDelegate != null) {
            return optionCopierDelegate.convertOptionValue(s_optionId, value, t_tool, s_tool);
        }

        return doConvertOptionValue(t_option, s_option, s_optionId, value, t_tool, s_tool);
    }

    /**
     * Same rule again for enumerated literals; a delegate sees only the stripped id, the literal
     * and the target tool.
     */
    protected String convertEnumeratedLiteral(IOption t_option, IOption s_option, String s_optionId, String literal,
            ITool t_tool, ITool s_tool, AOptionCopierDelegate optionCopierDelegate) {

        if (optionCopierDelegate != null) {
            return optionCopierDelegate.convertEnumeratedLiteral(s_optionId, literal, t_tool);
        }

        return doConvertEnumeratedLiteral(t_option, s_option, s_optionId, literal, t_tool, s_tool);
    }

    /**
     * Default keeps the id, so options match only when source and target share the same
     * version-neutral id.
     */
    protected String doConvertOptionId(IOption s_option, String s_optionId, ITool t_tool, ITool s_tool) {
        return s_optionId;
    }

    /**
     * Default passes the value through unchanged; the list merge and literal mapping in the caller
     * still apply.
     */
    protected Object doConvertOptionValue(IOption t_option, IOption s_option, String s_optionId, Object value,
            ITool t_tool, ITool s_tool) throws BuildException {
        return value;
    }

    protected String doConvertEnumeratedLiteral(IOption t_option, IOption s_option, String s_optionId, String literal,
            ITool t_tool, ITool s_tool) {
        return literal;
    }

    /**
     * Returns the last token after numeric stripping, e.g. a.b.c.d.tool_1.2.flag.17 gives flag.
     */
    protected static String extractOptionTag(String id) {
        List<String> tokens = splitString(stripNumericTags(id));
        return tokens.get(tokens.size() - 1);
    }

    /**
     * Keeps the text before the first underscore of the versioned token and appends a suffix
     * composed from the version, e.g. token tool_1.2 keeps tool. The token must contain an
     * underscore, otherwise substring throws.
     */
    protected static String replaceOptionVersion(String id, Version version) {
        List<String> tokens = splitString(id);

        int versionedTokenIndex = getVersionedTokenIndex(tokens);
        if (versionedTokenIndex == -1) {
            return id;
        }

        String token = tokens.get(versionedTokenIndex);
        String tokenName = token.substring(0, token.indexOf('_'));
        tokens.set(versionedTokenIndex, tokenName + CTIProjectCoreUtils.composeVersionSuffix(version));

        return mergeTokens(tokens);
    }

    /**
     * Drops trailing tokens that start with a digit while keeping inner ones. The id must keep at
     * least one non-numeric token, and no final token may be empty, or get and charAt throw.
     */
    protected static String stripNumericTags(String id) {
        List<String> tokens = splitString(id);
        while (Character.isDigit(tokens.get(tokens.size() - 1).charAt(0))) {
            tokens.remove(tokens.size() - 1);
        }
        return mergeTokens(tokens);
    }

    /**
     * Splits on dots and rejoins the token at the versioned index with the next one, so a dotted
     * version stays one token: a.b.c.d.tool_1.2.flag becomes [a, b, c, d, tool_1.2, flag]. An id
     * with fewer than six tokens makes get throw IndexOutOfBoundsException.
     */
    protected static List<String> splitString(String string) {
        List<String> tokens = new ArrayList<String>(Arrays.asList(string.split("\\.")));

        int versionedTokenIndex = getVersionedTokenIndex(tokens);
        if (versionedTokenIndex != -1) {
            tokens.set(versionedTokenIndex, tokens.get(versionedTokenIndex) + "." + tokens.get(versionedTokenIndex + 1));
            tokens.remove(versionedTokenIndex + 1);
        }

        return tokens;
    }

    /**
     * Fixed position of the versioned token. Because the method is static it is bound at compile
     * time, so a subclass that declares its own version does not change what splitString uses.
     */
    protected static int getVersionedTokenIndex(List<String> tokens) {
        return 4;
    }

    /**
     * Joins the tokens with dots and drops the final trailing dot; an empty list yields an empty
     * string.
     */
    protected static String mergeTokens(List<String> tokens) {
        StringBuffer buf = new StringBuffer();
        for (String token : tokens) {
            buf.append(token + ".");
        }
        return buf.length() == 0 ? buf.toString() : buf.substring(0, buf.length() - 1);
    }

    /**
     * Public so delegates and option copiers can log through the initializer; during a run entries
     * go to the current logger.
     */
    public void logError(ITool tool, Throwable t) {
        if (logger != null)
            logger.logError(tool, t);
    }

    public void logError(ITool tool, String msg) {
        if (logger != null)
            logger.logError(tool, msg);
    }

    public void logWarning(ITool tool, String msg) {
        if (logger != null)
            logger.logWarning(tool, msg);
    }

    public void logMessage(ITool tool, String msg) {
        if (logger != null)
            logger.logMessage(tool, msg);
    }

    /**
     * Fetched from the plugin for the target configuration each time a stage needs the delegates,
     * rather than cached.
     */
    private List<AConfigurationInitializerDelegate> getConfigurationInitializerDelegates() {
        return CommonProjectCorePlugin.getDefault().getConfigurationInitializerDelegates(configuration);
    }
}
