// Stand-in for Eclipse CDT's org.eclipse.cdt.core.settings.model.ICSourceEntry (CDT is not available here): a source
// folder of a configuration with the paths excluded below it.
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.runtime.IPath;

/**
 * A source entry; in this stand-in its path is project relative (the empty path is the whole project) and the
 * exclusions are relative to it.
 */
public interface ICSourceEntry
{
    IPath getFullPath();

    IPath[] getExclusionPatterns();
}
