/*
 * Defines three extension tools once, in a static block, each with a command, input extensions and
 * typed options. It also creates projects whose Debug and Release configurations each get a
 * tool-chain with child tools of those three. Option ids are the tool id plus a tag, and other
 * code addresses build options by that same id; for example, the compiler id plus .optimize. The
 * class cannot be instantiated, so its static members are the only entry points.
 */
package com.ti.example;

import com.ti.common.project.core.internal.options.QuotedOptionCommandGenerator;
import com.ti.common.project.core.internal.options.ValueOptionCommandGenerator;

import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.core.ManagedCProjectNature;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.Option;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Builds the managed-build model a calling plug-in (CDT with a tool-chain definition) would give a project: the
 * extension tools of an example tool-chain and, per project, Debug and Release configurations with a compiler,
 * a linker and an archiver.
 */
public final class ExampleModel
{
    public static final String PROJECT_TYPE = "com.ti.example.projectType.executable";
    public static final String TOOL_PREFIX = "com.ti.example.build.Tools_1.0.";
    /**
     * Extension tools with no parent. Each id is TOOL_PREFIX plus the tool name, so the compiler's
     * id is com.ti.example.build.Tools_1.0.compiler.
     */
    public static final Tool COMPILER = new Tool(null, null, TOOL_PREFIX + "compiler", "Compiler");
    public static final Tool LINKER = new Tool(null, null, TOOL_PREFIX + "linker", "Linker");
    public static final Tool ARCHIVER = new Tool(null, null, TOOL_PREFIX + "archiver", "Archiver");

    static
    {
        COMPILER.setToolCommand("cl430");
        COMPILER.setInputExtensions("c", "cpp", "asm");
        // enumerated value ids are <option id>.<value name>, as the tool option command index composes them
        Option optimize = option(COMPILER, "optimize", IOption.ENUMERATED, "--opt_level=", COMPILER.getId() + ".optimize.off");
        for (String level : new String[] { "off", "0", "2" })
            optimize.addApplicableValue(optimize.getId() + "." + level, level);
        Option speed = option(COMPILER, "opt_for_speed", IOption.ENUMERATED, "--opt_for_speed=", COMPILER.getId() + ".opt_for_speed.1");
        // Levels 0 to 5 inclusive give six values, and the default selects level 1.
        for (int i = 0; i <= 5; ++i)
            speed.addApplicableValue(speed.getId() + "." + i, String.valueOf(i));
        option(COMPILER, "debug", IOption.BOOLEAN, "-g", Boolean.FALSE);
        option(COMPILER, "define", IOption.STRING_LIST, "--define=", null);
        Option includePath = option(COMPILER, "include_path", IOption.INCLUDE_PATH, "--include_path=", null);
        includePath.setBrowseType(IOption.BROWSE_DIR);
        includePath.setCommandGenerator(new QuotedOptionCommandGenerator());
        Option objDirectory = option(COMPILER, "obj_directory", IOption.STRING, "--obj_directory=", "");
        objDirectory.setBrowseType(IOption.BROWSE_DIR);
        objDirectory.setCommandGenerator(new QuotedOptionCommandGenerator());

        LINKER.setToolCommand("cl430 -z");
        LINKER.setInputExtensions("obj", "lib", "cmd");
        option(LINKER, "output_file", IOption.STRING, "-o", "${ProjName}.out");
        option(LINKER, "library", IOption.LIBRARIES, "-l", null);
        option(LINKER, "search_path", IOption.LIBRARY_PATHS, "-i", null);
        // The heap size option has a null command of its own. Its field editor receives
        // command=--heap_size; as data, and the option uses the value command generator.
        Option heapSize = option(LINKER, "heap_size", IOption.STRING, null, "");
        heapSize.setFieldEditor("com.ti.ccstudio.project.ui.ValueOptionEditor", "command=--heap_size;");
        heapSize.setCommandGenerator(new ValueOptionCommandGenerator());

        ARCHIVER.setToolCommand("ar430");
        ARCHIVER.setInputExtensions("obj");
        // Archiver flags default to r, and the quiet flag's command is q.
        option(ARCHIVER, "flags", IOption.STRING, "", "r");
        option(ARCHIVER, "quiet", IOption.BOOLEAN, "q", Boolean.FALSE);
    }

    private ExampleModel()
    {
    }

    /**
     * Creates an option owned by the tool, with the tool id plus the tag as its id and the tag as
     * its name. For example, the tag debug on the compiler gives an id ending in compiler.debug.
     */
    private static Option option(Tool tool, String tag, int type, String command, Object defaultValue)
    {
        return new Option(tool, null, tool.getId() + "." + tag, tag, type, command, defaultValue);
    }

    /**
     * Creates (or re-creates) an open workspace project with the managed-build nature and a model of the given type
     * with "Debug" (active) and "Release" configurations.
     */
    public static IProject createProject(String name, String projectTypeId) throws CoreException
    {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        if (!project.exists())
            project.create(null);
        project.open(null);
        IProjectDescription description = project.getDescription();
        // Replaces all nature ids with the managed-build nature alone.
        description.setNatureIds(new String[] { ManagedCProjectNature.MNG_NATURE_ID });
        project.setDescription(description, null);

        IManagedBuildInfo info = ManagedBuildManager.createBuildInfo(project, projectTypeId);
        for (String cfgName : new String[] { "Debug", "Release" })
        {
            // Configuration ids combine the configuration and project names, so projects get
            // distinct ids; for example, com.ti.example.Debug.blink.
            Configuration cfg = new Configuration(info.getManagedProject(), null, "com.ti.example." + cfgName + "." + name, cfgName);
            cfg.setArtifactName(name);
            cfg.setArtifactExtension("out");
            // The tool-chain id depends only on the configuration name, so the Debug tool-chain
            // has the same id in every project.
            ToolChain toolChain = new ToolChain(cfg, "com.ti.example.toolChain." + cfgName, "TI", "com.ti.example.ExampleBuildMacroSupplier");
            for (ITool tool : new ITool[] { COMPILER, LINKER, ARCHIVER })
                new Tool(toolChain, tool, ManagedBuildManager.calculateChildId(tool.getId(), cfgName), null);
        }
        return project;
    }
}
