/*
 * Records what a project service reports: each created project with the name of its creator, kept
 * in insertion order, and each error, warning or note as an IStatus in issues, which
 * getMultiStatus folds into one MultiStatus. Notes and warnings are kept only when their severity
 * reaches minSeverity, while errors are always kept and also written to the plugin log. Events
 * stay ignored, as in AServiceCallback.
 */
package com.ti.common.project.core.services;

import com.ti.common.project.core.internal.CommonProjectCoreMessages;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.services.AProjectService;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.osgi.util.NLS;

public class CommonServiceCallback
    extends AServiceCallback
{
    /**
     * The default keeps notes, warnings and errors, since INFO is the lowest severity the handlers
     * compare against.
     */
    public CommonServiceCallback()
    {
        this.minSeverity = IStatus.INFO;
    }

    /**
     * Pass an IStatus severity: WARNING drops notes, and ERROR drops notes and warnings; errors
     * are kept for any value.
     */
    public CommonServiceCallback(int minSeverity)
    {
        this.minSeverity = minSeverity;
    }

    /**
     * Maps new projects to their creators.
     * <p>
     * Key = new project {@link IProject}.<br>
     * Value = name of project service/frontend that created it.
     */
    public final Map<IProject, String> newProjects = new LinkedHashMap<IProject, String>();

    /**
     * List of all warnings/errors/notes issued by the service.
     * <p>
     * The severity levels are defined in {@linkplain IStatus}.
     */
    public final List<IStatus> issues = new LinkedList<IStatus>();

    private final int minSeverity;

    // ========================================================================

    @Override
    public void handleNewProject(IProject newProject, String projectName)
    {
        // A project reported twice keeps its first place in iteration order but takes the latest
        // name.
        newProjects.put(newProject, projectName);
    }

    @Override
    public void handleError(String message, int defaultKey, Object... params)
    {
        Throwable throwable = null;

        // an unexpected error: the first parameter is the causing exception
        if (defaultKey == AProjectService.ERROR__UNEXPECTED)
        {
            // For ERROR__UNEXPECTED the caller must pass the causing Throwable as the first
            // parameter; a missing or non-Throwable one throws here, before anything is recorded.
            throwable = (Throwable)params[0];
        }

        issues.add(CommonProjectCorePlugin.createStatus(
            IStatus.ERROR,
            0,
            decorateMessage(NLS.bind(CommonProjectCoreMessages.msg_error, message)),
            throwable));

        // The log gets the bare message, not the bound and decorated text that is stored in
        // issues.
        CommonProjectCorePlugin.log(message, throwable);
    }

    @Override
    public void handleWarning(String message, int defaultKey, Object... params)
    {
        if (minSeverity > IStatus.WARNING)
        {
            return;
        }

        issues.add(CommonProjectCorePlugin.createStatus(
            IStatus.WARNING,
            0,
            decorateMessage(NLS.bind(CommonProjectCoreMessages.msg_warning, message)),
            null /*throwable*/));
    }

    @Override
    public void handleInfo(String message, int defaultKey, Object... params)
    {
        if (minSeverity > IStatus.INFO)
        {
            return;
        }

        issues.add(CommonProjectCorePlugin.createStatus(
            IStatus.INFO,
            0,
            decorateMessage(NLS.bind(CommonProjectCoreMessages.msg_note, message)),
            null /*throwable*/));
    }

    // ========================================================================

    public MultiStatus getMultiStatus()
    {
        // A fresh MultiStatus is built on each call. merge adds each issue as a child and raises
        // the overall severity to the worst one, so with no issues the result reports OK.
        MultiStatus multiStatus = new MultiStatus(
            CommonProjectCorePlugin.PLUGIN_ID,
            0 /*code*/,
            CommonProjectCoreMessages.reason_seeDetailsBelow,
            null /*throwable*/);

        for (IStatus issue : issues)
        {
            multiStatus.merge(issue);
        }

        return multiStatus;
    }

    // ========================================================================

    /**
     * Hook for subclasses to decorate a message before it is recorded.
     *
     * @param input
     *
     * @return
     */
    protected String decorateMessage(String input)
    {
        return input;
    }
}
