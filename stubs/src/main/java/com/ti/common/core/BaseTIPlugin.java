// Stand-in for com.ti.common.core.BaseTIPlugin of TI's sibling bundle com.ti.common.core (not available here):
// the base activator of TI plug-ins, written from what CommonProjectCorePlugin and its callers need.
package com.ti.common.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.framework.BundleContext;

/**
 * Base class of TI plug-in activators: sets up and tears down the subclass's shared instance with the bundle, and
 * offers logging to the platform log, status creation and the bundle's instance-scope preferences.
 */
public abstract class BaseTIPlugin extends Plugin
{
    @Override
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        singletonInit();
    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
        singletonDispose();
        super.stop(context);
    }

    /**
     * Called when the bundle has started: registers the shared instance.
     */
    protected abstract void singletonInit();

    /**
     * Called when the bundle is stopping: releases the shared instance.
     */
    protected abstract void singletonDispose();

    /**
     * Returns the instance-scope preference node named by this bundle's symbolic name.
     */
    public IEclipsePreferences getPreferences()
    {
        return InstanceScope.INSTANCE.getNode(getBundle().getSymbolicName());
    }

    protected IStatus doCreateStatus(int severity, int code, String msg, Throwable t)
    {
        return new Status(severity, getBundle().getSymbolicName(), code, msg, t);
    }

    protected void doLog(IStatus status)
    {
        Platform.getLog(getBundle()).log(status);
    }

    protected void doLog(Throwable t)
    {
        doLog(null, t);
    }

    /**
     * Logs an error; either argument may be null (without a message, the throwable's text is used).
     */
    protected void doLog(String msg, Throwable t)
    {
        doLog(doCreateStatus(IStatus.ERROR, 0, msg != null || t == null ? msg : t.toString(), t));
    }
}
