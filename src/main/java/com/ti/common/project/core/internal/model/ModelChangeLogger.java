package com.ti.common.project.core.internal.model;

import com.ti.common.project.core.internal.CommonProjectCorePlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

/**
 * Collects the errors, warnings and messages raised while the build model of one project is changed (for example
 * while a configuration is initialized), and writes them to the platform log as one entry on {@link #dispose()}.
 */
public class ModelChangeLogger
{
    private final IProject project;

    private final List<IStatus> entries = new ArrayList<IStatus>();

    private boolean errorsFound;

    // ******** Constructor ********
    //
    public ModelChangeLogger(IProject project)
    {
        this.project = project;
    }

    // ******** Public Methods ********
    //
    public void logError(Throwable t)
    {
        add(IStatus.ERROR, null, t.toString(), t);
    }

    public void logError(ITool tool, Throwable t)
    {
        add(IStatus.ERROR, tool, t.toString(), t);
    }

    public void logError(ITool tool, String msg)
    {
        add(IStatus.ERROR, tool, msg, null);
    }

    public void logWarning(ITool tool, String msg)
    {
        add(IStatus.WARNING, tool, msg, null);
    }

    public void logMessage(ITool tool, String msg)
    {
        add(IStatus.INFO, tool, msg, null);
    }

    /**
     * @return <code>true</code> if an error was logged
     */
    public boolean problemsFound()
    {
        return errorsFound;
    }

    /**
     * Writes the collected entries to the platform log, if there are any, and forgets them.
     */
    public void dispose()
    {
        if (!entries.isEmpty())
        {
            CommonProjectCorePlugin.log(new MultiStatus(CommonProjectCorePlugin.PLUGIN_ID, 0,
                entries.toArray(new IStatus[entries.size()]), "Build model changes in project " + project.getName(), //$NON-NLS-1$
                null));
            entries.clear();
        }
    }

    // ******** Private Methods ********
    //
    private void add(int severity, ITool tool, String msg, Throwable t)
    {
        errorsFound |= severity == IStatus.ERROR;
        entries.add(CommonProjectCorePlugin.createStatus(severity, 0, tool != null ? tool.getName() + ": " + msg : msg, t)); //$NON-NLS-1$
    }
}
