package com.ti.common.project.core.services;

import org.eclipse.core.resources.IProject;

/**
 * This class implements all of the {@linkplain IServiceCallback} methods so
 * simple callbacks can be implemented without implementing every method.
 */

public abstract class AServiceCallback
    implements IServiceCallback
{
    /**
     * Every handler here does nothing, so a subclass overrides only the notifications it needs.
     * Anything not overridden is silently dropped.
     */
    @Override
    public void handleNewProject(IProject newProject, String projectName)
    {
        // do nothing
    }

    @Override
    public void handleError(String message, int defaultKey, Object... params)
    {
        // do nothing
    }

    @Override
    public void handleWarning(String message, int defaultKey, Object... params)
    {
        // do nothing
    }

    @Override
    public void handleInfo(String message, int defaultKey, Object... params)
    {
        // do nothing
    }

    @Override
    public void handleEvent(int key, Object... params)
    {
        // do nothing
    }
}
