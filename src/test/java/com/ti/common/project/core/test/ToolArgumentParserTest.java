/*
 * Checks that ToolArgumentParser turns command-line text into Arg entries bound to a tool's
 * options, each with a value and with unset ("!") or prepend ("<") markers, using tools of the
 * active build configuration of a newly created example project. The first test traces a mixed
 * compiler line token by token, then checks lookup by option and negative clones. The second
 * checks that an archiver line is split into separate arguments. The third checks tokenisation for
 * process execution on Linux, with and without the resource-limit prefix of the strict build
 * security level.
 */
package com.ti.common.project.core.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ti.common.project.core.internal.CommonProjectCorePreferences;
import com.ti.common.project.core.internal.build.BuildSecurityPolicy;
import com.ti.common.project.core.internal.options.ToolArgumentParser;
import com.ti.common.project.core.internal.options.ToolArgumentParser.Arg;
import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.example.ExampleModel;

import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.runtime.Platform;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Command lines parsed against the example tools' options through the contributed tool option command index. */
@RunWith(EquinoxRunner.class)
public class ToolArgumentParserTest
{
    /**
     * Creates an example project under the given name and returns its active configuration's tool
     * chain; each test passes a different name.
     */
    static IToolChain toolChain(String projectName) throws Exception
    {
        return CTIProjectCoreUtils.getActiveBuildConfiguration(ExampleModel.createProject(projectName, ExampleModel.PROJECT_TYPE)).getToolChain();
    }

    @Test
    public void argumentsMapToOptionsAndValues() throws Exception
    {
        ITool compiler = CTIProjectCoreUtils.getCompilerTool(toolChain("parseCompiler"));
        // Enumerated option values are ids prefixed with the compiler id and a dot, so "-O2" is
        // expected as c + "optimize.2".
        String c = ExampleModel.COMPILER.getId() + ".";
        ToolArgumentParser parser = new ToolArgumentParser("-O2 --define=A --define=\"B C\" --opt_for_speed=2 !-g <--include_path=x "
            + "--obj_directory=obj !--obj_directory !--define=A -o0 --unknown -g !-O2", compiler);
        List<Arg> args = parser.parseAll();
        // Row i holds {option tag, value} for token i; {null, null} is "--unknown", which matches
        // no option. "!-g" gives "false", "!--obj_directory" an empty value, "!--define=A" keeps
        // "!A", and "!-O2" gives "off" rather than a level id.
        String[][] expected = { { "optimize", c + "optimize.2" }, { "define", "A" }, { "define", "\"B C\"" }, { "opt_for_speed", "2" },
            { "debug", "false" }, { "include_path", "x" }, { "obj_directory", "obj" }, { "obj_directory", "" }, { "define", "!A" },
            { "optimize", c + "optimize.0" }, { null, null }, { "debug", "true" }, { "optimize", "off" } };
        assertEquals(expected.length, args.size());
        for (int i = 0; i < expected.length; ++i)
        {
            Arg arg = args.get(i);
            // The raw token is the failure message, so a failing row names its token; the option
            // must be the very instance that getOptionByTag returns.
            assertSame(arg.getRawFlagString(), expected[i][0] == null ? null : CTIProjectCoreUtils.getOptionByTag(compiler, expected[i][0]), arg.getOption());
            assertEquals(arg.getRawFlagString(), expected[i][1], arg.getValue());
            // toUnset and toPrepend must follow solely from the first character of the raw token.
            assertEquals(arg.getRawFlagString().startsWith("!"), arg.toUnset());
            assertEquals(arg.getRawFlagString().startsWith("<"), arg.toPrepend());
        }
        // Index 10 is "--unknown": besides having no option it has no name.
        assertNull(args.get(10).getName());
        // Three entries carry the define option: "--define=A", "--define=\"B C\"" and
        // "!--define=A".
        assertEquals(3, parser.findArguments(CTIProjectCoreUtils.getOptionByTag(compiler, "define"), compiler).size());

        // the negative clone of "!-g" is "-g"
        Arg clone = args.get(4).createNegativeClone();
        // Cloning the unset "!-g" at index 4 drops the "!", clears toUnset and turns "false" into
        // "true", yet the clone is not equal to the original.
        assertEquals("-g", clone.getRawFlagString());
        assertFalse(clone.toUnset());
        assertNotEquals(args.get(4), clone);
        assertEquals("true", clone.getValue());
        // The other way round, cloning the set "-g" at index 11 adds the "!".
        assertEquals("!-g", args.get(11).createNegativeClone().getRawFlagString());
    }

    @Test
    public void archiverLineIsRetokenised() throws Exception
    {
        ITool archiver = CTIProjectCoreUtils.getArchiverTool(toolChain("parseArchiver"));
        // "rq" splits into "r" and "q", and the quoted name becomes "-o" joined to the
        // still-quoted name, three entries in all.
        List<Arg> args = new ToolArgumentParser("rq \"my lib.a\"", archiver).parseAll();
        assertEquals("[r, q, -o\"my lib.a\"]", args.toString());
        // "r" matches no archiver option, while "q" is the "quiet" option set to "true".
        assertNull(args.get(0).getOption());
        assertSame(CTIProjectCoreUtils.getOptionByTag(archiver, "quiet"), args.get(1).getOption());
        assertEquals("true", args.get(1).getValue());
    }

    @Test
    public void commandIsTokenisedForJavaExec()
    {
        // On other systems Assume marks the test as skipped, not failed.
        Assume.assumeTrue(Platform.OS_LINUX.equals(Platform.getOS()));
        String command = "cl430 \"a b.c\" --define=\"X Y\" -g";
        // Quotes are removed: "a b.c" stays one token with its space, and "--define=\"X Y\""
        // becomes "--define=X Y".
        List<String> tokens = Arrays.asList("cl430", "a b.c", "--define=X Y", "-g");
        assertEquals(tokens, Arrays.asList(ToolArgumentParser.tokenizeCommandForJavaExec(command)));
        CommonProjectCorePreferences.setBuildSecurityLevel(BuildSecurityPolicy.Level.STRICT);
        try
        {
            String limits = BuildSecurityPolicy.INSTANCE.limitPerFileResources();
            // Under the strict level the prefix is two ulimit commands, each ended by " ; ".
            assertEquals("ulimit -t 10 ; ulimit -s 1024 ; ", limits);
            // Under the strict level tokenising drops that prefix, so the same four tokens come
            // back.
            assertEquals(tokens, Arrays.asList(ToolArgumentParser.tokenizeCommandForJavaExec(limits + command)));
            CommonProjectCorePreferences.setBuildSecurityLevel(BuildSecurityPolicy.Level.NORMAL);
            // Under the normal level the prefix is not dropped, so its first word leads the
            // tokens.
            assertEquals("ulimit", ToolArgumentParser.tokenizeCommandForJavaExec(limits + command)[0]);
        }
        finally
        {
            // The security level is a shared preference, so it is reset to normal even when an
            // assertion fails.
            CommonProjectCorePreferences.setBuildSecurityLevel(BuildSecurityPolicy.Level.NORMAL);
        }
    }
}
