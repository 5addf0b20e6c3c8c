/*
 * Maintains a per-subclass list of directories to search for installed tools and turns that list
 * into concrete search directories on disk. The list is built lazily under a lock: first the
 * defaults from getDefaultDiscoveryPath, then user directories from the IDE settings, merged with
 * any legacy setting. Each edit is written back through persistDiscoveryPath, and the public edit
 * methods then call refresh, which subclasses override to rediscover; modifyDiscoveryPath skips
 * this when it finds no match. A separate preference holds entries marked inactive and is updated
 * on removal, modification and reset. toSearchPath walks each directory to a limited depth and
 * stops early at directories that look like installations.
 */
package com.ti.common.project.core.internal.tools;

import com.ti.common.core.ICommonTypes;
import com.ti.common.core.internal.CommonCorePlugin;
import com.ti.common.core.internal.IIDEServices;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.CommonProjectCorePreferences;
import com.ti.common.project.core.internal.resexplorer.ResourceExplorerBreadcrumbFileReader;
import com.ti.common.project.core.products.ProductDiscoveryManager;
import com.ti.common.project.core.products.reader.ProductManifestReader;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public abstract class ADiscoveryManager {

    // ----------------------------------------------------------------------------------------------------------------
    // Types
    // ----------------------------------------------------------------------------------------------------------------

    public static enum PathEntryType {
        /**
         * Entries from getDefaultDiscoveryPath; isRemovable rejects them and persistDiscoveryPath
         * never writes them.
         */
        DEFAULT,
        /**
         * Entries the user supplied or loaded from the setting; only these can be removed or
         * persisted.
         */
        DIRECTORY,
    }

    public static class PathEntry {
        public final IPath path;
        public final PathEntryType type;

        public PathEntry(IPath path, PathEntryType type) {
            this.path = path;
            this.type = type;
        }

        /**
         * removeFromDiscoveryPath consults this, so DEFAULT entries survive any removal request.
         */
        public boolean isRemovable() {
            if (this.type == PathEntryType.DIRECTORY)
                return true;

            return false;
        }

        @Override
        public int hashCode() {
            // Identity is the path alone, so a DEFAULT and a DIRECTORY entry for the same path are
            // equal and a set keeps only the first one added.
            return this.path.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (!(obj instanceof PathEntry))
                return false;
            PathEntry other = (PathEntry) obj;
            return this.path.equals(other.path);
        }
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Constants
    // ----------------------------------------------------------------------------------------------------------------

    // preference names:
    private static final String STG__DISCOVERY_PATH = "TOOL_DISCOVERY_PATH"; //$NON-NLS-1$
    /**
     * Both names are prefixed with the runtime class name by the compose methods, so each subclass
     * gets its own setting and preference.
     */
    private static final String PREF__INACTIVE_DISCOVERY_PATH_ENTRIES = "INACTIVE_TOOL_DISCOVERY_PATH_ENTRIES"; //$NON-NLS-1$

    // Subdirectory names of the known device families; the search descends into
    // these without consuming search depth.
    private static final Set<String> KNOWN_DEVICE_FAMILY_SUBDIRS = new HashSet<String>();
    static {
        // Builds lowercase names, with Locale.ENGLISH so the result does not depend on the default
        // locale; UNKNOWN contributes nothing.
        for (ICommonTypes.DeviceFamily family : ICommonTypes.DeviceFamily.values()) {
            if (family == ICommonTypes.DeviceFamily.UNKNOWN)
                continue;

            // Both MSP families also map to the shared "msp" directory name, in addition to their
            // own lowercased names.
            if (family == ICommonTypes.DeviceFamily.MSP430 || family == ICommonTypes.DeviceFamily.MSP432)
                KNOWN_DEVICE_FAMILY_SUBDIRS.add("msp"); //$NON-NLS-1$
            KNOWN_DEVICE_FAMILY_SUBDIRS.add(family.name().toLowerCase(Locale.ENGLISH));
        }
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Variables
    // ----------------------------------------------------------------------------------------------------------------

    private Set<PathEntry> discoveryPath; // guarded by "this.lock_discoveryPath"
    /**
     * Guards lazy creation and every change of discoveryPath; getDiscoveryPath returns the set
     * held here, not a copy.
     */
    private String lock_discoveryPath = new String("lock_discoveryPath"); //$NON-NLS-N$

    /**
     * Read and cleared in one step by isRestartRecommended; subclasses set it.
     */
    protected boolean isRestartRecommended;
    protected boolean isRestartNeeded;

    /**
     * Insertion-ordered, so listeners are notified in registration order and a listener added
     * twice is held once.
     */
    private final Set<IDiscoveryListener> listeners = new LinkedHashSet<IDiscoveryListener>();

    // ----------------------------------------------------------------------------------------------------------------
    // Interface
    // ----------------------------------------------------------------------------------------------------------------

    public final boolean isRestartRecommended() {
        // Read-and-clear: only the first call after a subclass sets the flag returns true.
        boolean isRecommended = this.isRestartRecommended;
        this.isRestartRecommended = false;
        return isRecommended;
    }

    public final boolean isRestartNeeded() {
        return this.isRestartNeeded;
    }

    /**
     * No-op here; subclasses run their discovery in it, and every path edit below calls it after
     * leaving the lock.
     */
    public void refresh(IProgressMonitor monitor) {
    }

    /**
     * By default ignores inNonIntrusiveMode and just refreshes.
     */
    public void rediscover(IProgressMonitor monitor, boolean inNonIntrusiveMode) {
        refresh(monitor);
    }

    public Set<PathEntry> getDiscoveryPath() {
        synchronized (this.lock_discoveryPath) {
            // Built once. Defaults go first, so a saved token equal to a default path is dropped
            // as a duplicate and the entry stays DEFAULT.
            if (this.discoveryPath == null) {
                this.discoveryPath = new LinkedHashSet<PathEntry>();
                for (IPath defaultPathDir : getDefaultDiscoveryPath()) {
                    this.discoveryPath.add(new PathEntry(defaultPathDir, PathEntryType.DEFAULT));
                }
                for (String token : getDiscoveryPathSetting()) {
                    IPath path = new Path(token);
                    // Empty tokens from the setting are skipped rather than stored as empty-path
                    // entries.
                    if (!path.isEmpty()) {
                        this.discoveryPath.add(new PathEntry(path, PathEntryType.DIRECTORY));
                    }
                }
            }

            return this.discoveryPath;
        }
    }

    public void addToDiscoveryPath(Set<IPath> dirs, IProgressMonitor monitor) {
        synchronized (this.lock_discoveryPath) {
            // Forces the lazy load so the new entries are appended after the defaults and saved
            // directories, not into an empty set.
            if (this.discoveryPath == null)
                getDiscoveryPath();

            // add new directories to the end:
            List<PathEntry> newEntries = new LinkedList<PathEntry>();
            for (IPath dir : dirs) {
                newEntries.add(new PathEntry(dir, PathEntryType.DIRECTORY));
            }
            // Directories already present (by path) keep their original position and type.
            this.discoveryPath.addAll(newEntries);
            persistDiscoveryPath();
        }

        refresh(monitor);
    }

    public final void removeFromDiscoveryPath(Set<PathEntry> pathEntries, IProgressMonitor monitor) {
        synchronized (this.lock_discoveryPath) {
            if (this.discoveryPath == null)
                getDiscoveryPath();

            for (PathEntry pathEntry : pathEntries) {
                // DEFAULT entries are silently kept even when passed in.
                if (!pathEntry.isRemovable())
                    continue;
                this.discoveryPath.remove(pathEntry);
            }
            persistDiscoveryPath();

            Set<PathEntry> inactivePathEntries = getInactiveDiscoveryPathEntries();
            // All passed entries leave the inactive set, including any that were kept because they
            // were not removable.
            inactivePathEntries.removeAll(pathEntries);
            setInactiveDiscoveryPathEntries(inactivePathEntries);
        }

        refresh(monitor);
    }

    public final void modifyDiscoveryPath(PathEntry pathEntry, IPath dir, IProgressMonitor monitor) {
        synchronized (this.lock_discoveryPath) {
            if (this.discoveryPath == null)
                getDiscoveryPath();

            // Copied to an array so the match can be replaced in place, keeping its position in
            // the insertion order when the set is rebuilt.
            PathEntry[] pathEntries = this.discoveryPath.toArray(new PathEntry[this.discoveryPath.size()]);
            int iToUpdate = -1;
            for (int i = 0; i < pathEntries.length; i++) {
                PathEntry entry = pathEntries[i];
                if (pathEntry.equals(entry)) {
                    iToUpdate = i;
                    break;
                }
            }
            // No match: returns inside the lock, with no persist, no inactive-set change and no
            // refresh.
            if (iToUpdate == -1)
                return;
            // The replacement is always DIRECTORY, even when the old entry was DEFAULT. If dir
            // equals another entry's path, the rebuilt set keeps only the earlier of the two.
            pathEntries[iToUpdate] = new PathEntry(dir, PathEntryType.DIRECTORY);
            this.discoveryPath.clear();
            this.discoveryPath.addAll(new LinkedHashSet<PathEntry>(Arrays.asList(pathEntries)));
            persistDiscoveryPath();

            Set<PathEntry> inactivePathEntries = getInactiveDiscoveryPathEntries();
            inactivePathEntries.remove(pathEntry);
            setInactiveDiscoveryPathEntries(inactivePathEntries);
        }

        refresh(monitor);
    }

    public final void resetDiscoveryPath(IProgressMonitor monitor) {
        synchronized (this.lock_discoveryPath) {
            // Dropping the cache makes the next getDiscoveryPath rebuild it from the defaults; the
            // setting is cleared first, so no user directories return.
            this.discoveryPath = null;
            setDiscoveryPathSetting(null);
            setInactiveDiscoveryPathEntries(null);
        }

        refresh(monitor);
    }

    protected final void persistDiscoveryPath() {
        synchronized (this.lock_discoveryPath) {
            if (this.discoveryPath == null)
                return;

            // Only non-empty DIRECTORY entries are saved, in list order, as path strings that
            // getDiscoveryPath later parses back with new Path.
            Set<String> pathSetting = new LinkedHashSet<String>();
            for (PathEntry pathEntry : this.discoveryPath) {
                if (pathEntry.type == PathEntryType.DEFAULT)
                    continue;
                if (pathEntry.path.isEmpty())
                    continue;
                pathSetting.add(pathEntry.path.toString());
            }
            setDiscoveryPathSetting(pathSetting);
        }
    }

    public final Set<PathEntry> getInactiveDiscoveryPathEntries() {
        Set<PathEntry> entries = new HashSet<PathEntry>();

        // Stored as one string of paths, each followed by ';'. For "a;b;" split gives "a" and "b",
        // since trailing empty strings are dropped.
        String pref = CommonProjectCorePreferences.get(composeInactiveDiscoveryPathEntriesPreferenceName());
        if (pref != null) {
            for (String token : pref.split(";")) { //$NON-NLS-1$
                entries.add(new PathEntry(Path.fromOSString(token), PathEntryType.DIRECTORY));
            }
        }

        return entries;
    }

    public final void setInactiveDiscoveryPathEntries(Set<PathEntry> entries) {
        StringBuilder sb = new StringBuilder();
        if (entries != null) {
            for (PathEntry pathEntry : entries) {
                // Empty paths are skipped; a null or empty set stores an empty string.
                if (!pathEntry.path.isEmpty()) {
                    sb.append(pathEntry.path.toString() + ';');
                }
            }
        }
        CommonProjectCorePreferences.set(composeInactiveDiscoveryPathEntriesPreferenceName(), sb.toString());
    }

    public Set<IPath> getDefaultDiscoveryPath() {
        Set<IPath> defaultPath = new LinkedHashSet<IPath>();

        // Path.EMPTY is added when the install location cannot be found.
        defaultPath.add(getIDEInstallLocation());

        return defaultPath;
    }

    /**
     * Subclasses may return directories from an older setting; they are merged into the current
     * one below.
     */
    protected Set<String> getLegacyDiscoveryPathSetting() {
        return null;
    }

    private Set<String> getDiscoveryPathSetting() {
        Set<String> setting = new LinkedHashSet<String>();

        // The user setting comes first so its order is kept; legacy tokens are appended after it.
        Set<String> userSetting = CommonCorePlugin.getDefault().getIDEServices().getSetting(composeDiscoveryPathSettingName());
        if (userSetting != null)
            setting.addAll(userSetting);

        Set<String> legacySetting = getLegacyDiscoveryPathSetting();
        if (legacySetting != null) {
            setting.addAll(legacySetting);
            // persist the combined setting:
            setDiscoveryPathSetting(setting);
        }
        return setting;
    }

    private void setDiscoveryPathSetting(Set<String> value) {
        // An empty set is stored as null, which removes the setting instead of saving an empty
        // value.
        if (value != null && value.isEmpty())
            value = null; // clear the setting

        IIDEServices ideServices = CommonCorePlugin.getDefault().getIDEServices();
        ideServices.setSetting(composeDiscoveryPathSettingName(), value);
        ideServices.persistSettings();
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Discovery
    // ----------------------------------------------------------------------------------------------------------------

    private static void collectSearchPathSubdirectories(File dir, int depth, Set<File> out_searchPath, boolean isDirOnDiscoveryPath) {
        // Non-directories, including missing paths, contribute nothing.
        if (!dir.isDirectory())
            return;

        // skip hidden directories:
        if (dir.getName().startsWith(".")) //$NON-NLS-1$
            return;

        // Absolute form so it can be compared with the IDE and default product install locations.
        IPath dirLocation = Path.fromOSString(dir.getAbsolutePath());

        try {
            ProductManifestReader.ProductManifest productManifest = ProductManifestReader.INSTANCE.readManifest(dir);

            // shortcuts that stop the search at this directory:
            boolean allowRecursiveSearchShortcut = true;

            // not for the IDE install location:
            if (dirLocation.equals(getIDEInstallLocation()))
                allowRecursiveSearchShortcut = false;

            // not for any default product installation location:
            else if (ProductDiscoveryManager.getDefaultProductInstallLocations().contains(dirLocation))
                allowRecursiveSearchShortcut = false;

            boolean ignoreSubdirectories = false;
            if (allowRecursiveSearchShortcut) {
                // A directory with a bin subdirectory is added and not descended into.
                if (new File(dir, "bin").isDirectory()) { //$NON-NLS-1$
                    // a directory with a bin subdirectory is taken as a tool installation
                    out_searchPath.add(dir);
                    ignoreSubdirectories = true;
                }

                if (ProductManifestReader.INSTANCE.isInstallableProduct(dir) || (productManifest != null && !productManifest.getProducts().isEmpty()) ||
                // directories recognized by name:
                        dir.getName().matches("FreeRTOSv[\\d\\.]+") || //$NON-NLS-1$
                        // directories recognized by their contents:
                        new File(dir, "eclipse").isDirectory() || //$NON-NLS-1$
                        new File(dir, "docs").isDirectory() || //$NON-NLS-1$
                        new File(dir, "uninstall.exe").isFile() || //$NON-NLS-1$
                        new File(dir, "uninstall").isFile() || //$NON-NLS-1$
                        new File(dir, "LICENSE.txt").isFile() || //$NON-NLS-1$
                        new File(dir, "LICENSE.pdf").isFile() || //$NON-NLS-1$
                        new File(dir, "LICENSE").isFile() || //$NON-NLS-1$
                        new File(dir, "license.txt").isFile() || //$NON-NLS-1$
                        new File(dir, "license.pdf").isFile() || //$NON-NLS-1$
                        new File(dir, "license").isFile() || //$NON-NLS-1$
                        new File(dir, "EULA.txt").isFile() || //$NON-NLS-1$
                        new File(dir, "EULA.pdf").isFile() || //$NON-NLS-1$
                        new File(dir, "EULA").isFile()) //$NON-NLS-1$
                {
                    // add it to the search path but avoid searching its subdirectories
                    out_searchPath.add(dir);
                    ignoreSubdirectories = true;
                }

                // a product manifest may declare its own directories to search:
                if (productManifest != null && !productManifest.getSearchPath().isEmpty()) {
                    // The manifest's own search directories are added instead of descending,
                    // without checking them against depth.
                    out_searchPath.addAll(productManifest.getSearchPath());
                    ignoreSubdirectories = true;
                }
            }

            // directories listed on the discovery path are always added:
            if (isDirOnDiscoveryPath)
                out_searchPath.add(dir);

            if (!ignoreSubdirectories) {
                // Subdirectories are not added just for existing; each recursive call adds them
                // only if they match a marker. listFiles returns null on an I/O error, which is
                // treated as having no children.
                File[] subdirs = dir.listFiles();
                if (subdirs != null) {
                    for (File subdir : subdirs) {
                        // Subdirectories named "esp", or holding a ".ignore" file, are never
                        // searched.
                        if (subdir.isDirectory() && !"esp".equals(subdir.getName()) && !new File(subdir, ".ignore").isFile()) //$NON-NLS-1$ //$NON-NLS-2$
                        {
                            // known device family subdirectories don't consume search depth:
                            if (KNOWN_DEVICE_FAMILY_SUBDIRS.contains(subdir.getName())) {
                                // Keeps the current depth. With depth 1, root/msp430/x still gets
                                // depth 0, while root/other/x is not visited.
                                collectSearchPathSubdirectories(subdir, depth, out_searchPath, false);
                            } else {
                                // recurse further into subdirectories only while depth allows:
                                if (depth >= 1)
                                    collectSearchPathSubdirectories(subdir, depth - 1, out_searchPath, false);
                            }
                        }
                    }
                }
            }
        } catch (Exception x) {
            // An error stops work on this directory only; anything already added stays and the
            // remaining directories are still searched.
            CommonProjectCorePlugin.log("Discovery failed for directory: " + dir.getAbsolutePath(), x);  //$NON-NLS-1$
        }
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Convenience
    // ----------------------------------------------------------------------------------------------------------------

    public static Set<File> toSearchPath(Set<IPath> discoveryPath) {
        // Insertion-ordered, so directories appear in discovery-path order and a directory reached
        // twice is listed once.
        Set<File> searchPath = new LinkedHashSet<File>();

        for (IPath path : discoveryPath) {
            File dir = path.toFile();

            // Depth 3 reaches directories three levels below the root (root/a/b/c); depth 1
            // reaches only root/a, plus device-family directories, which do not count.
            if (ResourceExplorerBreadcrumbFileReader.INSTANCE.getProductDiscoveryPath().contains(path)) {
                // product discovery path: search the directory and up to three levels of subdirectories
                collectSearchPathSubdirectories(dir, 3, searchPath, true);
            } else {
                // other discovery paths: search the directory and one level of subdirectories
                collectSearchPathSubdirectories(dir, 1, searchPath, true);
            }
        }

        return searchPath;
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Convenience
    // ----------------------------------------------------------------------------------------------------------------

    public static IPath getIDEInstallLocation() {
        IIDEServices ideServices = CommonCorePlugin.getDefault().getIDEServices();
        // The IDE services take precedence; the Eclipse location is used only when they are
        // unavailable.
        if (ideServices != null)
            return ideServices.getInstallLocation();

        // fall back to the parent of the Eclipse install location:
        try {
            URL eclipseDirURL = FileLocator.toFileURL(Platform.getInstallLocation().getURL());
            // The parent of the Eclipse install directory, e.g. /opt/ide/eclipse/ gives /opt/ide.
            // Any failure yields Path.EMPTY.
            return Path.fromOSString(eclipseDirURL.getPath()).removeLastSegments(1);
        } catch (Exception e) {
            return Path.EMPTY;
        }
    }

    public static interface IDiscoveryListener {
        void itemsChanged();
    }

    public final void addListener(IDiscoveryListener l) {
        // The set ignores a listener that is already registered.
        this.listeners.add(l);
    }

    public final void removeListener(IDiscoveryListener l) {
        this.listeners.remove(l);
    }

    /**
     * Subclasses call this after discovery changes; listeners run on the calling thread, one after
     * another.
     */
    protected final void notifyListeners() {
        for (IDiscoveryListener l : this.listeners) {
            l.itemsChanged();
        }
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Implementation
    // ----------------------------------------------------------------------------------------------------------------

    private String composeDiscoveryPathSettingName() {
        // E.g. a subclass a.b.ToolMgr gives "a.b.ToolMgr.TOOL_DISCOVERY_PATH", so renaming a
        // subclass orphans its saved path.
        return getClass().getName() + '.' + STG__DISCOVERY_PATH;
    }

    private String composeInactiveDiscoveryPathEntriesPreferenceName() {
        return getClass().getName() + '.' + PREF__INACTIVE_DISCOVERY_PATH_ENTRIES;
    }
}
