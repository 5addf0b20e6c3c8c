/*
 * Checks, inside the running platform, that the plug-in bundle is active and declares fourteen
 * extension points. It also checks that a status the plug-in logs reaches the platform log
 * listeners, and that the build verbosity preference reads back what was written.
 */
package com.ti.common.project.core.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.CommonProjectCorePreferences;
import com.ti.common.project.core.internal.build.BuildVerbosityPolicy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.Bundle;

/** The plug-in starts in Equinox, logs, declares its extension points and keeps its preferences. */
@RunWith(EquinoxRunner.class)
public class PluginStartTest
{
    @Test
    public void pluginStartsWithExtensionPointsLogAndPreferences()
    {
        CommonProjectCorePlugin plugin = CommonProjectCorePlugin.getDefault();
        assertNotNull(plugin);
        assertEquals(Bundle.ACTIVE, plugin.getBundle().getState());
        assertEquals(14, Platform.getExtensionRegistry().getExtensionPoints(CommonProjectCorePlugin.PLUGIN_ID).length);

        List<IStatus> logged = new ArrayList<IStatus>();
        // The listener is registered only around the one log call and is removed before the check,
        // so it records nothing from later tests.
        ILogListener listener = (status, pluginId) -> logged.add(status);
        Platform.addLogListener(listener);
        IStatus status = CommonProjectCorePlugin.createStatus(IStatus.WARNING, 7, "log check", null);
        CommonProjectCorePlugin.log(status);
        Platform.removeLogListener(listener);
        assertTrue(logged.contains(status));

        // The getter must return the very enum constant that was stored.
        CommonProjectCorePreferences.setBuildVerbosityLevel(BuildVerbosityPolicy.Level.QUIET);
        assertSame(BuildVerbosityPolicy.Level.QUIET, CommonProjectCorePreferences.getBuildVerbosityLevel());
    }
}
