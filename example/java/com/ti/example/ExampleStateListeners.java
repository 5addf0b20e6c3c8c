/*
 * Hooks the host's project lifecycle and legacy migration extension points for the example.
 * Journal turns each project callback into one line in the shared JOURNAL list through log.
 * Journal also vets imports by checking that every nature the project declares is installed in the
 * workspace. LegacyMigrator decides per project, from the stored CCS version setting, whether
 * migration applies. Its configuration-level and file-level migrate methods rewrite the compilers'
 * object directory option, and its project-level migrate stamps the version as 7.0.
 */
package com.ti.example;

import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.events.IProjectEventInterceptor;
import com.ti.common.project.core.internal.events.IProjectStateListener;
import com.ti.common.project.core.internal.legacy.AImplicitLegacyProjectMigrator;
import com.ti.common.project.core.internal.settings.AProjectSettings;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IBuildConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * The caller's project state listeners, contributed to {@code com.ti.common.project.core.projectStateListeners}.
 */
public final class ExampleStateListeners
{
    /** The host's journal of project events, one "event project [detail]" line each. */
    public static final List<String> JOURNAL = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Only static members are used; no instance is made.
     */
    private ExampleStateListeners()
    {
    }

    private static void log(String event, IProject project, Object detail)
    {
        // The line is the event word, the project name and, when detail is non-null, a space and
        // detail's text. E.g. "removed" with project blinky and path src/main.c gives "removed
        // blinky src/main.c", while a null detail gives just "created blinky".
        JOURNAL.add(event + " " + project.getName() + (detail != null ? " " + detail : ""));
    }

    /**
     * Writes every project event to the {@link #JOURNAL}; refuses the import of a project that needs a nature this
     * host does not have.
     */
    public static class Journal implements IProjectStateListener, IProjectEventInterceptor
    {
        @Override
        public void onProjectCreated(ICProjectDescription desc)
        {
            log("created", desc.getProject(), null);
        }

        @Override
        public void onProjectImported(ICProjectDescription desc)
        {
            log("imported", desc.getProject(), null);
        }

        @Override
        public void onProjectLoaded(ICProjectDescription desc)
        {
            log("loaded", desc.getProject(), null);
        }

        @Override
        public void onProjectUnloaded(IProject project)
        {
            log("unloaded", project, null);
        }

        @Override
        public void onProjectBuild_Pre(ICProjectDescription desc, int kind)
        {
            log("preBuild", desc.getProject(), null);
        }

        @Override
        public void onProjectBuild_Post(ICProjectDescription desc, int kind)
        {
            log("postBuild", desc.getProject(), null);
        }

        @Override
        public void onActiveConfigurationChanged(ICProjectDescription desc, ICConfigurationDescription newConfig,
            ICConfigurationDescription oldConfig)
        {
            // Detail reads old->new, e.g. Debug->Release.
            log("activeConfiguration", desc.getProject(), oldConfig.getName() + "->" + newConfig.getName());
        }

        @Override
        public void onConfigurationModified(ICProjectDescription desc, ICConfigurationDescription configuration)
        {
            log("modified", desc.getProject(), configuration.getName());
        }

        @Override
        public void onResourceAdded(IResource handle, IProject parentProject, IResourceChangeEvent event)
        {
            // The path is relative to the project, so the line names the project and then the
            // resource within it.
            log("added", parentProject, handle.getProjectRelativePath());
        }

        @Override
        public void onResourceRemoved(IResource handle, IPath newPath, IProject parentProject, IResourceChangeEvent event)
        {
            log("removed", parentProject, handle.getProjectRelativePath());
        }

        @Override
        public Set<String> onProjectImportIntercepted(IProject handle) throws CoreException
        {
            // Returns at the first nature id that has no descriptor, so at most one reason is
            // reported even when several natures are missing. Null means every declared nature is
            // known.
            for (String natureId : handle.getDescription().getNatureIds())
                if (ResourcesPlugin.getWorkspace().getNatureDescriptor(natureId) == null)
                    return Collections.singleton("missing nature " + natureId);
            return null;
        }

        @Override
        public void onProjectBuildIntercepted(List<IBuildConfiguration> buildConfigurations, Set<IProject> projects, int kind)
        {
            // Writes one line per project, with the numeric build kind as the detail.
            for (IProject project : projects)
                log("buildIntercepted", project, kind);
        }
    }

    /**
     * Migrates projects last saved by a CCS older than 7.0 (as their project settings say): their compilers put object
     * files in the shared folder "obj", which becomes "${ConfigName}/obj", in each configuration and each file's own
     * settings. A migrated project is marked as saved by 7.0.
     */
    public static class LegacyMigrator extends AImplicitLegacyProjectMigrator
    {
        /**
         * Serves both as the threshold for migration and as the value written back; it is parsed
         * without a tool chain.
         */
        private static final Version CURRENT = Version.parse("7.0");

        @Override
        protected boolean isApplicableTo(IProject project)
        {
            AProjectSettings settings = CTIProjectCoreUtils.getProjectSettingsManager();
            // A project with no stored CCS version is never migrated. Otherwise a tag of 6.1.3
            // compares below 7.0 on the major number and applies, while 7.0 itself or 7.0.1 does
            // not.
            return settings.get(project, ExampleProjectSettings.CCS_VERSION) != null
                && settings.getCCSVersionTag(project).isOlderThan(CURRENT);
        }

        @Override
        protected void migrate(IManagedProject project)
        {
            // Stores 7.0 in the project's settings, so a later isApplicableTo sees the project as
            // current and skips it.
            CTIProjectCoreUtils.getProjectSettingsManager().set(project.getOwner().getProject(),
                ExampleProjectSettings.CCS_VERSION, CURRENT.toString(), true);
        }

        @Override
        protected boolean migrate(IConfiguration configuration, IManagedProject project)
        {
            // Configurations and per-file settings go through the same tool scan, so a file-level
            // obj setting is rewritten too.
            return migrateObjectDirectory(configuration.getTools());
        }

        @Override
        protected boolean migrate(IResourceConfiguration resConfiguration, IManagedProject project)
        {
            return migrateObjectDirectory(resConfiguration.getTools());
        }

        private static boolean migrateObjectDirectory(ITool[] tools)
        {
            boolean changed = false;
            for (ITool tool : tools)
            {
                IOption option = CTIProjectCoreUtils.getOptionByTag(tool, "obj_directory");
                // Only the exact value obj is rewritten. Any other directory, including one
                // already set to ${ConfigName}/obj, is left alone, so running the migration again
                // changes nothing. A non-null result from setOption counts as a change, and the
                // loop continues so every matching tool is updated.
                if (option != null && "obj".equals(option.getValue()))
                    changed |= ManagedBuildManager.setOption(tool.getParentResourceInfo(), tool, option, "${ConfigName}/obj") != null;
            }
            return changed;
        }
    }
}
