// Stand-in for Eclipse CDT's org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent (CDT is not available here):
// a project description being loaded or applied; the event types are bit flags, as in CDT.
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;

/**
 * An event about a project description.
 */
public class CProjectDescriptionEvent
{
    /** A description was read for the first time. */
    public static final int LOADED = 1;

    /** A description is about to be applied. */
    public static final int ABOUT_TO_APPLY = 1 << 1;

    /** A description was applied. */
    public static final int APPLIED = 1 << 2;

    private final int type;
    private final ICProjectDescription newDescription;
    private final ICProjectDescription oldDescription;
    private final ICProjectDescription appliedDescription;

    public CProjectDescriptionEvent(int type, ICProjectDescription newDescription, ICProjectDescription oldDescription,
            ICProjectDescription appliedDescription)
    {
        this.type = type;
        this.newDescription = newDescription;
        this.oldDescription = oldDescription;
        this.appliedDescription = appliedDescription;
    }

    public int getEventType()
    {
        return type;
    }

    public IProject getProject()
    {
        return (newDescription != null ? newDescription : oldDescription).getProject();
    }

    /**
     * The description loaded (LOADED) or being applied (ABOUT_TO_APPLY, APPLIED).
     */
    public ICProjectDescription getNewCProjectDescription()
    {
        return newDescription;
    }

    /**
     * The project's state before the description is applied (ABOUT_TO_APPLY, APPLIED).
     */
    public ICProjectDescription getOldCProjectDescription()
    {
        return oldDescription;
    }

    /**
     * The description that was applied (APPLIED).
     */
    public ICProjectDescription getAppliedCProjectDescription()
    {
        return appliedDescription;
    }
}
