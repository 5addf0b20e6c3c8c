// Stand-in for Eclipse CDT's org.eclipse.cdt.core.model.CoreModel (CDT is not available here): the project description
// part of the C model, which the plug-in uses.
package org.eclipse.cdt.core.model;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Entry point to the project descriptions of C/C++ projects.
 */
public final class CoreModel
{
    private static final CoreModel INSTANCE = new CoreModel();

    private CoreModel()
    {
    }

    public static CoreModel getDefault()
    {
        return INSTANCE;
    }

    /**
     * Returns a new (editable) description of the project, or null if it is not a managed-build project. The first
     * read of a project fires CProjectDescriptionEvent.LOADED.
     */
    public ICProjectDescription getProjectDescription(IProject project)
    {
        return getProjectDescriptionManager().getProjectDescription(project);
    }

    /**
     * Same as {@link #getProjectDescription(IProject)}; every description handed out here is editable.
     */
    public ICProjectDescription getProjectDescription(IProject project, boolean write)
    {
        return getProjectDescription(project);
    }

    /**
     * Applies the description to the project, firing ABOUT_TO_APPLY and APPLIED.
     */
    public void setProjectDescription(IProject project, ICProjectDescription description) throws CoreException
    {
        getProjectDescriptionManager().setProjectDescription(project, description);
    }

    public void addCProjectDescriptionListener(ICProjectDescriptionListener listener, int eventTypes)
    {
        getProjectDescriptionManager().addCProjectDescriptionListener(listener, eventTypes);
    }

    public void removeCProjectDescriptionListener(ICProjectDescriptionListener listener)
    {
        getProjectDescriptionManager().removeCProjectDescriptionListener(listener);
    }

    public CProjectDescriptionManager getProjectDescriptionManager()
    {
        return CProjectDescriptionManager.getInstance();
    }
}
