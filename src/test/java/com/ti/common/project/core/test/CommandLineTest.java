/*
 * Checks the text that option command generators and the managed command-line generator produce.
 * The command helper sets an option through setBuildOption and then calls that option's command
 * generator with a substitutor that knows one variable, ROOT, as CDT does when it writes a build
 * command. The second test builds whole command lines from a command name, flags, an output flag,
 * an output and inputs, both with the default layout and with a pattern of ${...} placeholders.
 */
package com.ti.common.project.core.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ti.common.project.core.internal.build.temp.ManagedCommandLineGenerator;
import com.ti.common.project.core.internal.options.ValueOptionCommandGenerator;
import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.example.ExampleModel;

import java.util.Map;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.utils.cdtvariables.IVariableSubstitutor;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Option commands generated as CDT asks an option's command generator; managed command lines. */
@RunWith(EquinoxRunner.class)
public class CommandLineTest
{
    /** A substitutor over fixed values, as CDT hands one to a command generator. */
    private static final IVariableSubstitutor SUBSTITUTOR = new IVariableSubstitutor()
    {
        // ROOT contains a space, which lets the expected output show how values are quoted.
        private final Map<String, String> values = Map.of("ROOT", "/my dir");

        @Override
        public String resolveToString(String name) throws CdtVariableException
        {
            // Any name other than ROOT resolves to null.
            return values.get(name);
        }

        @Override
        public String[] resolveToStringList(String name) throws CdtVariableException
        {
            // Wraps the single value, so an unknown name gives a one-element array that holds
            // null.
            return new String[] { values.get(name) };
        }
    };

    /** The command CDT would take from the option's generator, after the option is set to the value. */
    private static String command(IConfiguration cfg, String optionId, Object value) throws Exception
    {
        IOption option = CTIProjectCoreUtils.setBuildOption(cfg, optionId, value);
        return option.getCommandGenerator().generateCommand(option, SUBSTITUTOR);
    }

    @Test
    public void optionCommandsAreGenerated() throws Exception
    {
        IConfiguration cfg = CTIProjectCoreUtils.getActiveBuildConfiguration(ExampleModel.createProject("commandLine", ExampleModel.PROJECT_TYPE));
        String c = ExampleModel.COMPILER.getId() + ".";
        // Trace: ${ROOT} becomes /my dir, backslashes become slashes, obj/.. collapses, and the
        // surrounding quotes are kept, giving --obj_directory="/my dir/out".
        assertEquals("--obj_directory=\"/my dir/out\"", command(cfg, c + "obj_directory", "\"${ROOT}\\obj\\..\\out\""));
        // Each list entry gets its own --include_path followed by a space; the blank entry is
        // dropped, and the already quoted "b" is not quoted a second time.
        assertEquals("--include_path=\"/my dir/include\" --include_path=\"b\" ",
            command(cfg, c + "include_path", new String[] { "${ROOT}/include", " ", "\"b\"" }));
        String heapSize = ExampleModel.LINKER.getId() + ".heap_size";
        assertEquals("--heap_size=0x800", command(cfg, heapSize, "0x800"));
        // A value that already starts with the option's own command is used as it is and not
        // prefixed again.
        assertEquals("--heap_size=0x400", command(cfg, heapSize, "--heap_size=0x400"));
        // CDT's default command applies to options without the value editor and to non-string options
        ITool compiler = CTIProjectCoreUtils.getCompilerTool(cfg.getToolChain());
        // A null result leaves the command to CDT: obj_directory lacks the value editor, and
        // define is not a string option.
        assertNull(new ValueOptionCommandGenerator().generateCommand(CTIProjectCoreUtils.getOptionByTag(compiler, "obj_directory"), SUBSTITUTOR));
        assertNull(new ValueOptionCommandGenerator().generateCommand(CTIProjectCoreUtils.getOptionByTag(compiler, "define"), SUBSTITUTOR));
    }

    /**
     * The timeout makes the test fail, instead of blocking, if a pattern scan such as the
     * unterminated ${ case below never finishes.
     */
    @Test(timeout = 10000)
    public void commandLinePatternsAreExpanded() throws Exception
    {
        ITool compiler = CTIProjectCoreUtils.getCompilerTool(CTIProjectCoreUtils.getActiveBuildConfiguration(
            ExampleModel.createProject("commandLinePatterns", ExampleModel.PROJECT_TYPE)).getToolChain());
        ManagedCommandLineGenerator generator = ManagedCommandLineGenerator.getCommandLineGenerator();
        String[] flags = { "-g", "--define=A" };
        String[] inputs = { "src/main.c", "$(OBJS)" };
        // With a null pattern the expected order is command, flags, output flag with the quoted
        // output, then inputs; file inputs are quoted, while the make variable $(OBJS) is not.
        IManagedCommandLineInfo info = generator.generateCommandLineInfo(compiler, "cl430", flags, "--output_file=", "", "obj/main.obj", inputs, null);
        assertEquals("cl430 -g --define=A --output_file=\"obj/main.obj\" \"src/main.c\" $(OBJS)", info.getCommandLine());
        // getFlags is expected to hold the flags joined by single spaces.
        assertEquals("-g --define=A", info.getFlags());
        // names match in any case; an unknown ${X} is kept as is, and so is an unterminated "${"
        assertEquals("cl430 \"src/main.c\" $(OBJS) ${X} -o \"obj/main.obj\"", generator.generateCommandLineInfo(compiler, "cl430", flags,
            "-o", "", "obj/main.obj", inputs, "${command} ${Inputs} ${X} ${OUTPUT_FLAG} ${OUTPUT}").getCommandLine());
        // Without a closing brace, the rest of the pattern is copied literally, while the earlier
        // ${FLAGS} is still expanded.
        assertEquals("cl430 -g --define=A ${OUTPUT", generator.generateCommandLineInfo(compiler, "cl430", flags, "-o", "",
            "obj/main.obj", inputs, "${COMMAND} ${FLAGS} ${OUTPUT").getCommandLine());
    }
}
