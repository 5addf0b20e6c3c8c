/*
 * Exercises the utilities that change and look up CDT build options. Option strings parsed for the
 * compiler tool are applied one argument at a time, and the resulting values are read back from
 * the configuration or from a file's resource configuration. The syntax covered includes a leading
 * ! to unset, a leading < to prepend to a list, * wildcards in option ids, enumerated values and
 * list entries, and a bad enumerated value that throws. A second test finds tools by base id and
 * superclass id, and options by tag, id pattern and command alias. It also derives build paths and
 * the buildable, generated and excluded state of resources.
 */
package com.ti.common.project.core.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ti.common.project.core.internal.options.ToolArgumentParser;
import com.ti.common.project.core.internal.options.ToolArgumentParser.Arg;
import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.example.ExampleModel;

import java.util.Arrays;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Option strings applied to a configuration with setBuildOption; lookups of tools, options and paths. */
@RunWith(EquinoxRunner.class)
public class BuildOptionTest
{
    /**
     * An option's id is its tool's id, a dot and the option tag, so C + "optimize" names the
     * compiler's optimize option.
     */
    private static final String C = ExampleModel.COMPILER.getId() + ".";
    private static final String L = ExampleModel.LINKER.getId() + ".";

    /**
     * getOption returns an array whose element at index 1 is the option; only its current value is
     * read.
     */
    private static Object value(IConfiguration cfg, String optionId)
    {
        return ((IOption) CTIProjectCoreUtils.getOption(cfg, optionId)[1]).getValue();
    }

    /**
     * The resource-configuration overload, used to compare a file's own value with the
     * configuration's value.
     */
    private static Object value(IResourceConfiguration rc, String optionId)
    {
        return ((IOption) CTIProjectCoreUtils.getOption(rc, optionId)[1]).getValue();
    }

    @Test
    public void optionStringsChangeTheModel() throws Exception
    {
        IConfiguration cfg = CTIProjectCoreUtils.getActiveBuildConfiguration(ExampleModel.createProject("options", ExampleModel.PROJECT_TYPE));
        ITool compiler = CTIProjectCoreUtils.getCompilerTool(cfg.getToolChain());
        // Trace: -O2 and --opt_for_speed=3 pick enumerated values, -g sets a boolean, --define=A
        // and --define=B append, <--define=C prepends, and !--define=A removes A, which leaves the
        // list C, B.
        for (Arg arg : new ToolArgumentParser("-O2 --opt_for_speed=3 -g --define=A --define=B <--define=C !--define=A "
            + "--obj_directory=obj <--include_path=inc", compiler).parseAll())
            CTIProjectCoreUtils.setBuildOption(compiler, arg.getOption(), arg.getValue(), arg.toPrepend());
        assertEquals(C + "optimize.2", value(cfg, C + "optimize")); // enumerated id
        assertEquals(C + "opt_for_speed.3", value(cfg, C + "opt_for_speed")); // enumerated name
        assertEquals(true, value(cfg, C + "debug"));
        // The order shows both edits: C comes first from the prepend, B is kept and A is gone.
        assertEquals(Arrays.asList("C", "B"), value(cfg, C + "define"));
        assertEquals("obj", value(cfg, C + "obj_directory"));
        assertEquals(Arrays.asList("inc"), value(cfg, C + "include_path"));

        // unset of a boolean and a string; a wildcard option id and enumerated value; a bad enumerated value
        for (Arg arg : new ToolArgumentParser("!-g !--obj_directory", compiler).parseAll())
            CTIProjectCoreUtils.setBuildOption(compiler, arg.getOption(), arg.getValue());
        assertEquals(false, value(cfg, C + "debug"));
        // An unset string option reads back as the empty string, not null.
        assertEquals("", value(cfg, C + "obj_directory"));
        CTIProjectCoreUtils.setBuildOption(cfg, C + "obj_directory", "!other");
        // The ! prefix unsets rather than storing its text, so !other leaves the option empty.
        assertEquals("", value(cfg, C + "obj_directory"));
        // Both the id pattern and the value pattern use *: *compiler.opt_for* matches
        // opt_for_speed, and *speed.5 matches its enumerated value opt_for_speed.5.
        CTIProjectCoreUtils.setBuildOption(cfg, "*compiler.opt_for*", "*speed.5");
        assertEquals(C + "opt_for_speed.5", value(cfg, C + "opt_for_speed"));
        try
        {
            // 7 matches no enumerated value of optimize, so setBuildOption is expected to throw
            // IllegalStateException; fail() is reached only if it does not.
            CTIProjectCoreUtils.setBuildOption(cfg, C + "optimize", "7");
            fail();
        }
        catch (IllegalStateException expected)
        {
        }

        // list entries: a wildcard unset, then unset of all
        CTIProjectCoreUtils.setBuildOption(cfg, L + "library", new String[] { "a.lib", "b.lib", "rts.a" });
        // !*.lib removes each list entry that matches the pattern: a.lib and b.lib go, and rts.a
        // stays.
        CTIProjectCoreUtils.setBuildOption(cfg, L + "library", "!*.lib");
        assertEquals(Arrays.asList("rts.a"), value(cfg, L + "library"));
        // A bare ! clears the whole list, which leaves an empty list rather than null.
        CTIProjectCoreUtils.setBuildOption(cfg, L + "library", "!");
        assertEquals(Arrays.asList(), value(cfg, L + "library"));

        // a file's resource configuration gets its own value
        IResourceConfiguration file = cfg.createFileInfo(new Path("src/a.c"));
        // Setting FILE on the file appends it to the values inherited from the configuration (C,
        // B); the configuration's own list stays unchanged.
        CTIProjectCoreUtils.setBuildOption(file, C + "define", "FILE");
        assertEquals(Arrays.asList("C", "B", "FILE"), value(file, C + "define"));
        assertEquals(Arrays.asList("C", "B"), value(cfg, C + "define"));
    }

    @Test
    public void lookupsFindToolsOptionsAndPaths() throws Exception
    {
        IProject project = ExampleModel.createProject("optionLookup", ExampleModel.PROJECT_TYPE);
        IConfiguration cfg = CTIProjectCoreUtils.getActiveBuildConfiguration(project);
        IToolChain toolChain = cfg.getToolChain();
        ITool compiler = CTIProjectCoreUtils.getCompilerTool(toolChain);
        ITool linker = CTIProjectCoreUtils.getLinkerTool(toolChain);
        // getToolsByBaseId matches on the base id linker and returns an array whose first entry is
        // the same object that getLinkerTool returns.
        assertSame(linker, CTIProjectCoreUtils.getToolsByBaseId(toolChain, "linker")[0]);
        assertSame(compiler, CTIProjectCoreUtils.getFirstToolBySuperClassId(toolChain.getTools(), ExampleModel.COMPILER.getId()));

        IOption define = CTIProjectCoreUtils.getOptionByTag(compiler, "define");
        assertEquals(C + "define", define.getId());
        // The wildcard id lookup finds the same option object as the tag lookup.
        assertSame(define, CTIProjectCoreUtils.getOptionById(compiler, "*.compiler.def*"));
        assertSame(define, CTIProjectCoreUtils.findOptionByAlias("--DEFINE", compiler)); // the compiler is not case-sensitive
        // The alias lookup accepts an option with its value attached: -O2 resolves to the optimize
        // option.
        assertSame(CTIProjectCoreUtils.getOptionByTag(compiler, "optimize"), CTIProjectCoreUtils.findOptionByAlias("-O2", compiler));
        // Given a project rather than a tool, the alias search covers the project's tools and
        // finds the linker's library option for -l.
        assertSame(CTIProjectCoreUtils.getOptionByTag(linker, "library"), CTIProjectCoreUtils.findOptionByAlias("-l", project));
        // Adds a further tool to the tool-chain before the next project-wide search, so that
        // search also passes over a tool that has nothing to match.
        new Tool((ToolChain) toolChain, new Tool(null, null, "optionLookup.customStep", "Custom Step"), "optionLookup.customStep.1", null); // no options
        assertNull(CTIProjectCoreUtils.findOptionByAlias("-L", project)); // the linker is case-sensitive

        IPath location = project.getLocation();
        // The build directory is the project location plus the configuration name, Debug for the
        // active configuration.
        assertEquals(location.append("Debug"), CTIProjectCoreUtils.getBuildDirectory(cfg));
        assertEquals(location.append("Debug/optionLookup.out"), CTIProjectCoreUtils.getBuildArtifactLocation(project));
        assertTrue(CTIProjectCoreUtils.isBuildableFile(project.getFile("src/a.c")));
        assertFalse(CTIProjectCoreUtils.isBuildableFile(project.getFile("doc/a.txt")));
        // Files under a configuration output folder such as Release count as generated, and a
        // source file under Debug is not buildable.
        assertTrue(CTIProjectCoreUtils.isGeneratedResource(project.getFile("Release/a.obj")));
        assertFalse(CTIProjectCoreUtils.isBuildableFile(project.getFile("Debug/a.c")));
        // A file under a folder whose name starts with a dot is expected to be excluded before any
        // exclusion pattern is added.
        assertTrue(CTIProjectCoreUtils.isExcludedFromBuild(project.getFile(".hidden/a.c")));

        assertFalse(CTIProjectCoreUtils.isExcludedFromBuild(project.getFile("src/a.c")));
        // excludeFromBuild returns true when it changes the configuration and false on the
        // repeated call, which finds src already excluded.
        assertTrue(CTIProjectCoreUtils.excludeFromBuild(project.getFolder("src"), cfg, true));
        assertFalse(CTIProjectCoreUtils.excludeFromBuild(project.getFolder("src"), cfg, true));
        assertTrue(CTIProjectCoreUtils.isExcludedFromBuild(project.getFile("src/a.c")));
        // The exclusion is stored as the folder's project-relative path, as a pattern on the first
        // source entry.
        assertEquals(Arrays.asList(new Path("src")), Arrays.asList(cfg.getSourceEntries()[0].getExclusionPatterns()));
    }
}
