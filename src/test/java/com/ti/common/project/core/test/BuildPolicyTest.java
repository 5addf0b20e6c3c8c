/*
 * Checks how build security and verbosity policies turn a level into extra compiler and linker
 * flags, permission for parallel builds, a total time limit and a per-file resource prefix. It
 * also checks that the shared INSTANCE singletons follow the plug-in preferences. The per-file
 * prefix is expected only on Linux, as a chain of ulimit shell commands. Levels are global
 * preferences, so each change is undone in a finally block. The second test replaces the
 * application arguments through reflection and restores the saved array afterwards; a command-line
 * policy argument is expected to take precedence over the requested level.
 */
package com.ti.common.project.core.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ti.common.core.ICommonTypes.ToolChain;
import com.ti.common.project.core.internal.CommonProjectCorePreferences;
import com.ti.common.project.core.internal.build.BuildSecurityPolicy;
import com.ti.common.project.core.internal.build.BuildVerbosityPolicy;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Build security and verbosity policies from the plug-in preference and the application arguments. */
@RunWith(EquinoxRunner.class)
public class BuildPolicyTest
{
    /**
     * Computed once; the per-file limit assertions expect a shell prefix on Linux and null on
     * other systems.
     */
    private static final boolean LINUX = Platform.OS_LINUX.equals(Platform.getOS());

    @Test
    public void flagsAndLimitsFollowTheLevel()
    {
        BuildSecurityPolicy strict = BuildSecurityPolicy.getPolicyForLevel(BuildSecurityPolicy.Level.STRICT);
        BuildSecurityPolicy normal = BuildSecurityPolicy.getPolicyForLevel(BuildSecurityPolicy.Level.NORMAL);
        // Strict flags depend on the tool-chain: ToolChain.TI gets two compiler flags and one
        // linker flag, while ToolChain.GNU gets a single error-limit flag for both tools.
        assertEquals(Arrays.asList("--diag_error=66", "--set_error_limit=10"), strict.appendCompilerFlags(ToolChain.TI));
        assertEquals(Arrays.asList("--set_error_limit=10"), strict.appendLinkerFlags(ToolChain.TI));
        assertEquals(Arrays.asList("-fmax-errors=10"), strict.appendCompilerFlags(ToolChain.GNU));
        assertEquals(Arrays.asList("-fmax-errors=10"), strict.appendLinkerFlags(ToolChain.GNU));
        for (ToolChain toolChain : new ToolChain[] { ToolChain.TI, ToolChain.GNU })
        {
            // The normal level adds nothing and returns null rather than an empty list, so callers
            // of these methods must handle null.
            assertNull(normal.appendCompilerFlags(toolChain));
            assertNull(normal.appendLinkerFlags(toolChain));
        }
        assertFalse(strict.allowParallelBuild());
        assertTrue(normal.allowParallelBuild());
        assertEquals(300, strict.limitTotalBuildTime());
        assertEquals(0, normal.limitTotalBuildTime());
        // On Linux, strict is expected to give ulimit -t 10 ; ulimit -s 1024 ; with a trailing
        // separator so that a command can follow directly.
        assertEquals(LINUX ? "ulimit -t 10 ; ulimit -s 1024 ; " : null, strict.limitPerFileResources());
        assertNull(normal.limitPerFileResources());
        // An unrecognised level name falls back to NORMAL instead of failing.
        assertSame(BuildSecurityPolicy.Level.NORMAL, BuildSecurityPolicy.Level.fromString("unknown"));

        assertEquals(Arrays.asList("--verbose"), BuildVerbosityPolicy.getPolicyForLevel(BuildVerbosityPolicy.Level.VERBOSE).appendCompilerFlags(ToolChain.TI));
        assertEquals(Arrays.asList("-v"), BuildVerbosityPolicy.getPolicyForLevel(BuildVerbosityPolicy.Level.VERBOSE).appendCompilerFlags(ToolChain.GNU));
        assertNull(BuildVerbosityPolicy.getPolicyForLevel(BuildVerbosityPolicy.Level.QUIET).appendCompilerFlags(ToolChain.GNU));
        BuildVerbosityPolicy superQuiet = BuildVerbosityPolicy.getPolicyForLevel(BuildVerbosityPolicy.Level.SUPER_QUIET);
        assertEquals(Arrays.asList("--super_quiet"), superQuiet.appendCompilerFlags(ToolChain.TI));
        // Super-quiet neither echoes the tool command nor announces launch and completion; quiet,
        // checked below, echoes but does not announce.
        assertFalse(superQuiet.echoToolCommand() || superQuiet.announceToolLaunchAndCompletion());

        // the singletons follow the plug-in preferences
        BuildVerbosityPolicy.Level verbosity = CommonProjectCorePreferences.getBuildVerbosityLevel();
        // The verbosity saved just above is restored in finally, so the test puts back whatever
        // level was set before rather than a fixed default.
        try
        {
            CommonProjectCorePreferences.setBuildSecurityLevel(BuildSecurityPolicy.Level.STRICT);
            CommonProjectCorePreferences.setBuildVerbosityLevel(BuildVerbosityPolicy.Level.QUIET);
            // INSTANCE is read after the preferences change, so it is expected to follow the
            // current preference and not a level fixed when it was created.
            assertEquals(Arrays.asList("--set_error_limit=10"), BuildSecurityPolicy.INSTANCE.appendLinkerFlags(ToolChain.TI));
            assertEquals(Arrays.asList("--quiet"), BuildVerbosityPolicy.INSTANCE.appendCompilerFlags(ToolChain.TI));
            assertTrue(BuildVerbosityPolicy.INSTANCE.echoToolCommand() && !BuildVerbosityPolicy.INSTANCE.announceToolLaunchAndCompletion());
        }
        finally
        {
            CommonProjectCorePreferences.setBuildSecurityLevel(BuildSecurityPolicy.Level.NORMAL);
            CommonProjectCorePreferences.setBuildVerbosityLevel(verbosity);
        }
        // Once NORMAL is restored, the singleton again adds no linker flags.
        assertNull(BuildSecurityPolicy.INSTANCE.appendLinkerFlags(ToolChain.TI));
    }

    /**
     * The application arguments Platform.getApplicationArgs() returns are those Equinox was started with (none here);
     * they are set in equinox.app's command-line store for the duration of the test.
     */
    @Test
    public void applicationArgumentOverridesTheLevel() throws Exception
    {
        // Touched before the arguments are swapped, so that the singleton's first read of the
        // arguments does not see the test's values.
        BuildSecurityPolicy.INSTANCE.getSecurityLevel(); // initialise the singleton with the real (empty) arguments
        // The private static appArgs field of equinox.app's internal CommandLineArgs class is
        // reached through that bundle's class loader, and setAccessible allows writing it.
        Field appArgs = Platform.getBundle("org.eclipse.equinox.app").loadClass("org.eclipse.equinox.internal.app.CommandLineArgs")
            .getDeclaredField("appArgs");
        appArgs.setAccessible(true);
        Object saved = appArgs.get(null);
        // The policy argument is a comma-separated list of key:value pairs; each limit given
        // replaces the level's default, so the error limit becomes 3, the total time 60 and the
        // ulimit values 5 and 512.
        appArgs.set(null, new String[] { "-data", "x", "-ccs.buildSecurityPolicy",
            "level:strict,totalTimeLimit:60,perFileTimeLimit:5,perFileErrorLimit:3,perFileStackLimit:512" });
        try
        {
            // NORMAL is requested, but the argument's level:strict is expected to win.
            BuildSecurityPolicy policy = BuildSecurityPolicy.getPolicyForLevel(BuildSecurityPolicy.Level.NORMAL);
            assertSame(BuildSecurityPolicy.Level.STRICT, policy.getSecurityLevel());
            assertEquals(Arrays.asList("--diag_error=66", "--set_error_limit=3"), policy.appendCompilerFlags(ToolChain.TI));
            assertEquals(60, policy.limitTotalBuildTime());
            assertEquals(LINUX ? "ulimit -t 5 ; ulimit -s 512 ; " : null, policy.limitPerFileResources());
        }
        finally
        {
            // Restoring the saved array keeps the override from reaching other tests.
            appArgs.set(null, saved);
        }
    }
}
