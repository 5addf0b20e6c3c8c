/*
 * Callbacks through which a project service reports the projects it created, errors, warnings and
 * notes with a message key and arguments, and other keyed events.
 */
package com.ti.common.project.core.services;

import org.eclipse.core.resources.IProject;

public interface IServiceCallback
{
    public void handleNewProject(IProject newProject, String projectName);
    public void handleError(String message, int defaultKey, Object... params);
    public void handleWarning(String message, int defaultKey, Object... params);
    public void handleInfo(String message, int defaultKey, Object... params);
    public void handleEvent(int eventKey, Object... params);
}
