// Stand-in for com.ti.common.core.internal.CommonCorePlugin of TI's sibling bundle com.ti.common.core (not
// available here). It is compiled into the plug-in bundle, so it is no activator: a lazily created singleton.
package com.ti.common.core.internal;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The common core: IDE services and the mode the IDE runs in.
 */
public class CommonCorePlugin
{
    /**
     * System property that, set to "true", says the IDE runs without a user interface.
     */
    public static final String PROP__HEADLESS = "com.ti.common.core.headless"; //$NON-NLS-1$

    /**
     * System property that, set to "true", says the IDE runs in the cloud.
     */
    public static final String PROP__CLOUD = "com.ti.common.core.cloud"; //$NON-NLS-1$

    private static final String MNG_NATURE_ID = "org.eclipse.cdt.managedbuilder.core.managedBuildNature"; //$NON-NLS-1$

    private static CommonCorePlugin instance;

    private final IIDEServices ideServices = new IDEServices();

    public static synchronized CommonCorePlugin getDefault()
    {
        if (instance == null)
            instance = new CommonCorePlugin();
        return instance;
    }

    public IIDEServices getIDEServices()
    {
        return ideServices;
    }

    public static boolean inHeadlessMode()
    {
        return Boolean.getBoolean(PROP__HEADLESS);
    }

    public static boolean inCloudMode()
    {
        return Boolean.getBoolean(PROP__CLOUD);
    }

    /**
     * IDE services that keep the settings in an instance-scope preference node of their own, one value per line.
     */
    private static class IDEServices implements IIDEServices
    {
        private final IEclipsePreferences settings = InstanceScope.INSTANCE.getNode("com.ti.common.core.settings"); //$NON-NLS-1$

        @Override
        public Set<String> getSetting(String name)
        {
            String value = settings.get(name, null);
            return value == null ? null : new LinkedHashSet<String>(Arrays.asList(value.split("\n"))); //$NON-NLS-1$
        }

        @Override
        public void setSetting(String name, Set<String> value)
        {
            if (value == null)
                settings.remove(name);
            else
                settings.put(name, String.join("\n", value)); //$NON-NLS-1$
        }

        @Override
        public void persistSettings()
        {
            try
            {
                settings.flush();
            }
            catch (BackingStoreException x)
            {
                ILog.of(CommonCorePlugin.class).error("Cannot save the IDE settings", x); //$NON-NLS-1$
            }
        }

        @Override
        public IPath getInstallLocation()
        {
            Location location = Platform.getInstallLocation();
            try
            {
                return location == null ? Path.EMPTY : Path.fromOSString(FileLocator.toFileURL(location.getURL()).getPath());
            }
            catch (Exception x)
            {
                return Path.EMPTY;
            }
        }

        @Override
        public boolean handlesProject(IProject project)
        {
            try
            {
                return project.isOpen() && project.hasNature(MNG_NATURE_ID);
            }
            catch (CoreException x)
            {
                return false;
            }
        }

        @Override
        public void runWhenReady(Runnable runnable)
        {
            // Later, in a job that waits for the workspace operation the caller may be in to end
            Job job = Job.createSystem("Run when ready", (ICoreRunnable)monitor -> runnable.run()); //$NON-NLS-1$
            job.setRule(ResourcesPlugin.getWorkspace().getRoot());
            job.schedule();
        }
    }
}
