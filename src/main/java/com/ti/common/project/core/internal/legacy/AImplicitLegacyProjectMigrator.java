/*
 * Migrates managed-build projects as they are loaded: onProjectLoaded hands the project to
 * runMigration, which stops early for projects the subclass rejects or that have no managed
 * project. Otherwise, while holding the LanguageManager lock, it runs one workspace operation
 * under the build rule. In that operation, the project-wide migrate hook runs first, then a
 * visitor calls the per-configuration and per-resource-configuration hooks. Subclasses must supply
 * isApplicableTo and override only the hooks they need, since the defaults change nothing.
 */
package com.ti.common.project.core.internal.legacy;

import com.ti.common.project.core.internal.events.AProjectStateAdapter;
import com.ti.common.project.core.internal.model.AManagedBuildProjectModelVisitor;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import org.eclipse.cdt.core.model.LanguageManager;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AImplicitLegacyProjectMigrator extends AProjectStateAdapter
{
    @Override
	public final void onProjectLoaded(ICProjectDescription projectDescription)
			throws CoreException
    {
        IProject project = projectDescription.getProject();

        runMigration(project, false);
    }

    protected final void runMigration(final IProject project, boolean block)
            throws CoreException
    {
        if (!isApplicableTo(project))
            return;

        final IManagedProject mProject =
            CTIProjectCoreUtils.getManagedProject(project);

        if (mProject == null) {
            return;
        }

        final IWorkspace ws = ResourcesPlugin.getWorkspace();
        // Every run of every migrator locks the same LanguageManager instance, so two migrations
        // in this JVM never hold it at once.
        synchronized (LanguageManager.getInstance()) {
            // AVOID_UPDATE lets the workspace hold back resource change notifications until the
            // runnable ends, and the build rule keeps builds out meanwhile.
            ws.run(new IWorkspaceRunnable() {
                @Override
				public void run(IProgressMonitor monitor) throws CoreException {
                    migrate(mProject);

                    // The managed project is looked up again after migrate(mProject) has run
                    // rather than reusing mProject.
                    createProjectModelVisitor().visit(
                        CTIProjectCoreUtils.getManagedProject(project));
                }
            }, ws.getRuleFactory().buildRule(),
                    IWorkspace.AVOID_UPDATE, null);
        }
    }

    protected abstract boolean isApplicableTo(IProject project);

    /**
     * Subclasses may override this to visit differently; by default each visitor callback goes
     * straight to the matching migrate overload and returns its result unchanged.
     */
    protected AManagedBuildProjectModelVisitor createProjectModelVisitor()
    {
        return new AManagedBuildProjectModelVisitor() {
            @Override
            protected boolean visit(IConfiguration configuration, IManagedProject project) throws CoreException {
                return AImplicitLegacyProjectMigrator.this.migrate(
                    configuration, project);
            }

            @Override
            protected boolean visit(IResourceConfiguration resConfiguration, IManagedProject project) throws CoreException {
                return AImplicitLegacyProjectMigrator.this.migrate(
                    resConfiguration, project);
            }
        };
    }

    protected void migrate(IManagedProject project) throws CoreException
    {
    }

    protected boolean migrate(IConfiguration configuration, IManagedProject project)
            throws CoreException
    {
        return false;
    }

    protected boolean migrate(IResourceConfiguration resConfiguration, IManagedProject project)
            throws CoreException
    {
        return false;
    }
}
