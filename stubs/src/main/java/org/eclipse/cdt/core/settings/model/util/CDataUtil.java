// Stand-in for Eclipse CDT's org.eclipse.cdt.core.settings.model.util.CDataUtil (CDT is not available here): the
// source-entry exclusion helpers and the string join the plug-in uses.
package org.eclipse.cdt.core.settings.model.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.settings.model.CSourceEntry;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.core.runtime.IPath;

/**
 * Helpers for configuration data.
 */
public final class CDataUtil
{
    private CDataUtil()
    {
    }

    /**
     * Returns true if no source entry takes in the project-relative path: it lies outside every entry or under one of
     * the entry's exclusions.
     */
    public static boolean isExcluded(IPath path, ICSourceEntry[] entries)
    {
        for (ICSourceEntry entry : entries)
        {
            if (!isExcluded(path, entry))
            {
                return false;
            }
        }
        return true;
    }

    private static boolean isExcluded(IPath path, ICSourceEntry entry)
    {
        IPath root = entry.getFullPath();
        if (!root.isPrefixOf(path))
        {
            return true;
        }
        for (IPath exclusion : entry.getExclusionPatterns())
        {
            // An exclusion here covers its own path and everything below it, matched only by path
            // prefix. CDT reads exclusion patterns as wildcard patterns, so entries holding
            // wildcards match differently here.
            if (root.append(exclusion).isPrefixOf(path))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Excludes the project-relative path from the build (or takes it in again) and returns the new entries, or the
     * given array itself when that cannot be done or changes nothing. Excluding adds an exclusion to the entries that
     * hold the path and drops entries at or below it; including drops the exclusion naming exactly the path, or adds a
     * source entry for a folder that no entry holds.
     */
    public static ICSourceEntry[] setExcludedIfPossible(IPath path, boolean isFolder, boolean excluded,
            ICSourceEntry[] entries)
    {
        List<ICSourceEntry> result = new ArrayList<>();
        boolean contained = false;
        for (ICSourceEntry entry : entries)
        {
            IPath root = entry.getFullPath();
            List<IPath> exclusions = new ArrayList<>(Arrays.asList(entry.getExclusionPatterns()));
            contained |= root.isPrefixOf(path);
            if (excluded && path.isPrefixOf(root))
            {
                continue;
            }
            if (root.isPrefixOf(path))
            {
                IPath relative = path.makeRelativeTo(root);
                if (excluded && !isExcluded(path, entry))
                {
                    exclusions.add(relative);
                }
                else if (!excluded)
                {
                    exclusions.remove(relative);
                }
            }
            result.add(new CSourceEntry(root, exclusions.toArray(new IPath[exclusions.size()])));
        }
        if (!excluded && !contained && isFolder)
        {
            result.add(new CSourceEntry(path, new IPath[0]));
        }
        ICSourceEntry[] newEntries = result.toArray(new ICSourceEntry[result.size()]);
        return isExcluded(path, newEntries) == excluded && isExcluded(path, entries) != excluded ? newEntries : entries;
    }

    /**
     * Joins the strings with the separator; null for a null array.
     */
    public static String arrayToString(String[] array, String separator)
    {
        return array == null ? null : String.join(separator, array);
    }
}
