package com.ti.common.project.core.internal.resexplorer;

import com.ti.common.core.internal.CommonCorePlugin;
import com.ti.common.core.internal.ExternalReferenceParser;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.variables.APathVariableResolver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Loads data from the resource explorer breadcrumb file.  Each line of the breadcrumb file holds a path in the local
 * file system, optionally preceded by a token and a bracketed path variable:
 * <ol>
 * <li>{@code path}</li>
 * <li>{@code token = path}</li>
 * <li>{@code token[pathVariable] = path}</li>
 * </ol>
 */
public class ResourceExplorerBreadcrumbFileReader
{
    // **** Breadcrumb File Name ****
    //
    private static final String FILE_NAME = "TIRex_2";

    // **** Singleton Accessor ****
    //
    public static final ResourceExplorerBreadcrumbFileReader INSTANCE = new ResourceExplorerBreadcrumbFileReader();

    // **** Member Data ****
    //
    private final Set<IPath> productDiscoveryPath = new LinkedHashSet<IPath>();
    /**
     * A HashMap keeps no line order, so the map copies returned by the getters are in hash order,
     * not file order.
     */
    private Map<String, IPath> tokensToLocations = new HashMap<String, IPath>();
    private Map<String, IPath> pathVariablesToLocations = new HashMap<String, IPath>();

    /**
     * Holds the breadcrumb file once it is found. While it stays null, every call looks for the
     * file again.
     */
    private File breadcrumFile;
    /**
     * Compared against File.lastModified() in isDataStale(). It starts at 0.
     */
    private long breadcrumbFileTimestamp;

    // **** Constructor ****
    //
    private ResourceExplorerBreadcrumbFileReader()
    {
        // Nothing to do here... breadcrumb file contents are lazily initialized.
    }

    /**
     * Provides the ordered set of file system paths listed in the breadcrumb file.  Returns an empty set if no paths
     * are specified.
     * <p>
     * Paths are guaranteed to be unique.
     * 
     * @return Unmodifiable set.
     */
    public synchronized Set<IPath> getProductDiscoveryPath()
    {
        updateData();
        // The copy is made under the lock, so the caller's set does not change when a later reload
        // clears and refills the field.
        return Collections.unmodifiableSet(new LinkedHashSet<IPath>(productDiscoveryPath));
    }

    /**
     * Maps key tokens that appear in discovered product paths to file system locations on the local machine.
     * 
     * @return Unmodifiable map.
     */
    public synchronized Map<String, IPath> getTokensToLocations()
    {
        updateData();
        return Collections.unmodifiableMap(new LinkedHashMap<String, IPath>(tokensToLocations));
    }

    /**
     * Maps path variables to file system locations on the local machine.
     * 
     * @return Unmodifiable map.
     */
    public synchronized Map<String, IPath> getPathVariablesToLocations()
    {
        updateData();
        return Collections.unmodifiableMap(new LinkedHashMap<String, IPath>(pathVariablesToLocations));
    }

    /**
     * Reads the breadcrumb file if its data is stale.
     */
    private synchronized void updateData()
    {
        // This returns before the fields are cleared, so in cloud mode the getters return whatever
        // was last loaded. That is empty if nothing was ever loaded.
        if (CommonCorePlugin.inCloudMode())
        {
            return; // Breadcrumb file is not used in cloud environment.
        }

        if (!isDataStale())
        {
            return;
        }
        // Everything is cleared before the read, so entries from an earlier read never mix with
        // the new ones. A read that fails midway leaves only the lines parsed so far.
        productDiscoveryPath.clear();
        tokensToLocations.clear();
        pathVariablesToLocations.clear();

        File breadcrumbFile = getBreadcrumbFile();
        if (breadcrumbFile == null)
        {
            return;
        }

        BufferedReader in = null;
        try
        {
            in = new BufferedReader(new FileReader(breadcrumbFile));
            String line = in.readLine();
            while (line != null)
            {
                String token = null;
                String pathVariable = null;
                String pathString = null;

                // A limit of 2 lets the path itself contain '='. For example, "sdk = a=b" gives
                // the token "sdk" and the path "a=b". A blank line gives one empty element and is
                // skipped below.
                String pair[] = line.split("=", 2); //$NON-NLS-1$
                if (pair.length == 1)
                {
                    pathString = line.trim();
                }
                else if (pair.length == 2)
                {
                    token = pair[0].trim();
                    pathString = pair[1].trim();
                    if (token.contains("[")) //$NON-NLS-1$
                    {
                        int start = token.indexOf('[');
                        // The ']' is searched for only after the '['. If it is missing, end is -1,
                        // so the token keeps its bracket text as typed. For example, "sdk[VAR] =
                        // /x" gives the token "sdk" and the variable "VAR".
                        int end = token.indexOf(']', start + 1);
                        if (start < end)
                        {
                            pathVariable = token.substring(start + 1, end).trim();
                            token = token.substring(0, start).trim();
                            // The products-dir variable name is stored under its TIREX variant
                            // instead.
                            if (APathVariableResolver.VAR__TI_PRODUCTS_DIR.equals(pathVariable))
                            {
                                pathVariable = APathVariableResolver.VAR__TI_PRODUCTS_DIR__TIREX;
                            }
                        }
                    }
                }

                if (pathString != null && !pathString.isEmpty())
                {
                    // A trailing separator is dropped, and the canonical form makes equal
                    // locations compare equal. A relative path resolves against the working
                    // directory. An IOException here ends the whole read, so no later lines are
                    // parsed.
                    IPath path = Path.fromOSString(pathString).removeTrailingSeparator();
                    path = Path.fromOSString(path.toFile().getCanonicalPath());
                    // The LinkedHashSet keeps first-seen order, and a repeated canonical path is
                    // kept once.
                    productDiscoveryPath.add(path);

                    if (token != null && !token.isEmpty())
                    {
                        // If a later line reuses a token, it replaces the earlier location. The
                        // same applies to path variables below.
                        tokensToLocations.put(token, path);
                    }
                    if (pathVariable != null && !pathVariable.isEmpty())
                    {
                        pathVariablesToLocations.put(pathVariable, path);
                    }
                }

                line = in.readLine();
            }
        }
        catch (Exception x)
        {
            // Any failure is only logged, and the entries read before it stay in place.
            CommonProjectCorePlugin.log(x);
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException x)
                {
                    /* Ignore */
                }
            }
        }
    }

    /**
     * Returns true if the breadcrumb file was modified after the recorded timestamp.
     */
    private synchronized boolean isDataStale()
    {
        File breadcrumbFile = getBreadcrumbFile();
        if (breadcrumbFile == null)
        {
            return false;   // No breadcrumb file, so no data.
        }
        else if (breadcrumbFile.lastModified() > breadcrumbFileTimestamp)
        {
            return true;    // New breadcrumb file
        }
        else
        {
            return false;   // No change to breadcrumb file
        }
    }

    /**
     * Retrieves the breadcrumb file, or null if file does not exist.
     */
    private synchronized File getBreadcrumbFile()
    {
        if (breadcrumFile == null)
        {
            breadcrumFile = ExternalReferenceParser.getUserExtRefDir().append(FILE_NAME).toFile();
            // A directory with this name counts as no breadcrumb file.
            if (!breadcrumFile.isFile())
            {
                breadcrumFile = null;
            }
        }
        return breadcrumFile;
    }
}
