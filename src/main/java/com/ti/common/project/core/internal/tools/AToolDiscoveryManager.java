package com.ti.common.project.core.internal.tools;

import com.ti.common.core.ICommonTypes;
import com.ti.common.core.internal.BaseTITracing;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.CommonProjectCoreTracing;
import com.ti.common.project.core.tools.AToolDefinition;
import com.ti.common.project.core.tools.AToolDescriptor;
import com.ti.common.project.core.tools.AToolType;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.SynchronousBundleListener;

/**
 * This class can be used to perform tool discovery.
 */
public abstract class AToolDiscoveryManager extends ADiscoveryManager {
    
    /**
     * This class represents an exception that was thrown during discovery.
     */
    public static class DiscoveryException extends CoreException {
    
        private static final long serialVersionUID = 1L;
        
        public DiscoveryException(int severity, String msg) {
            // The status carries code 0 and no cause.
            super(CommonProjectCorePlugin.createStatus(severity, 0, msg, null));
        }
    }
    
    
    
    /**
     * Uniquely identifies a possible tool discovery result by tool directory
     * and tool type. 
     */
    private class ToolIndexKey {
        private final IPath toolDirectory;
        private final AToolType toolType;
        
        public ToolIndexKey(IPath toolDirectory, AToolType toolType) {
            this.toolDirectory = toolDirectory;
            this.toolType = toolType;
        }
        
        @Override
        public int hashCode() {
            // Both fields must be non-null, since hashCode and equals dereference them. Equal keys
            // give equal hashes because XOR is symmetric in the two field hashes.
            return toolDirectory.hashCode() ^ toolType.hashCode();
        }
        
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            
            if (obj == null) {
                return false;
            }
            
            // Comparing classes rather than using instanceof keeps equals symmetric.
            if (getClass() != obj.getClass()) {
                return false;
            }
            
            ToolIndexKey other = (ToolIndexKey) obj;
            
            if (!toolDirectory.equals(other.toolDirectory)) {
                return false;
            }
            
            if (!toolType.equals(other.toolType)) {
                return false;
            }
            
            return true;
        }
    }
    
    
    
    /** This map is used to index the processed tool directories. */
    private Map< ToolIndexKey, AToolDescriptor > toolIndex = new HashMap< ToolIndexKey, AToolDescriptor >();
    
    /** Maps tool directories to the exceptions raised while discovering them. */
    private Map< IPath, DiscoveryException > toolDirectoriesToExceptions = new HashMap< IPath, DiscoveryException >();
    
    /** Indicates whether the tool discovery manager has been initialized. */
    private boolean isInitialized;
    
    /** The amount of time it took to initialize the discovery manager. */
    private long initializationTime;

    /**
     * This keeps track of the tools with regenerated definitions; a restart
     * is recommended when a tool's definition is regenerated.
     */
    private final Set<AToolDescriptor> toolsWithRegeneratedDefinitions = new HashSet<AToolDescriptor>();

    
    
    /**
     * This method initializes the tool discovery manager. Initialization
     * only happens once.
     */
    final synchronized protected void initialize(BundleContext context) {
        // A repeated call does nothing, so the bundle listener is added only by the first
        // successful run.
        if (isInitialized) {
            return;
        }
        
        // A synchronous listener runs while the bundle is still stopping, so dispose can persist
        // the discovery path. Comparing against this context's bundle keeps other bundles' stop
        // events from triggering it.
        context.addBundleListener(new SynchronousBundleListener() {
        	public void bundleChanged(BundleEvent event) {
        		if (event.getType() == BundleEvent.STOPPING && event.getBundle() == context.getBundle()) {
        			dispose();
        		}
        	}
        });

        // Stays zero unless tracing is enabled, because only the traced path adds to it.
        initializationTime = 0;
        
        try {
            doInitialize();
            
            // Set before refresh, because refresh returns at once while the manager is
            // uninitialized. If doInitialize throws, the flag stays false and a later call runs
            // initialization again.
            isInitialized = true;
            
            refresh(null);
        }
        finally {
            if (CommonProjectCoreTracing.TRACE__TOOL_DISCOVERY) {
                BaseTITracing.trace(getClass(), "done searching for tools: {0}", initializationTime); //$NON-NLS-1$
            }
        }
    }
    
    /**
     * This method should be called when the bundle is being stopped.
     * The subclass should override this method to clean up and, if
     * appropriate, persist the discovery paths.
     */
    protected void dispose() {
    	// Overrides that do not call this lose the persistence of the discovery path.
    	persistDiscoveryPath();
    }
    
    /**
     * This method should be overriden to perform any necessary initialization.
     */
    protected void doInitialize() {
    }
    
    
    
    /**
     * Reruns discovery, updating any internal metadata as needed.
     */
    @Override
	final synchronized public void refresh(IProgressMonitor monitor) {
        // Before initialization a refresh neither clears the index nor notifies listeners.
        if (!isInitialized) {
            return;
        }
        
        // The index must be emptied before rediscovery; otherwise every directory would return its
        // cached descriptor and nothing would be re-tested.
        toolIndex.clear();
        
        doRefresh(monitor);
        
        // Listeners are notified even when some directories failed.
        notifyListeners();
    }

    /**
     * Reruns discovery, updating any internal metadata as needed.
     */
	protected void doRefresh(IProgressMonitor monitor) {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		
		Set<File> toolDiscoverySearchPath = getToolDiscoverySearchPath();
		
		// One unit of work per search-path directory.
		monitor.beginTask("", toolDiscoverySearchPath.size()); //$NON-NLS-1$

		try {
			for (File toolDirectory : toolDiscoverySearchPath) {
		        try {
		            // The absolute OS path becomes the IPath used as index and exception key.
		            processToolDirectory(Path.fromOSString(toolDirectory.getAbsolutePath()), new SubProgressMonitor(monitor, 1));
		        }
		        catch (DiscoveryException e) {
		            // ignored
		        }
		        catch (Exception x) {
		            CommonProjectCorePlugin.log(x);
		        }
			}
		}
		finally {
			monitor.done();
		}
	}
    
    
    
    /**
     * Convenience method that returns the tool discovery search path,
     * including both discovery paths and dynamic discovery paths.
     */
	protected Set<File> getToolDiscoverySearchPath() {
	    return toSearchPath(getToolDiscoveryPath());
	}

	/**
	 * Returns the tool discovery path, including both discovery paths
	 * and dynamic discovery paths.
	 */
	protected Set<IPath> getToolDiscoveryPath() {
		return getToolDiscoveryPath(true);
	}
	
	/**
	 * Returns the tool discovery path, including both discovery paths
	 * and dynamic discovery paths, omitting the inactive discovery
	 * paths if <code>omitInactiveLocations</code> is true.
	 */
	protected Set<IPath> getToolDiscoveryPath(boolean omitInactiveLocations) {
		Set<IPath> toolDiscoveryPath = new LinkedHashSet<IPath>();
	    
		for (PathEntry pathEntry : getDiscoveryPath()) {
	        toolDiscoveryPath.add(pathEntry.path);
	    }
	    
	    // The LinkedHashSet keeps static entries ahead of dynamic ones and collapses duplicates at
	    // their first position.
	    toolDiscoveryPath.addAll(getDynamicDiscoveryPath());
	    
	    // Filtering also removes dynamic paths that equal an inactive entry's path.
	    if (omitInactiveLocations) {
	    	Set<IPath> inactiveLocations = new HashSet<IPath>();
	    	
	    	for (PathEntry inactivePathEntry : getInactiveDiscoveryPathEntries()) {
	    		inactiveLocations.add(inactivePathEntry.path);
	    	}
	    	
	    	Set<IPath> toolDiscoveryPath_filtered = new LinkedHashSet<IPath>();
	    	
	    	for (IPath location : toolDiscoveryPath) {
	    		if (!inactiveLocations.contains(location)) {
	    			toolDiscoveryPath_filtered.add(location);
	    		}
	    	}
	    	
	    	toolDiscoveryPath = toolDiscoveryPath_filtered;
	    }
	    
	    return toolDiscoveryPath;
	}
	
	/**
	 * Returns dynamic discovery paths contributed by the subclass. The default
	 * implementation returns an empty set.
	 */
	protected Set<IPath> getDynamicDiscoveryPath() {
	    return Collections.< IPath >emptySet();
	}
	
	/**
	 * Returns whether every tool type (added via the {@link #getToolTypes()}
	 * method) should be processed for each tool directory. If <code>false</code>,
	 * and a tool is discovered for a particular tool type, tool discovery will
	 * not continue for the currently processed directory.
	 */
	protected boolean shouldProcessToolsForAllToolTypes() {
	    return false;
	}

	
	
    /**
     * Processes tool discovery for a directory against each tool type and
     * returns the first discovered tool.
     */
    final protected AToolDescriptor processToolDirectory(IPath toolDirectory, IProgressMonitor monitor) throws CoreException {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        
        // One unit of work per tool type, each handed to a sub-monitor.
        monitor.beginTask("", getToolTypes().size()); //$NON-NLS-1$
        
        AToolDescriptor firstDiscoveredTool = null;
        
        try {
            for (AToolType toolType : getToolTypes()) {
                AToolDescriptor discoveredTool = processToolDirectory(toolDirectory, toolType, false, new SubProgressMonitor(monitor, 1));
                
                if (discoveredTool != null) {
                    if (firstDiscoveredTool == null) {
                        firstDiscoveredTool = discoveredTool;
                    }
                    
                    // The order of getToolTypes decides which type wins. The first discovered tool
                    // is returned even when all types are processed.
                    if (!shouldProcessToolsForAllToolTypes()) {
                        break;
                    }
                }
            }
            
            return firstDiscoveredTool;
        }
        finally {
            monitor.done();
        }
    }

    /**
     * Processes tool discovery for a directory. If <code>addToDiscoveryPath</code>
     * is true, the directory is added to the discovery path.
     */
    final protected AToolDescriptor processToolDirectory(IPath toolDirectory, AToolType toolType, boolean addToDiscoveryPath, IProgressMonitor monitor) throws CoreException {
        // A failure recorded for this directory is rethrown for every tool type, and before the
        // index is consulted, so a cached descriptor cannot hide it.
        DiscoveryException discoveryException = toolDirectoriesToExceptions.get(toolDirectory);
        
        if (discoveryException != null) {
            throw discoveryException;
        }
        
        ToolIndexKey key = new ToolIndexKey(toolDirectory, toolType);
        AToolDescriptor discoveredTool = toolIndex.get(key);
        
        if (discoveredTool != null) {
            return discoveredTool;
        }
        
        // Taken after the cache lookup, so cached hits add no time.
        long start = System.currentTimeMillis();
        
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        
        monitor.beginTask("", 1); //$NON-NLS-1$
        
        try {
            // Adding to the path consumes the single unit of work; otherwise worked(1) keeps the
            // progress total consistent.
            if (addToDiscoveryPath) {
                addToDiscoveryPath(new LinkedHashSet< IPath >(Arrays.asList(new IPath[] { toolDirectory })), new SubProgressMonitor(monitor, 1));
            }
            else {
                monitor.worked(1);
            }
            
            Version toolVersion = toolType.testForRecognizedToolVersion(toolDirectory);
            
            // Unrecognized directories are not indexed, so they are tested again on the next call.
            if (toolVersion == null) {
                return null;
            }
            
            discoveredTool = processNewRecognizedTool(toolVersion, toolDirectory, toolType);
            
            // A recognized version without a registered descriptor is not cached either.
            if (discoveredTool == null) {
                return null;
            }
            
            toolIndex.put(key, discoveredTool);
            
            return discoveredTool;
        }
        finally {
            if (CommonProjectCoreTracing.TRACE__TOOL_DISCOVERY) {
                long processingTime = System.currentTimeMillis() - start;
                // Time is only accumulated while tracing is on, and it keeps growing across later
                // refreshes, not just during initialization.
                initializationTime += processingTime;
                
                if (discoveredTool != null) {
                    BaseTITracing.trace(getClass(), "tool found [{0} v{1} - {2}]: {3}", //$NON-NLS-1$
                            toolType, discoveredTool.getVersion(), toolDirectory, processingTime);
                }
            }
            
            monitor.done();
        }
    }

    /**
     * Processes a tool declaration.
     */
    final protected AToolDescriptor processToolDeclaration(Version toolVersion, IPath toolDirectory, AToolType toolType) {
        // Skips the version test and the recorded-failure check, using the caller's version, but
        // shares the same index as discovery.
        ToolIndexKey key = new ToolIndexKey(toolDirectory, toolType);
        
        AToolDescriptor discoveredTool = toolIndex.get(key);
        
        if (discoveredTool != null) {
            return discoveredTool;
        }
        
        discoveredTool = processNewRecognizedTool(toolVersion, toolDirectory, toolType);
        
        if (discoveredTool == null) {
            return null;
        }
        
        toolIndex.put(key, discoveredTool);
        
        return discoveredTool;
    }

    /**
     * Processes a new recognized tool.
     */
    private AToolDescriptor processNewRecognizedTool(Version toolVersion, IPath toolDirectory, AToolType toolType) {
        // The definitions are fetched only after this call, so any regenerated file is read by
        // that fetch.
        boolean wasToolDefinitionRegenerated =
        		regenerateToolDefinitionFile(toolVersion, toolDirectory, toolType);
        
        Set< ? extends AToolDefinition > toolDefinitions = getToolDefinitions(toolType);
        toolDefinitions = AToolDefinition.sort(toolDefinitions);
        
        AToolDescriptor discoveredTool = null;
        
        // Matching precedence: an equivalent definition first, then one the subclass loads, then a
        // compatible one, and finally the first sorted definition registered as unsupported.
        if (discoveredTool == null) {
            for (AToolDefinition toolDefinition : toolDefinitions) {
                if (toolVersion.isEquivalentTo(toolDefinition.getVersion())) {
                    discoveredTool = registerTool(toolVersion, toolDirectory, toolDefinition);
                    break;
                }
            }

            if (discoveredTool != null && wasToolDefinitionRegenerated) {
            	// The flag takes the result of add, so it is true only when this descriptor had
            	// not been recorded yet. It is assigned on each regeneration rather than combined
            	// with its earlier value.
            	isRestartRecommended = toolsWithRegeneratedDefinitions.add(discoveredTool);
            }
        }
        
        if (discoveredTool == null) {
        	AToolDefinition toolDefinition = loadToolDefinition(toolVersion, toolDirectory, toolType);
        	
        	if (toolDefinition != null) {
        		discoveredTool = registerTool(toolVersion, toolDirectory, toolDefinition);
        	}
        }
        
        if (discoveredTool == null) {
            for (AToolDefinition toolDefinition : toolDefinitions) {
                if (toolVersion.isCompatibleWith(toolDefinition.getVersion())) {
                    discoveredTool = registerTool(toolVersion, toolDirectory, toolDefinition);
                    break;
                }
            }
        }

        // With no definitions for the type, the result is null and nothing is indexed.
        if (discoveredTool == null && !toolDefinitions.isEmpty()) {
            AToolDefinition toolDefinition = toolDefinitions.iterator().next();
            discoveredTool = registerUnsupportedTool(toolVersion, toolDirectory, toolDefinition);
        }
        
        return discoveredTool;
    }
    
    
    
    /**
     * Returns all tool types to be supported via discovery.
     */
    protected abstract Set< ? extends AToolType > getToolTypes();

    /**
     * Returns all tool definitions for the specified tool type.
     */
    protected abstract Set< ? extends AToolDefinition > getToolDefinitions(AToolType toolType);
    
    /**
     * Attempts to regenerate the tool definition files associated with the tools.
     * If a definition file is regenerated, a restart is recommended.
     * 
     * @param toolVersion - version of the recognized tool.
     * @param toolDirectory - physical tool location.
     * @param toolType - type of tool
     * 
     * @return true if a tool definition file was regenerated.
     */
    protected boolean regenerateToolDefinitionFile(Version toolVersion, IPath toolDirectory, AToolType toolType) {
    	return false;
    }
    
    /**
     * Allows a tool definition to be loaded if not specified in the tool
     * definition directory.
     * 
     * @param toolVersion - version of the recognized tool.
     * @param toolDirectory - physical tool location.
     * @param toolType - type of tool
     * 
     * @return the loaded tool definition, or <code>null</code>.
     */
    protected AToolDefinition loadToolDefinition(Version toolVersion, IPath toolDirectory, AToolType toolType) {
    	return null;
    }
    
    /**
     * Registers a recognized tool.
     */
    protected abstract AToolDescriptor registerTool(Version toolVersion, IPath toolDirectory, AToolDefinition toolDefinition);
    
    /**
     * Registers an unsupported tool.
     */
    protected abstract AToolDescriptor registerUnsupportedTool(Version toolVersion, IPath toolDirectory, AToolDefinition toolDefinition);

    
    
    /**
     * Returns a list of tool versions for the specified tools.
     */
    protected static List<Version> getToolVersions(Set< ? extends AToolDescriptor > tools) {
        // Never returns null; a null set yields an empty list.
        List<Version> versions = new LinkedList<Version>();
        
        if (tools != null) {
            for (AToolDescriptor tool : tools) {
                versions.add(tool.getVersion());
            }
            
            return versions;
        }
        
        return versions;
    }
    
    /**
     * Returns the highest available tool version for the specified tools.
     */
    protected static Version getHighestAvailableToolVersion(Set< ? extends AToolDescriptor > tools, ICommonTypes.ToolChain toolChain) {
        if (tools != null) {
            for (AToolDescriptor tool : tools) {
                // There is no sort here: the first match in the set's own iteration order is
                // returned. A null toolChain accepts any tool.
                if (toolChain == null || toolChain == tool.getVersion().toolChain) {
                    return tool.getVersion();
                }
            }
        }
        
        // Returned for a null set or when no tool matches the toolchain, never null.
        return Version.ZERO;
    }

    /**
     * Returns the highest available tool definition version for the specified
     * tool versions.
     */
    protected static Version getToolDefinitionVersion(Version toolVersion, Set< ? extends AToolDefinition > toolDefinitions) {
        // A null version or a null definition set yields null.
        if (toolVersion == null) {
            return null;
        }
        
        if (toolDefinitions == null) {
            return null;
        }
        
        toolDefinitions = AToolDefinition.sort(toolDefinitions);
        
        // An equivalent definition anywhere in the set is preferred over any compatible one.
        for (AToolDefinition toolDefinition : toolDefinitions) {
            if (toolDefinition.getVersion().isEquivalentTo(toolVersion)) {
                return toolDefinition.getVersion();
            }
        }

        for (AToolDefinition toolDefinition : toolDefinitions) {
            if (toolDefinition.getVersion().isCompatibleWith(toolVersion)) {
                return toolDefinition.getVersion();
            }
        }
        
        return null;
    }
    
    /**
     * Returns the highest available supported tool version for the specified
     * tool versions.
     */
    protected static Version findSupportedToolVersion(Version toolVersion, Set< ? extends AToolDescriptor > tools) {
        if (toolVersion == null) {
            return null;
        }
        
        // A null or empty set yields null before any sorting.
        if (tools == null || tools.isEmpty()) {
            return null;
        }
        
        tools = AToolDescriptor.sort(tools);
        
        // An exact version match wins over everything else, whatever its toolchain.
        for (AToolDescriptor tool : tools) {
            if (tool.getVersion().equals(toolVersion)) {
                return tool.getVersion();
            }
        }
        
    	// After the loop, newerTool is the last same-toolchain tool seen before the first older
    	// one, and olderTool is that first older one. If iteration yields 9, 8, 6, 5 and the
    	// target is 7, they are 8 and 6.
    	AToolDescriptor newerTool = null;
    	AToolDescriptor olderTool = null;
    	
        for (AToolDescriptor tool : tools) {
            if (tool.getVersion().toolChain != toolVersion.toolChain) {
                continue;
            }
            
            if (tool.getVersion().isOlderThan(toolVersion)) {
            	olderTool = tool;
            	break; // --- break on older tool
            }
            
            newerTool = tool;
        }
        
        List<AToolDescriptor> toolList = new LinkedList<AToolDescriptor>();
        
        // The newer candidate is added first, so each pass below tries it before the older one.
        if (newerTool != null) {
        	toolList.add(newerTool);
        }
        
        if (olderTool != null) {
        	toolList.add(olderTool);
        }
        
        tools = new LinkedHashSet<AToolDescriptor>(toolList);
        
        // The true form of the equivalence test is tried on both candidates before the relaxed
        // false form.
        for (AToolDescriptor tool : tools) {
            if (tool.getVersion().isEquivalentTo(toolVersion, true)) {
                return tool.getVersion();
            }
        }

        for (AToolDescriptor tool : tools) {
            if (tool.getVersion().isEquivalentTo(toolVersion, false)) {
                return tool.getVersion();
            }
        }
        
        for (AToolDescriptor tool : tools) {
            if (tool.getVersion().isCompatibleWith(toolVersion)) {
            	// A compatible version only counts when its own definition accepts it.
            	if (tool.getDefinition().validateAsCompatible(tool, toolVersion)) {
            		return tool.getVersion();
            	}
            }
        }
        
        // Tool validation is based on a relaxed criteria but is not guaranteed to be compatible with the
        // desired tool version. This serves as a final attempt to resolve the tool version.
        AToolDescriptor highestVersionedTool = tools.isEmpty() ? null : tools.iterator().next();
        
        if (highestVersionedTool != null) {
            AToolDefinition toolDefinition = highestVersionedTool.getDefinition();
            if (toolDefinition.validateAsLastResort(highestVersionedTool, toolVersion)) {
                return highestVersionedTool.getVersion();
            }
        }
        
        return null;
    }
    
    /**
     * Returns the highest available supported tool for the specified
     * tool version.
     */
    protected static AToolDescriptor findSupportedTool(Version toolVersion, Set< ? extends AToolDescriptor > tools) {
    	// A null version from the search propagates, so the result is then null.
    	return findTool(findSupportedToolVersion(toolVersion, tools), tools);
    }

    private static AToolDescriptor findTool(Version toolVersion, Set< ? extends AToolDescriptor > tools) {
        if (toolVersion == null) {
            return null;
        }
        
        if (tools == null) {
            return null;
        }
        
        // Returns the first tool whose version is equal in the set's iteration order.
        for (AToolDescriptor tool : tools) {
            if (tool.getVersion().equals(toolVersion)) {
                return tool;
            }
        }
        
        return null;
    }
}
