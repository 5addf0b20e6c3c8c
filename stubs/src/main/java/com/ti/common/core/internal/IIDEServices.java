// Stand-in for com.ti.common.core.internal.IIDEServices of TI's sibling bundle com.ti.common.core (not available
// here): the IDE services the plug-in asks for, as its callers use them.
package com.ti.common.core.internal;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Services of the hosting IDE.
 */
public interface IIDEServices
{
    /**
     * Returns the values of a multi-valued IDE setting, or null if it is not set.
     */
    Set<String> getSetting(String name);

    /**
     * Sets a multi-valued IDE setting; null clears it.
     */
    void setSetting(String name, Set<String> value);

    /**
     * Writes the settings to their persistent store.
     */
    void persistSettings();

    /**
     * Returns the IDE's install location, {@link org.eclipse.core.runtime.Path#EMPTY} if there is none.
     */
    IPath getInstallLocation();

    /**
     * Returns true if the project is an open CDT managed-build project, the kind of project this IDE handles.
     */
    boolean handlesProject(IProject project);

    /**
     * Runs the runnable once the IDE is ready for it.
     */
    void runWhenReady(Runnable runnable);
}
