// Stand-in for Eclipse CDT's org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager (CDT is not
// available here): hands out project descriptions built from the projects' managed-build info, applies them back and
// fires the description events to the registered listeners.
package org.eclipse.cdt.internal.core.settings.model;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * The project description manager.
 */
public final class CProjectDescriptionManager
{
    private static final CProjectDescriptionManager INSTANCE = new CProjectDescriptionManager();

    private record Registration(ICProjectDescriptionListener listener, int eventTypes)
    {
    }

    private final List<Registration> listeners = new CopyOnWriteArrayList<>();
    private final Set<IProject> loadedProjects = Collections.synchronizedSet(new HashSet<IProject>());
    private final ThreadLocal<int[]> settingDepth = ThreadLocal.withInitial(() -> new int[1]);

    private CProjectDescriptionManager()
    {
        // a closed or deleted project is unloaded: its next read after it is opened loads it again
        ResourcesPlugin.getWorkspace().addResourceChangeListener(event -> unloaded((IProject) event.getResource()),
                IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE);
    }

    public static CProjectDescriptionManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * Returns a new description of the project's managed-build configurations, or null if the project has no
     * managed-build info.
     */
    public ICProjectDescription getProjectDescription(IProject project)
    {
        IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
        return info == null ? null : new CProjectDescription(project, info);
    }

    /**
     * Fires LOADED the first time the project's build info is read. Called by ManagedBuildManager.getBuildInfo.
     */
    public void loaded(IProject project, IManagedBuildInfo info)
    {
        if (loadedProjects.add(project))
        {
            fire(new CProjectDescriptionEvent(CProjectDescriptionEvent.LOADED, new CProjectDescription(project, info),
                    null, null));
        }
    }

    /**
     * Forgets that the project was loaded, so that the next read of its (new) build info fires LOADED again.
     */
    public void unloaded(IProject project)
    {
        loadedProjects.remove(project);
    }

    /**
     * Applies the description to the project's build info: its active configuration becomes the default one and its
     * configurations get the user variables the description holds. Fires ABOUT_TO_APPLY before and APPLIED after,
     * with the project's previous state as the old description; the configurations count as unchanged afterwards.
     */
    public void setProjectDescription(IProject project, ICProjectDescription description)
    {
        IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
        if (info == null)
        {
            return;
        }
        settingDepth.get()[0]++;
        try
        {
            ICProjectDescription old = new CProjectDescription(project, info);
            fire(new CProjectDescriptionEvent(CProjectDescriptionEvent.ABOUT_TO_APPLY, description, old, null));
            for (ICConfigurationDescription configuration : description.getConfigurations())
            {
                ((CConfigurationDescription) configuration).applyVariables();
            }
            info.setDefaultConfiguration(ManagedBuildManager.getConfigurationForDescription(
                    description.getActiveConfiguration()));
            fire(new CProjectDescriptionEvent(CProjectDescriptionEvent.APPLIED, description, old, description));
            for (ICConfigurationDescription configuration : description.getConfigurations())
            {
                ((CConfigurationDescription) configuration).clearModified();
            }
        }
        finally
        {
            settingDepth.get()[0]--;
        }
    }

    /**
     * True while this thread is inside setProjectDescription.
     */
    public boolean isCurrentThreadSetProjectDescription()
    {
        return settingDepth.get()[0] > 0;
    }

    /**
     * Registers a listener for the event types in the mask (CProjectDescriptionEvent flags).
     */
    public void addCProjectDescriptionListener(ICProjectDescriptionListener listener, int eventTypes)
    {
        listeners.add(new Registration(listener, eventTypes));
    }

    public void removeCProjectDescriptionListener(ICProjectDescriptionListener listener)
    {
        listeners.removeIf(r -> r.listener() == listener);
    }

    private void fire(CProjectDescriptionEvent event)
    {
        for (Registration r : listeners)
        {
            if ((r.eventTypes() & event.getEventType()) != 0)
            {
                r.listener().handleEvent(event);
            }
        }
    }
}
