// Stand-in for Eclipse CDT's org.eclipse.cdt.core.settings.model.CSourceEntry (CDT is not available here).
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.runtime.IPath;

/**
 * An immutable source entry.
 */
public final class CSourceEntry implements ICSourceEntry
{
    private final IPath path;
    private final IPath[] exclusions;

    /**
     * @param path the project-relative source folder (empty for the whole project)
     * @param exclusions paths relative to the folder that are excluded from the build
     */
    public CSourceEntry(IPath path, IPath[] exclusions)
    {
        this.path = path;
        this.exclusions = exclusions.clone();
    }

    @Override
    public IPath getFullPath()
    {
        return path;
    }

    @Override
    public IPath[] getExclusionPatterns()
    {
        return exclusions.clone();
    }
}
