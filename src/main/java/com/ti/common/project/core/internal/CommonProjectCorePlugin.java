/*
 * Acts as the plug-in's shared instance and as a lazy registry over its extension points. Each
 * public getter or create method first calls a synchronized loader that reads the matching
 * extension point once. The loader creates the contributed classes, or caches their configuration
 * elements, in a field whose null value or boolean flag means "not loaded yet". singletonInit
 * publishes the instance for the static accessors and logging helpers and starts the project state
 * monitor, and singletonDispose undoes both. Configuration initializer delegates are indexed by
 * exact project type ID, under the 'any' key, and by wildcard regex, and a delegate that names a
 * required delegate is held back until that delegate has been processed. Project templates,
 * template providers and template groups all come from the projectTemplates extension point and
 * are matched against a ProjectAttributes context on each request.
 */
package com.ti.common.project.core.internal;

import com.ti.common.core.BaseTIPlugin;
import com.ti.common.core.ICommonTypes;
import com.ti.common.core.internal.CommonCorePlugin;
import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.initializer.Applicability;
import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.internal.build.IBuildDelegate;
import com.ti.common.project.core.internal.build.IConfigurationBuildMacroSupplierDelegate;
import com.ti.common.project.core.internal.build.IConfigurationEnvironmentSupplierDelegate;
import com.ti.common.project.core.internal.events.IProjectStateListener;
import com.ti.common.project.core.internal.events.ProjectStateMonitor;
import com.ti.common.project.core.internal.initializer.AConfigurationInitializer;
import com.ti.common.project.core.internal.initializer.AConfigurationInitializerDelegate;
import com.ti.common.project.core.internal.initializer.AProjectInitializer;
import com.ti.common.project.core.internal.legacy.ILegacyProjectMigrationParticipant;
import com.ti.common.project.core.internal.services.AHeadlessProjectCreationParticipant;
import com.ti.common.project.core.internal.services.AHeadlessProjectInspectionParticipant;
import com.ti.common.project.core.internal.services.AProjectSpecParserParticipant;
import com.ti.common.project.core.internal.templates.ProjectTemplateApplicability;
import com.ti.common.project.core.internal.templates.ProjectTemplateCollection;
import com.ti.common.project.core.internal.tools.IToolChainPropertyProvider;
import com.ti.common.project.core.templates.IProjectInitializer;
import com.ti.common.project.core.templates.IProjectTemplate;
import com.ti.common.project.core.templates.IProjectTemplateProvider;
import com.ti.common.project.core.templates.ProjectTemplate;
import com.ti.common.project.core.templates.ProjectTemplateGroup;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * The main plugin class to be used in the desktop.
 */
public class CommonProjectCorePlugin extends BaseTIPlugin
{
    // The plug-in ID
    public static final String PLUGIN_ID = "com.ti.common.project.core"; //$NON-NLS-1$

    
    // Extension Point IDs
    public static final String EXTP__TOOL_OPTION_COMMAND_INDEX = PLUGIN_ID + ".toolOptionCommandIndex"; //$NON-NLS-1$

    
    /**
     * Key for delegates that list no project type; getConfigurationInitializerDelegates puts them
     * first for every project type, ahead of exact-ID and pattern matches.
     */
    private static final String ANY = "any"; //$NON-NLS-1$
    
    // The shared instance
    private static CommonProjectCorePlugin plugin;
    
    // The various dynamically-loaded extensions
    private IProjectCoreInterfaceFactory projectCoreInterfaceFactory;
    /**
     * Null until loadProjectStateListeners runs; afterwards it holds the created listeners in
     * contribution order.
     */
    private Set<IProjectStateListener> projectStateListeners;
    /**
     * Maps an exact project type ID, or ANY, to its delegates in load order. When this field is
     * non-null, both delegate maps have been filled, because the loader creates them together and
     * only checks this one.
     */
    private Map<String,List<AConfigurationInitializerDelegate>> projectTypeIDsToConfigurationInitializerDelegates;
    /**
     * Maps a regex made by convertIntoRegex to its delegates; each key is tested with
     * String.matches, so it must match the whole project type ID.
     */
    private Map<String,List<AConfigurationInitializerDelegate>> projectTypePatternsToConfigurationInitializerDelegates;
    /**
     * Delegates created once from their extension point and then handed out as the same shared
     * set; null means not loaded yet.
     */
    private Set<IConfigurationBuildMacroSupplierDelegate> configurationBuildMacroSupplierDelegates;
    /**
     * Filled once by loadConfigurationEnvironmentSupplierDelegates and returned as is to every
     * caller.
     */
    private Set<IConfigurationEnvironmentSupplierDelegate> configurationEnvironmentSupplierDelegates;
    /**
     * Holds configuration elements rather than instances, so each create call can build fresh
     * participant objects from them; the same holds for the two participant sets below.
     */
    private Set<IConfigurationElement> projectSpecParserParticipants;
    private Set<IConfigurationElement> headlessProjectCreationParticipants;
    private Set<IConfigurationElement> headlessProjectInspectionParticipants;
    /**
     * Maps a tool name to its migration participant; a later contribution with the same tool name
     * replaces an earlier one.
     */
    private Map<String,ILegacyProjectMigrationParticipant> toolNamesToLegacyProjectMigrationParticipants;
    private Set<IProjectCoreDelegateFactory> delegateFactories;
    private Set<IBuildDelegate> buildDelegates;
    /**
     * Maps a tool ID to a map from option command to tag. Each inner map also carries the tool's
     * case-sensitivity flag under the key isCaseSensitive, stored as the text "true" or "false".
     */
    private Map<String,Map<String,String>> toolOptionCommandIndex;
    /**
     * Maps a template group ID to its group; also receives the groups that getProjectTemplateGroup
     * creates on demand.
     */
    private Map<String, ProjectTemplateGroup> templateGroupIDsToTemplateGroups;
    
    
    /**
     * Holds every template that createProjectTemplate built successfully, keyed by ID; an ID found
     * here is refused later, so the first contribution of an ID wins.
     */
    private final Map<String,ProjectTemplate> templateIDsToTemplates = new HashMap<String,ProjectTemplate>();
    /**
     * Holds the applicability zones built from templateSet elements, each carrying its set's
     * templates and providers; this set is also the lock object for loadProjectTemplates.
     */
    private final Set<ProjectTemplateApplicability> templates = new HashSet<ProjectTemplateApplicability>();
    /**
     * Holds the templates declared directly under an extension; they are offered for every
     * context.
     */
    private final Set<ProjectTemplate> unfilteredTemplates = new HashSet<ProjectTemplate>();
    /**
     * Holds the providers declared directly under an extension; each one is asked for templates on
     * every request, whatever the context.
     */
    private final Set<IProjectTemplateProvider> unfilteredTemplateProviders = new HashSet<IProjectTemplateProvider>();

    /**
     * Keeps a delegate element whose required delegate has not been processed yet, together with
     * the key it is to be filed under: an exact ID, ANY, or an already converted regex.
     */
    private class DeferredLoadElement
    {
        private IConfigurationElement element;
        private String projectTypeID;
        
        private DeferredLoadElement(IConfigurationElement element, String projectTypeID)
        {
            this.element = element;
            this.projectTypeID = projectTypeID;
        }
    }
    
    /**
     * IDs of the delegate elements the loader has already walked; a requiredDelegate found here
     * lets a dependent element load at once.
     */
    private Set<String> loadedConfigurationInitializerDelegateIDs = new HashSet<String>();
    /**
     * Maps a required delegate ID to the elements waiting for it; the list is replayed when an
     * element with that id is walked.
     */
    private Map<String,List<DeferredLoadElement>> requiredIDsToDeferredLoadElements = new HashMap<String,List<DeferredLoadElement>>();
    
    /**
     * Set before any reading, so the output types extension point is read only once, even if that
     * reading stops part-way.
     */
    private boolean loaded_outputTypes;
    private boolean loaded_projectTemplates;
    
    /**
     * Registers this instance as the shared instance.
     */
    @Override
    protected void singletonInit()
    {
        // Assigned first, so that from here on getDefault and the static helpers reach this
        // instance.
        plugin = this;
        ProjectStateMonitor.INSTANCE.initialize();
    }

    /**
     * This method is called when the plug-in is stopped
     */
    @Override
    protected void singletonDispose()
    {
        // The monitor is disposed while the shared instance is still set. Once plugin is cleared,
        // getDefault returns null and getConfigurationBuildMacroSupplierDelegates returns an empty
        // set.
        ProjectStateMonitor.INSTANCE.dispose();
        plugin = null;
    }

    /**
     * Returns the shared instance.
     */
    public static CommonProjectCorePlugin getDefault()
    {
        return plugin;
    }

    
    /**
     * Calls OutputType.createInstance once for each element of the outputTypes extension point.
     * Nothing is returned or kept in this class; later calls return at once because of the flag.
     */
    public synchronized void loadOutputTypes()
    {
    	if (loaded_outputTypes) {
    		return;
    	}
    	loaded_outputTypes = true;

        IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(CommonProjectCorePlugin.PLUGIN_ID + ".outputTypes"); //$NON-NLS-1$
        
        for(IExtension e : ep.getExtensions())
        {
            for(IConfigurationElement element : e.getConfigurationElements())
            {
                String id = element.getAttribute("id"); //$NON-NLS-1$
                String name = element.getAttribute("name"); //$NON-NLS-1$
                // A missing isTemplateDriven attribute parses as false.
                boolean isTemplateDriven = Boolean.parseBoolean(element.getAttribute("isTemplateDriven")); //$NON-NLS-1$
                
				/* Parse the supertypes */
                Set<String> superTypes = new LinkedHashSet<String>();
                // A LinkedHashSet keeps the supertypes in declaration order and drops repeated
                // IDs.
                for(IConfigurationElement eSuperType : element.getChildren("superType")) { //$NON-NLS-1$
                    superTypes.add(eSuperType.getAttribute("id")); //$NON-NLS-1$
                }

                OutputType.createInstance(id, name, isTemplateDriven, superTypes);
            }
        }
    }
    
    /**
     * Returns the cached set itself, not a copy, so every caller sees the same listener instances.
     */
    public Set<IProjectStateListener> getProjectStateListeners()
    {
        loadProjectStateListeners();
        return this.projectStateListeners;
    }
    
    private synchronized void loadProjectStateListeners()
    {
        if(this.projectStateListeners != null) return;
        
        this.projectStateListeners = new LinkedHashSet<IProjectStateListener>();
        
        IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(CommonProjectCorePlugin.PLUGIN_ID + ".projectStateListeners"); //$NON-NLS-1$
        
        for(IExtension e : ep.getExtensions())
        {
            for(IConfigurationElement element : e.getConfigurationElements())
            {
                try
                {
                    // In headless mode, contributions from a bundle whose name ends in .ui are
                    // skipped; outside headless mode, every contribution is created.
                    if(!CommonCorePlugin.inHeadlessMode() || !element.getContributor().getName().endsWith(".ui")) //$NON-NLS-1$
                    {
                        IProjectStateListener listener = (IProjectStateListener) element.createExecutableExtension("class"); //$NON-NLS-1$
                        
                        this.projectStateListeners.add(listener);
                    }
                }
                catch (CoreException cx)
                {
                    // A listener that fails to be created is logged and left out; the remaining
                    // contributions still load.
                    log(cx);
                }
            }
        }
    }
    
    /**
     * Finds the project type through the configuration's managed project and passes it to the
     * overload below.
     */
    public List<AConfigurationInitializerDelegate> getConfigurationInitializerDelegates(IConfiguration configuration)
    {
        return getConfigurationInitializerDelegates(configuration.getManagedProject().getProjectType());
    }
    
    /**
     * Builds a new list on each call, in a fixed order: delegates filed under ANY, then those
     * filed under the exact project type ID, then those of every pattern whose regex matches the
     * whole ID. For example, ID com.ti.app.exe with a pattern key made from *.exe yields the ANY
     * delegates, then the exact ones, then that pattern's delegates. The order among several
     * matching patterns follows HashMap iteration and is not fixed.
     */
    public List<AConfigurationInitializerDelegate> getConfigurationInitializerDelegates(IProjectType projectType)
    {
        loadConfigurationInitializerDelegates();
        
        List<AConfigurationInitializerDelegate> allDelegates = new LinkedList<AConfigurationInitializerDelegate>();
        String projectTypeID = projectType.getId();
        List<AConfigurationInitializerDelegate> delegates;

        
        /* 0. Register the delegates set by the 'any' project type ID */
        delegates = this.projectTypeIDsToConfigurationInitializerDelegates.get(ANY);
        if(delegates != null)
        {
            allDelegates.addAll(delegates);
        }

        /* 1. Register the delegates set up for this project type ID */
        delegates = this.projectTypeIDsToConfigurationInitializerDelegates.get(projectTypeID);
        if(delegates != null) 
        {
            allDelegates.addAll(delegates);
        }
        
        /* 2. Register the delegates set up for any pattern that matches this project type ID */
        for(Map.Entry<String,List<AConfigurationInitializerDelegate>> e : this.projectTypePatternsToConfigurationInitializerDelegates.entrySet())
        {
            // String.matches needs the whole ID to match: the key .*\.exe matches com.ti.app.exe
            // but not com.ti.exe.lib.
            if(projectTypeID.matches(e.getKey()))
            {
                allDelegates.addAll(e.getValue());
            }
        }
        
        return allDelegates;
    }
    
    /**
     * Walks every delegate element once. An element with no children is filed under ANY; otherwise
     * each child's projectTypeID files it under that ID, or under a regex when the value contains
     * '*'. Each filing creates its own delegate object, so an element listed for two project types
     * yields two separate instances.
     */
    private synchronized void loadConfigurationInitializerDelegates()
    {
        if(this.projectTypeIDsToConfigurationInitializerDelegates != null) return;
        
        this.projectTypeIDsToConfigurationInitializerDelegates = new HashMap<String,List<AConfigurationInitializerDelegate>>();
        this.projectTypePatternsToConfigurationInitializerDelegates = new HashMap<String,List<AConfigurationInitializerDelegate>>();
        
        IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(CommonProjectCorePlugin.PLUGIN_ID + ".configurationInitializerDelegates"); //$NON-NLS-1$
        
        for(IExtension e : ep.getExtensions())
        {
            for(IConfigurationElement delegateElement : e.getConfigurationElements())
            {
                /*
                 * An absence of 'projectTypeID' attribute(s) will result in the contribution
                 * being related to the 'any' project type ID.
                 */
                if(delegateElement.getChildren().length == 0)
                {
                    loadConfigurationInitializerDelegate_byID(ANY, delegateElement);
                }
                else
                {
                    for(IConfigurationElement projectTypeElement : delegateElement.getChildren())
                    {
                        String projectTypeID = projectTypeElement.getAttribute("projectTypeID"); //$NON-NLS-1$
                        // A value such as *.exe goes through convertIntoRegex to become .*\.exe
                        // and is stored in the pattern map; a value without '*' is used as an
                        // exact key.
                        if(projectTypeID.contains("*")) //$NON-NLS-1$
                        {
                            loadConfigurationInitializerDelegate_byPattern(
                                convertIntoRegex(projectTypeID), delegateElement);
                        }
                        else
                        {
                            loadConfigurationInitializerDelegate_byID(projectTypeID, delegateElement);
                        }
                    }
                }
                
                // Once this element has been handled, its id counts as loaded, and every element
                // waiting on that id is filed now. Elements whose required delegate is never
                // contributed stay deferred and never produce a delegate.
                String id = delegateElement.getAttribute("id"); //$NON-NLS-1$
                if(id != null)
                {
                    loadedConfigurationInitializerDelegateIDs.add(id);
                    List<DeferredLoadElement> deferredElements = requiredIDsToDeferredLoadElements.get(id);
                    if(deferredElements != null)
                    {
                        for(DeferredLoadElement deferredElement : deferredElements)
                        {
                            // A pattern key still contains '*' after conversion, either as .* or
                            // unchanged, while exact keys never do. This test therefore sends each
                            // deferred entry back to the map it was meant for, without converting
                            // it a second time.
                            if(deferredElement.projectTypeID.contains("*")) //$NON-NLS-1$
                            {
                                loadConfigurationInitializerDelegate_byPattern(
                                    deferredElement.projectTypeID, deferredElement.element);
                            }
                            else
                            {
                                loadConfigurationInitializerDelegate_byID(
                                    deferredElement.projectTypeID, deferredElement.element);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * If requiredDelegate names an id that has not been walked yet, the element is queued under
     * that id with its key, and nothing is created now. Otherwise a delegate is created and
     * appended to the list for the key, and the list is made on first use.
     */
    private void loadConfigurationInitializerDelegate_byID(String projectTypeID, IConfigurationElement delegateElement)
    {
        String requiredID = delegateElement.getAttribute("requiredDelegate"); //$NON-NLS-1$
        if(requiredID != null && !loadedConfigurationInitializerDelegateIDs.contains(requiredID))
        {
            List<DeferredLoadElement> deferredElements = requiredIDsToDeferredLoadElements.get(requiredID);
            if(deferredElements == null)
            {
                requiredIDsToDeferredLoadElements.put(requiredID, deferredElements = new LinkedList<DeferredLoadElement>());
            }
            deferredElements.add(new DeferredLoadElement(delegateElement, projectTypeID));
            return;
        }
        
        try
        {
            List<AConfigurationInitializerDelegate> delegates = this.projectTypeIDsToConfigurationInitializerDelegates.get(projectTypeID);
            if(delegates == null)
            {
                // The list is put into the map before the delegate is created, so a key can keep
                // an empty list when creation fails.
                this.projectTypeIDsToConfigurationInitializerDelegates.put(projectTypeID, delegates = new LinkedList<AConfigurationInitializerDelegate>());
            }
            
            AConfigurationInitializerDelegate delegate = (AConfigurationInitializerDelegate)delegateElement.
                    createExecutableExtension("class"); //$NON-NLS-1$
            
            delegates.add(delegate);
        }
        catch (CoreException ce)
        {
            // A failed creation is logged and skipped; the caller still marks the element's id as
            // loaded, which releases the elements waiting on it.
            log(ce);
        }
    }
    
    /**
     * Follows the same deferral and filing rules as the exact-ID version, but the key is a regex
     * and the list goes into the pattern map.
     */
    private void loadConfigurationInitializerDelegate_byPattern(String projectTypePattern, IConfigurationElement delegateElement)
    {
        String requiredID = delegateElement.getAttribute("requiredDelegate"); //$NON-NLS-1$
        if(requiredID != null && !loadedConfigurationInitializerDelegateIDs.contains(requiredID))
        {
            List<DeferredLoadElement> deferredElements = requiredIDsToDeferredLoadElements.get(requiredID);
            if(deferredElements == null)
            {
                requiredIDsToDeferredLoadElements.put(requiredID, deferredElements = new LinkedList<DeferredLoadElement>());
            }
            deferredElements.add(new DeferredLoadElement(delegateElement, projectTypePattern));
            return;
        }
        
        try
        {
            List<AConfigurationInitializerDelegate> delegates = this.projectTypePatternsToConfigurationInitializerDelegates.get(projectTypePattern);
            if(delegates == null)
            {
                this.projectTypePatternsToConfigurationInitializerDelegates.put(projectTypePattern, delegates = new LinkedList<AConfigurationInitializerDelegate>());
            }
            
            AConfigurationInitializerDelegate delegate = (AConfigurationInitializerDelegate)delegateElement.
                    createExecutableExtension("class"); //$NON-NLS-1$
            
            delegates.add(delegate);
        }
        catch (CoreException ce)
        {
            log(ce);
        }
    }
    
    /**
     * Static, so it can be called without the instance. It reads the shared instance once into a
     * local and returns an empty set when the plug-in has not started or has already stopped.
     */
    public static Set<IConfigurationBuildMacroSupplierDelegate> getConfigurationBuildMacroSupplierDelegates()
    {
        CommonProjectCorePlugin instance = plugin;
        if(instance == null) return Collections.emptySet();
        instance.loadConfigurationBuildMacroSupplierDelegates();
        return instance.configurationBuildMacroSupplierDelegates;
    }
    
    /**
     * Creates each contribution once, in contribution order; one that fails is logged and left
     * out, and the rest still load.
     */
    private synchronized void loadConfigurationBuildMacroSupplierDelegates()
    {
        if(this.configurationBuildMacroSupplierDelegates != null) return;
        
        this.configurationBuildMacroSupplierDelegates = new LinkedHashSet<IConfigurationBuildMacroSupplierDelegate>();
        
        IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(CommonProjectCorePlugin.PLUGIN_ID + ".configurationBuildMacroSupplierDelegates"); //$NON-NLS-1$
        
        for(IExtension e : ep.getExtensions())
        {
            for(IConfigurationElement delegateElement : e.getConfigurationElements())
            {
                try
                {
                    IConfigurationBuildMacroSupplierDelegate delegate = (IConfigurationBuildMacroSupplierDelegate)delegateElement.
                            createExecutableExtension("class"); //$NON-NLS-1$
                    
                    this.configurationBuildMacroSupplierDelegates.add(delegate);
                }
                catch (CoreException ce)
                {
                    log(ce);
                }
            }
        }
    }
    
    /**
     * The configuration argument is not used; every caller gets the same cached set.
     */
    public Set<IConfigurationEnvironmentSupplierDelegate> getConfigurationEnvironmentSupplierDelegates(IConfiguration configuration)
    {
        loadConfigurationEnvironmentSupplierDelegates();
        return this.configurationEnvironmentSupplierDelegates;
    }
    
    /**
     * Same once-only loading as the build macro suppliers: a failed contribution is logged and
     * skipped.
     */
    private synchronized void loadConfigurationEnvironmentSupplierDelegates()
    {
        if(this.configurationEnvironmentSupplierDelegates != null) return;
        
        this.configurationEnvironmentSupplierDelegates = new LinkedHashSet<IConfigurationEnvironmentSupplierDelegate>();
        
        IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(CommonProjectCorePlugin.PLUGIN_ID + ".configurationEnvironmentSupplierDelegates"); //$NON-NLS-1$
        
        for(IExtension e : ep.getExtensions())
        {
            for(IConfigurationElement delegateElement : e.getConfigurationElements())
            {
                try
                {
                    IConfigurationEnvironmentSupplierDelegate delegate = (IConfigurationEnvironmentSupplierDelegate)delegateElement.
                            createExecutableExtension("class"); //$NON-NLS-1$
                    
                    this.configurationEnvironmentSupplierDelegates.add(delegate);
                }
                catch (CoreException ce)
                {
                    log(ce);
                }
            }
        }
    }
    
    /**
     * The element set is loaded once, but new participant objects are made on every call, so each
     * caller owns its instances. The try covers the whole loop: the first creation failure is
     * logged and ends the loop, and only the participants created before it are returned.
     */
    public Set<AProjectSpecParserParticipant> createProjectSpecParserParticipants()
    {
        if(this.projectSpecParserParticipants == null)
        {
            loadProjectSpecParserParticipants();
        }
        
        Set<AProjectSpecParserParticipant> participants = new LinkedHashSet<AProjectSpecParserParticipant>();

        try
        {
            for(IConfigurationElement e : this.projectSpecParserParticipants)
            {
                AProjectSpecParserParticipant pp = (AProjectSpecParserParticipant)e.
                        createExecutableExtension("class"); //$NON-NLS-1$
                
                participants.add(pp);
            }
        }
        catch (CoreException ce)
        {
            log(ce);
        }
        
        return participants;
    }
    
    /**
     * Caches configuration elements in contribution order; instances are made per call by
     * createProjectSpecParserParticipants.
     */
    private synchronized void loadProjectSpecParserParticipants()
    {
        if(this.projectSpecParserParticipants != null) return;
        
        this.projectSpecParserParticipants = new LinkedHashSet<IConfigurationElement>();
        
        IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(CommonProjectCorePlugin.PLUGIN_ID + ".projectSpecParserParticipants"); //$NON-NLS-1$
        
        for(IExtension e : ep.getExtensions())
        {
            this.projectSpecParserParticipants.addAll(Arrays.asList(e.getConfigurationElements()));
        }
    }

    /**
     * Works like createProjectSpecParserParticipants: fresh instances on each call, and a failure
     * stops creation at that element.
     */
    public Set<AHeadlessProjectCreationParticipant> createHeadlessProjectCreationParticipants()
    {
        if(this.headlessProjectCreationParticipants == null)
        {
            loadHeadlessProjectCreationParticipants();
        }
        
        Set<AHeadlessProjectCreationParticipant> participants = new LinkedHashSet<AHeadlessProjectCreationParticipant>();

        try
        {
            for(IConfigurationElement e : this.headlessProjectCreationParticipants)
            {
                AHeadlessProjectCreationParticipant app = (AHeadlessProjectCreationParticipant)e.
                        createExecutableExtension("class"); //$NON-NLS-1$
                
                participants.add(app);
            }
        }
        catch (CoreException ce)
        {
            log(ce);
        }
        
        return participants;
    }
    
    private synchronized void loadHeadlessProjectCreationParticipants()
    {
        if(this.headlessProjectCreationParticipants != null) return;
        
        this.headlessProjectCreationParticipants = new LinkedHashSet<IConfigurationElement>();
        
        IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(CommonProjectCorePlugin.PLUGIN_ID + ".headlessProjectCreationParticipants"); //$NON-NLS-1$
        
        for(IExtension e : ep.getExtensions())
        {
            this.headlessProjectCreationParticipants.addAll(Arrays.asList(e.getConfigurationElements()));
        }
    }
    
    /**
     * Works the same way for inspection participants: new objects per call, and creation stops at
     * the first element that fails.
     */
    public Set<AHeadlessProjectInspectionParticipant> createHeadlessProjectInspectionParticipants()
    {
        if(this.headlessProjectInspectionParticipants == null)
        {
            loadHeadlessProjectInspectionParticipants();
        }
        
        Set<AHeadlessProjectInspectionParticipant> participants = new LinkedHashSet<AHeadlessProjectInspectionParticipant>();

        try
        {
            for(IConfigurationElement e : this.headlessProjectInspectionParticipants)
            {
                AHeadlessProjectInspectionParticipant app = (AHeadlessProjectInspectionParticipant)e.
                        createExecutableExtension("class"); //$NON-NLS-1$
                
                participants.add(app);
            }
        }
        catch (CoreException ce)
        {
            log(ce);
        }
        
        return participants;
    }
    private synchronized void loadHeadlessProjectInspectionParticipants()
    {
        if(this.headlessProjectInspectionParticipants != null) return;
        
        this.headlessProjectInspectionParticipants = new LinkedHashSet<IConfigurationElement>();
        
        IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(CommonProjectCorePlugin.PLUGIN_ID + ".headlessProjectInspectionParticipants"); //$NON-NLS-1$
        
        for(IExtension e : ep.getExtensions())
        {
            this.headlessProjectInspectionParticipants.addAll(Arrays.asList(e.getConfigurationElements()));
        }
    }
    
    /**
     * Returns null when no participant is registered for the tool name.
     */
    public ILegacyProjectMigrationParticipant getLegacyProjectMigrationParticipant(String toolName)
    {
        loadLegacyProjectMigrationParticipants();
        
        return this.toolNamesToLegacyProjectMigrationParticipants.get(toolName);
    }
    
    /**
     * Keys are the toolName attribute as given; a missing attribute gives a null key, which
     * HashMap accepts.
     */
    private synchronized void loadLegacyProjectMigrationParticipants()
    {
        if(this.toolNamesToLegacyProjectMigrationParticipants != null) return;
        
        this.toolNamesToLegacyProjectMigrationParticipants = new HashMap<String,ILegacyProjectMigrationParticipant>();
        
        IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(CommonProjectCorePlugin.PLUGIN_ID + ".legacyProjectMigrationParticipants"); //$NON-NLS-1$
        
        for(IExtension e : ep.getExtensions())
        {
            for(IConfigurationElement participantElement : e.getConfigurationElements())
            {
                String toolName = participantElement.getAttribute("toolName"); //$NON-NLS-1$
                try
                {
                    this.toolNamesToLegacyProjectMigrationParticipants.put(toolName, (ILegacyProjectMigrationParticipant)participantElement.createExecutableExtension("class")); //$NON-NLS-1$
                }
                catch (CoreException cx)
                {
                    log(cx);
                }
            }
        }
    }
    
    /**
     * Goes through getProjectCoreInterfaceFactory, which loads the factory on first use; the
     * initializer getters below work the same way.
     */
    public AProjectInitializer getProjectInitializer(IManagedProject project)
    {
        return getProjectCoreInterfaceFactory().createProjectInitializer(project);
    }
    
    public AConfigurationInitializer getConfigurationInitializer(ICConfigurationDescription configurationDescription)
    {
        return getProjectCoreInterfaceFactory().createConfigurationInitializer(configurationDescription);
    }
    
    /**
     * @deprecated Use the version accepting an <code>ICConfigurationDescription</code> parameter instead
     */
    @Deprecated
    public AConfigurationInitializer getConfigurationInitializer(IConfiguration configuration)
    {
    	return getProjectCoreInterfaceFactory().createConfigurationInitializer(configuration);
    }
    
	public IToolChainPropertyProvider getToolChainPropertyProvider(IToolChain toolChain)
	{
		return getProjectCoreInterfaceFactory().createToolChainPropertyProvider(toolChain);
	}
	
	/**
	 * Uses the first extension that has at least one element, and only that extension's first
	 * element; once a factory is created, later contributions are not looked at. The try covers
	 * the loop, so a creation failure is logged and leaves the field null, and the next call
	 * searches again.
	 */
	public synchronized IProjectCoreInterfaceFactory getProjectCoreInterfaceFactory()
	{
		if(this.projectCoreInterfaceFactory == null)
		{
	        IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(PLUGIN_ID + ".projectCoreInterfaceFactory"); //$NON-NLS-1$
	        
	        try
	        {
	            for(IExtension e : ep.getExtensions())
	            {
	                IConfigurationElement[] configurationElements = e.getConfigurationElements();
	                if(configurationElements.length != 0)
	                {
	                    IConfigurationElement factoryElement = configurationElements[0];
	                    this.projectCoreInterfaceFactory = (IProjectCoreInterfaceFactory)factoryElement.
	                            createExecutableExtension("class"); //$NON-NLS-1$
	                }
	                
	                // Stops at the first extension that produced a factory; an extension with no
	                // elements is passed over.
	                if(this.projectCoreInterfaceFactory != null) break;
	            }
	        }
	        catch (CoreException ce)
	        {
	            log(ce);
	        }
		}
		
		return this.projectCoreInterfaceFactory;
	}
	
    /**
     * Returns the shared cached set of factories in contribution order.
     */
    public Set<IProjectCoreDelegateFactory> getDelegateFactories()
    {
        loadDelegateFactories();
        return this.delegateFactories;
    }
    
    /**
     * Creates every factory contribution once; a failure is logged and that contribution is left
     * out.
     */
    private synchronized void loadDelegateFactories()
    {
        if(this.delegateFactories != null) return;
        
        this.delegateFactories = new LinkedHashSet<IProjectCoreDelegateFactory>();
        
        IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(CommonProjectCorePlugin.PLUGIN_ID + ".projectCoreDelegateFactories"); //$NON-NLS-1$
        
        for(IExtension e : ep.getExtensions())
        {
            for(IConfigurationElement factoryElement : e.getConfigurationElements())
            {
                try
                {
                    IProjectCoreDelegateFactory factory = (IProjectCoreDelegateFactory)factoryElement.
                            createExecutableExtension("class"); //$NON-NLS-1$
                    
                    this.delegateFactories.add(factory);
                }
                catch (CoreException cx)
                {
                    log(cx);
                }
            }
        }
    }
    
    /**
     * Returns the shared cached set of build delegates, loading it on first use.
     */
    public Set<IBuildDelegate> getBuildDelegates()
    {
        loadBuildDelegates();
        return this.buildDelegates;
    }
    
    private synchronized void loadBuildDelegates()
    {
        if(this.buildDelegates != null) return;
        
        this.buildDelegates = new LinkedHashSet<IBuildDelegate>();
        
        IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(CommonProjectCorePlugin.PLUGIN_ID + ".buildDelegates"); //$NON-NLS-1$
        
        for(IExtension e : ep.getExtensions())
        {
            for(IConfigurationElement delegateElement : e.getConfigurationElements())
            {
                try
                {
                    IBuildDelegate delegate = (IBuildDelegate)delegateElement.
                            createExecutableExtension("class"); //$NON-NLS-1$
                    
                    this.buildDelegates.add(delegate);
                }
                catch (CoreException ce)
                {
                    log(ce);
                }
            }
        }
    }
    
    /**
     * Returns the tag for an option command of a tool, or null when the tool has no index or the
     * command is unknown. For a tool indexed as not case sensitive, a call with -O2 looks up -o2,
     * the form the loader stored.
     */
    public String getOptionTag(String toolId, String optionCommand)
    {
    	Map<String,String> commandMap = getOptionCommandMap(toolId);
    	if(commandMap == null) return null;
        
        // the commands of a tool that is not case-sensitive are keyed in lower case
        if(!Boolean.valueOf(commandMap.get("isCaseSensitive"))) optionCommand = optionCommand.toLowerCase(Locale.ENGLISH); //$NON-NLS-1$
        return commandMap.get(optionCommand);
    }
    
    /**
     * Loads the whole index on first use and returns the tool's map itself, including its
     * isCaseSensitive entry; returns null for an unknown tool ID.
     */
    public Map<String, String> getOptionCommandMap(String toolId)
    {
        if(this.toolOptionCommandIndex == null)
        {
            loadToolOptionCommandMap();
        }
        
        return this.toolOptionCommandIndex.get(toolId);
    }
    
    /**
     * Creates the index and then passes each extension to the public per-extension loader. The
     * field is set first, so that loader's own null check does not call back into this method.
     */
    private synchronized void loadToolOptionCommandMap()
    {
        if(this.toolOptionCommandIndex != null) return;
        
        this.toolOptionCommandIndex = new LinkedHashMap<String,Map<String,String>>();

        IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(CommonProjectCorePlugin.EXTP__TOOL_OPTION_COMMAND_INDEX);
        
        for (IExtension ext : ep.getExtensions())
        {
        	loadToolOptionCommandMap(ext);
        }
    }
    
    /**
     * Loads the tool-command-option index maps
     * from the specified extension.
     * 
     * @param ext
     *      The extension to scan for commands.
     */
    public void loadToolOptionCommandMap(IExtension ext)
    {
        // When called from outside before the index exists, the full load runs first. If ext is
        // among the registered extensions, its entries are then written a second time with the
        // same values.
        if(this.toolOptionCommandIndex == null) loadToolOptionCommandMap();
                
		for (IConfigurationElement toolElement : ext.getConfigurationElements())
		{
		    /* Parse the tool ID */
		    String toolId = toolElement.getAttribute("id"); //$NON-NLS-1$

		    /* Parse the tool 'case sensitive' attribute */
		    Boolean isCaseSensitive = Boolean.valueOf(toolElement
		            .getAttribute("isCaseSensitive")); //$NON-NLS-1$

		    // Several extensions may contribute to the same tool ID, and they share one command
		    // map.
		    Map<String, String> commandMap = this.toolOptionCommandIndex
		            .get(toolId);

		    // The case-sensitivity flag is recorded only when the map is first created, so the
		    // first contribution for a tool decides what getOptionTag uses. Each contribution
		    // still lowercases its own commands according to its own attribute.
		    if (commandMap == null)
		    {
		        this.toolOptionCommandIndex.put(toolId, commandMap = new LinkedHashMap<String, String>());
		        commandMap.put("isCaseSensitive", isCaseSensitive.toString()); //$NON-NLS-1$
		    }

		    /* Parse the tool options */
		    for (IConfigurationElement optionElement : toolElement.getChildren())
		    {
		        /* Parse the tool option command */
		        String command = optionElement.getAttribute("command"); //$NON-NLS-1$

		        /* Parse the tool option tag */
		        String tag = optionElement.getAttribute("tag"); //$NON-NLS-1$

		        /*
		         * If the tool is *NOT* case-sensitive, then key on
		         * the lower-case representation of each command
		         * option.
		         */
		        if (!isCaseSensitive)
		        {
		            // Locale.ENGLISH makes the lowercasing independent of the default locale, so
		            // this produces the same key as the lookup in getOptionTag.
		            command = command.toLowerCase(Locale.ENGLISH);

		        }

		        // A later option with the same command replaces the earlier tag.
		        commandMap.put(command, tag);
		    }
		}
    }
    
    /**
     * Returns null for an unknown group ID.
     */
    public ProjectTemplateGroup getProjectTemplateGroup(String id)
    {
        return getProjectTemplateGroup(id, false);
    }
    
    /**
     * With createIfNeeded set, an unknown ID gets a new group whose name is its ID. The group is
     * added to the cached map, so later lookups and findProjectTemplateGroupsWithProperty see it.
     */
    public ProjectTemplateGroup getProjectTemplateGroup(String id, boolean createIfNeeded)
    {
        if(this.templateGroupIDsToTemplateGroups == null)
        {
            loadProjectTemplateGroups();
        }
        
        ProjectTemplateGroup group = this.templateGroupIDsToTemplateGroups.get(id);
        if(group == null && createIfNeeded)
        {
            this.templateGroupIDsToTemplateGroups.put(id, group = new ProjectTemplateGroup(id, id));
        }
        
        return group;
    }
    
    /**
     * A null value selects the groups that have the property set to anything; a non-null value
     * selects the groups whose property equals it. Returns a new set, which is empty when nothing
     * matches.
     */
    public Set<ProjectTemplateGroup> findProjectTemplateGroupsWithProperty(String name, String value)
    {
        if(this.templateGroupIDsToTemplateGroups == null)
        {
            loadProjectTemplateGroups();
        }
        
        Set<ProjectTemplateGroup> groups = new HashSet<ProjectTemplateGroup>();
        
        for(ProjectTemplateGroup group : this.templateGroupIDsToTemplateGroups.values())
        {
            if(value == null && group.getProperty(name) != null)
            {
                groups.add(group);
            }
            else if(value != null && value.equals(group.getProperty(name)))
            {
                groups.add(group);
            }
        }
        
        return groups;
    }
    
    /**
     * Reads only the templateGroup elements of the projectTemplates extension point;
     * loadProjectTemplates reads the template elements of the same point separately.
     */
    private synchronized void loadProjectTemplateGroups()
    {
        if(this.templateGroupIDsToTemplateGroups != null) return;
        
        this.templateGroupIDsToTemplateGroups = new HashMap<String,ProjectTemplateGroup>();
        
        IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(CommonProjectCorePlugin.PLUGIN_ID + ".projectTemplates"); //$NON-NLS-1$
        for(IExtension e : ep.getExtensions())
        {
            for(IConfigurationElement element : e.getConfigurationElements())
            {
                if(element.getName().equals("templateGroup")) //$NON-NLS-1$
                {
                    IConfigurationElement eTemplateGroup = element;
                    String id = eTemplateGroup.getAttribute("id"); //$NON-NLS-1$
                    String name = eTemplateGroup.getAttribute("name"); //$NON-NLS-1$
                    // Elements without an id are ignored, and for a repeated id the first group
                    // read is kept.
                    if(id != null && !this.templateGroupIDsToTemplateGroups.containsKey(id))
                    {
                    	ProjectTemplateGroup templateGroup = new ProjectTemplateGroup(id, name);
                        templateGroup.setDescription(eTemplateGroup.getAttribute("description")); //$NON-NLS-1$
                        
                        /* Load the properties */
                        for(IConfigurationElement eProperty : eTemplateGroup.getChildren("property")) { //$NON-NLS-1$
                            String propertyName = eProperty.getAttribute("name"); //$NON-NLS-1$
                            String propertyValue = eProperty.getAttribute("value"); //$NON-NLS-1$
                            templateGroup.setProperty(propertyName, propertyValue);
                        }
                        
                        /* Load the group relationships */
                        for(IConfigurationElement eGroup : eTemplateGroup.getChildren("group")) { //$NON-NLS-1$
                        	// Records the IDs of the groups this group belongs to; they are not
                        	// checked here against the loaded groups.
                        	templateGroup.addToGroup(eGroup.getAttribute("id")); //$NON-NLS-1$
                        }
                        
                        this.templateGroupIDsToTemplateGroups.put(id, templateGroup);
                    }
                }
            }
        }
    }
    
    /**
     * Builds a new collection on each call from three sources: the unfiltered templates, the
     * templates each unfiltered provider returns for this context (a null result adds nothing),
     * and the templates of every applicability zone whose matches accepts the context. The HashSet
     * merges repeats before ProjectTemplateCollection receives the context and both exclusion
     * flags.
     */
    public ProjectTemplateCollection getProjectTemplates(ProjectAttributes context, boolean excludeFragmentTemplates, boolean excludeWholeTemplates)
    {
        loadProjectTemplates();

        Set<ProjectTemplate> allTemplates = new HashSet<ProjectTemplate>();
        
        // The unfiltered templates match all contexts
        allTemplates.addAll(this.unfilteredTemplates);
        
        // Add any dynamic templates that match all contexts 
        // generated by template providers
        for(IProjectTemplateProvider templateProvider : this.unfilteredTemplateProviders)
        {
        	Set<ProjectTemplate> dynamicTemplates = templateProvider.getTemplates(context);
        	if(dynamicTemplates != null)
        	{
        		allTemplates.addAll(dynamicTemplates);
        	}
        }

        for(ProjectTemplateApplicability applicability : this.templates)
        {
            if(applicability.matches(context))
            {
            	// Ask the matching applicability zone for its templates
            	allTemplates.addAll(applicability.getTemplates(context));
            }
        }
        
        return new ProjectTemplateCollection(allTemplates, context, excludeFragmentTemplates, excludeWholeTemplates);
    }
    
    /**
     * Runs once, guarded by loaded_projectTemplates under the lock of the templates set; the flag
     * is set before parsing begins. Top-level template and templateProvider elements go into the
     * unfiltered sets, and each templateSet builds its own applicability zones.
     */
    private void loadProjectTemplates()
    {
       synchronized(this.templates)
       {
            if(loaded_projectTemplates){ return;}
    
            loaded_projectTemplates = true;

            IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(CommonProjectCorePlugin.PLUGIN_ID + ".projectTemplates"); //$NON-NLS-1$
            for(IExtension e : ep.getExtensions())
            {
                for(IConfigurationElement element : e.getConfigurationElements())
                {
                    if(element.getName().equals("template")) //$NON-NLS-1$
                    {
                        ProjectTemplate template = createProjectTemplate(element);
                        // A missing or repeated id, or a failed build, gives null, and nothing is
                        // added.
                        if(template != null)
                            this.unfilteredTemplates.add(template);
                    }
                    else if(element.getName().equals("templateProvider")) //$NON-NLS-1$
                    {
                        IProjectTemplateProvider provider = createProjectTemplateProvider(element);
                        if(provider != null)
                            this.unfilteredTemplateProviders.add(provider);
                    }
                    else if(element.getName().equals("templateSet")) //$NON-NLS-1$
                    {
                        // The children of a set are collected before any zone is filled, so the
                        // order of applicability, provider and template children does not matter.
                        Set<ProjectTemplateApplicability> applicabilitySet = new HashSet<ProjectTemplateApplicability>();
                        Set<ProjectTemplate> templateSet = new HashSet<ProjectTemplate>();
                        Set<IProjectTemplateProvider> templateProviderSet = new HashSet<IProjectTemplateProvider>();
                        
                        for(IConfigurationElement child : element.getChildren())
                        {
                            if(child.getName().equals("applicability")) //$NON-NLS-1$
                            {
                                applicabilitySet.add(createProjectTemplateApplicability(child));
                            }
                            else if(child.getName().equals("templateProvider")) //$NON-NLS-1$
                            {
                                IProjectTemplateProvider provider = createProjectTemplateProvider(child);
                                if(provider != null)
                                    templateProviderSet.add(provider);
                            }
                            else if(child.getName().equals("template")) //$NON-NLS-1$
                            {
                                ProjectTemplate template = createProjectTemplate(child);
                                if(template != null)
                                    templateSet.add(template);
                            }
                        }
                        
                        /*
                         * Each template set declares one or more applicability
                         * criterions and provides a list of templates that will be 
                         * activated should this criterion become true for a given
                         * context.
                         */
                        for(ProjectTemplateApplicability applicability : applicabilitySet)
                        {
                            // Every applicability of the set receives the same template and
                            // provider sets, and each becomes its own zone in templates.
                            applicability.addTemplates(templateSet);
                            applicability.addTemplateProviders(templateProviderSet);
                            this.templates.add(applicability);
                        }
                    }
                }
            }
       }
    }
    
    /**
     * Turns one template element into a ProjectTemplate and registers it by ID. A missing or
     * already registered id returns null without logging. Any exception while building is logged
     * and also gives null, and since registration is the last step, a failed template stays out of
     * the registry.
     */
    private ProjectTemplate createProjectTemplate(IConfigurationElement eTemplate)
    {
        String id = eTemplate.getAttribute("id"); //$NON-NLS-1$
        // When both name and title are present, name is used.
        String name = eTemplate.getAttribute("name"); //$NON-NLS-1$   
        // Fall back to the "title" attribute
        if(name == null) name = eTemplate.getAttribute("title"); //$NON-NLS-1$
        
        if(id != null && !this.templateIDsToTemplates.containsKey(id))
        {
            ProjectTemplate template = null;
            
            try
            {
                // Create a project template
            	template = new ProjectTemplate(id, name);
                
                // Determine the physical root of the plugin supplying the template
                IPath bundleRoot = getBundleRoot(eTemplate);
                
                template.setDescription(eTemplate.getAttribute("description")); //$NON-NLS-1$
                // Boolean attributes go through asBoolean, so a missing value means false.
                template.setIsFragment(asBoolean(eTemplate.getAttribute("isFragment"))); //$NON-NLS-1$
                template.setOutputType(OutputType.fromString(eTemplate.getAttribute("outputType"))); //$NON-NLS-1$
                // The comma-separated list of configuration names becomes an ordered set, or null
                // when the attribute is absent.
                template.setConfigurationNames(asSet(eTemplate.getAttribute("configurations"))); //$NON-NLS-1$
                template.setProducts(eTemplate.getAttribute("products")); //$NON-NLS-1$

                template.setCompilerBuildOptions(eTemplate.getAttribute("compilerBuildOptions")); //$NON-NLS-1$
                template.setCompilerBuildOptions_c(eTemplate.getAttribute("compilerBuildOptions_c")); //$NON-NLS-1$
                template.setCompilerBuildOptions_cpp(eTemplate.getAttribute("compilerBuildOptions_cpp")); //$NON-NLS-1$
                template.setCompilerBuildOptions_asm(eTemplate.getAttribute("compilerBuildOptions_asm")); //$NON-NLS-1$
                template.setLinkerBuildOptions(eTemplate.getAttribute("linkerBuildOptions")); //$NON-NLS-1$
                template.setArchiverBuildOptions(eTemplate.getAttribute("archiverBuildOptions")); //$NON-NLS-1$
                template.setSysConfigBuildOptions(eTemplate.getAttribute("sysConfigBuildOptions")); //$NON-NLS-1$
                template.setHexBuildOptions(eTemplate.getAttribute("hexBuildOptions")); //$NON-NLS-1$
                template.setEnableHexTool(asBoolean(eTemplate.getAttribute("enableHexTool"))); //$NON-NLS-1$
                template.setEnableSysConfigTool(asBoolean(eTemplate.getAttribute("enableSysConfigTool"))); //$NON-NLS-1$
                template.setPreBuildStep(eTemplate.getAttribute("preBuildStep")); //$NON-NLS-1$
                template.setPostBuildStep(eTemplate.getAttribute("postBuildStep")); //$NON-NLS-1$
                
                // The initializer class is created only when the attribute is present; if creating
                // it fails, the whole template is dropped through the catch below.
                if(eTemplate.getAttribute("initializer") != null) //$NON-NLS-1$
                {
                    template.setInitializer((IProjectInitializer)eTemplate.createExecutableExtension("initializer")); //$NON-NLS-1$
                }
                
                // Support the linkerCommandFile attribute
                URI fileLocation = CTIProjectCoreUtils.asURI(eTemplate.getAttribute("linkerCommandFile")); //$NON-NLS-1$
                // The linker command file uses Action COPY and the runtime support library below
                // uses LINK; for both, the two boolean flags are false and the bundle root is
                // passed along.
                if(fileLocation != null)
                {
                    template.setLinkerCommandFile(new IProjectTemplate.FileData(
                    		fileLocation, null, IProjectTemplate.FileData.Action.COPY, false, false, bundleRoot));
                }
                // Support the runtimeSupportLibrary attribute
                fileLocation = CTIProjectCoreUtils.asURI(eTemplate.getAttribute("runtimeSupportLibrary")); //$NON-NLS-1$
                if(fileLocation != null)
                {
                    template.setRuntimeSupportLibrary(new IProjectTemplate.FileData(
                    		fileLocation, null, IProjectTemplate.FileData.Action.LINK, false, false, bundleRoot));
                }

                // Parse the configurations
                for(IConfigurationElement eConfiguration : eTemplate.getChildren("configuration")) //$NON-NLS-1$
                {
                    String configurationName = eConfiguration.getAttribute("name"); //$NON-NLS-1$
                    // Attributes missing on the configuration element stay null here, and its
                    // boolean flags become false.
                    IProjectTemplate.ConfigurationData cd = new IProjectTemplate.ConfigurationData(configurationName);
                    
                    // Each configuration takes its build settings from its own element
                    cd.compilerBuildOptions = eConfiguration.getAttribute("compilerBuildOptions"); //$NON-NLS-1$
                    cd.compilerBuildOptions_c = eConfiguration.getAttribute("compilerBuildOptions_c"); //$NON-NLS-1$
                    cd.compilerBuildOptions_cpp = eConfiguration.getAttribute("compilerBuildOptions_cpp"); //$NON-NLS-1$
                    cd.compilerBuildOptions_asm = eConfiguration.getAttribute("compilerBuildOptions_asm"); //$NON-NLS-1$
                    cd.linkerBuildOptions = eConfiguration.getAttribute("linkerBuildOptions"); //$NON-NLS-1$
                    cd.archiverBuildOptions = eConfiguration.getAttribute("archiverBuildOptions"); //$NON-NLS-1$
                    cd.sysConfigBuildOptions = eConfiguration.getAttribute("sysConfigBuildOptions"); //$NON-NLS-1$
                    cd.hexBuildOptions = eConfiguration.getAttribute("hexBuildOptions"); //$NON-NLS-1$
                    cd.enableHexTool = asBoolean(eConfiguration.getAttribute("enableHexTool")); //$NON-NLS-1$
                    cd.enableSysConfigTool = asBoolean(eConfiguration.getAttribute("enableSysConfigTool")); //$NON-NLS-1$
                    cd.preBuildStep = eConfiguration.getAttribute("preBuildStep"); //$NON-NLS-1$
                    cd.postBuildStep = eConfiguration.getAttribute("postBuildStep"); //$NON-NLS-1$
                    template.addConfiguration(cd);
                }
                
                // Parse the files
                for(IConfigurationElement eFile : eTemplate.getChildren("file")) //$NON-NLS-1$
                {
                    // Each file carries its location, target directory, action, flags, bundle root
                    // and the configurations it applies to; a null set means the attribute was
                    // absent.
                    fileLocation = CTIProjectCoreUtils.asURI(eFile.getAttribute("path")); //$NON-NLS-1$
                    IPath targetDirectory = CTIProjectCoreUtils.asPath(eFile.getAttribute("targetDirectory")); //$NON-NLS-1$
                    IProjectTemplate.FileData.Action action = IProjectTemplate.FileData.Action.fromString(eFile.getAttribute("action")); //$NON-NLS-1$
                    boolean excludeFromBuild = asBoolean(eFile.getAttribute("excludeFromBuild")); //$NON-NLS-1$
                    boolean openOnCreation = asBoolean(eFile.getAttribute("openOnCreation")); //$NON-NLS-1$
                    Set<String> applicableConfigurations = asSet(eFile.getAttribute("applicableConfigurations")); //$NON-NLS-1$
                    IProjectTemplate.FileData fd = new IProjectTemplate.FileData(
                    		fileLocation, targetDirectory, action, excludeFromBuild, openOnCreation, bundleRoot, applicableConfigurations);
                    for(IConfigurationElement eProperty : eFile.getChildren("property")) { //$NON-NLS-1$
                        String propertyName = eProperty.getAttribute("name"); //$NON-NLS-1$
                        String propertyValue = eProperty.getAttribute("value"); //$NON-NLS-1$
                        // Properties are attached to the FileData before it is added to the
                        // template.
                        fd.setProperty(propertyName, propertyValue);
                    }
                    template.addFile(fd);
                }
                
                // Parse the path variables
                for(IConfigurationElement eVariable : eTemplate.getChildren("pathVariable")) //$NON-NLS-1$
                {
                    String variableName = eVariable.getAttribute("name"); //$NON-NLS-1$
                    String variablePath = eVariable.getAttribute("path"); //$NON-NLS-1$
                    String variableScope = eVariable.getAttribute("scope"); //$NON-NLS-1$
                    // Path variables keep the bundle root together with their name, path and
                    // scope; build variables below do the same with their value and type.
                    template.definePathVariable(new IProjectTemplate.PathVariableData(
                    		variableName, variablePath, variableScope, bundleRoot));
                }
                
                // Parse the build variables
                for(IConfigurationElement eVariable : eTemplate.getChildren("buildVariable")) //$NON-NLS-1$
                {
                    String variableName = eVariable.getAttribute("name"); //$NON-NLS-1$
                    String variableValue = eVariable.getAttribute("value"); //$NON-NLS-1$
                    String variableType = eVariable.getAttribute("type"); //$NON-NLS-1$
                    String variableScope = eVariable.getAttribute("scope"); //$NON-NLS-1$
                    template.defineBuildVariable(new IProjectTemplate.BuildVariableData(
                    		variableName, variableValue, variableType, variableScope, bundleRoot));
                }
                
                /* Load the properties */
                for(IConfigurationElement eProperty : eTemplate.getChildren("property")) { //$NON-NLS-1$
                    String propertyName = eProperty.getAttribute("name"); //$NON-NLS-1$
                    String propertyValue = eProperty.getAttribute("value"); //$NON-NLS-1$
                    template.setProperty(propertyName, propertyValue);
                }
                
                /* Load the group relationships */
                for(IConfigurationElement eGroup : eTemplate.getChildren("group")) { //$NON-NLS-1$
                	template.addToGroup(eGroup.getAttribute("id")); //$NON-NLS-1$
                }

                // Runs only after every part has parsed, which keeps failed templates out of the
                // registry.
                this.templateIDsToTemplates.put(id, template);
                   
            }
            catch(Exception x)
            {
                // The failure is logged and null is returned, so one bad template does not stop
                // the others from loading.
                log (x);
                template = null;
            }
            
            return template;
        }
        
        return null;
    }
    
    /**
     * Returns null after logging when the provider class cannot be created; every caller skips
     * nulls.
     */
    private static IProjectTemplateProvider createProjectTemplateProvider(IConfigurationElement providerElement)
    {
        try
        {
        	return (IProjectTemplateProvider)providerElement.createExecutableExtension("class"); //$NON-NLS-1$
        }
        catch (CoreException cx)
        {
            log(cx);
        }
        return null;
    }
    
    /**
     * Gathers the when and except tests of one applicability element, each test being a set of
     * Applicability contexts; children with any other name are ignored.
     */
    private static ProjectTemplateApplicability createProjectTemplateApplicability(IConfigurationElement applicabilityElement)
    {
        ProjectTemplateApplicability applicability = new ProjectTemplateApplicability();

        for(IConfigurationElement child : applicabilityElement.getChildren())
        {
        	if(child.getName().equals("when")) //$NON-NLS-1$
            {
        		applicability.addWhen(createProjectTemplateApplicabilityTest(child));
            }
        	else if(child.getName().equals("except")) //$NON-NLS-1$
        	{
        		applicability.addExcept(createProjectTemplateApplicabilityTest (child));
        	}
        }

        return applicability;
    }
    
    /**
     * Builds one Applicability per context child from its device family, device variant, device ID
     * (wildcards turned into a regex), endianness, tool chain and output format. The try covers
     * the loop, so an IllegalArgumentException from any parse is logged and ends parsing, and only
     * the contexts built before it are returned.
     */
    private static Set<Applicability> createProjectTemplateApplicabilityTest(IConfigurationElement testElement)
    {
    	Set<Applicability> test = new HashSet<Applicability>();
    	
        try
        {
        	// Each when or except 'test' may contain multiple 'context' elements
        	for(IConfigurationElement child : testElement.getChildren())
			{
	        	if(child.getName().equals("context")) //$NON-NLS-1$
		        {
	        		// A deviceId such as MSP430* becomes MSP430.*; a missing deviceId stays null.
	        		Applicability context = new Applicability(
	                    ICommonTypes.DeviceFamily.fromString(child.getAttribute("deviceFamily")), //$NON-NLS-1$
	                    ICommonTypes.DeviceVariant.fromString(child.getAttribute("deviceVariant")), //$NON-NLS-1$
	                    convertIntoRegex(child.getAttribute("deviceId")), //$NON-NLS-1$
	                    ICommonTypes.Endianness.fromString(child.getAttribute("endianness")), //$NON-NLS-1$
	                    ICommonTypes.ToolChain.fromString(child.getAttribute("toolChain")), //$NON-NLS-1$
	                    ICommonTypes.OutputFormat.fromString(child.getAttribute("outputFormat")) //$NON-NLS-1$
	                );
	        		
	        		test.add(context);
	        	}
			}
        }
        catch(IllegalArgumentException iax)
        {
            log(null, iax);
        }

        return test;
    }
    
    /* Returns an absolute path to the bundle corresponding to the supplied element */
    private static IPath getBundleRoot(IConfigurationElement e) throws IOException
    {
    	Bundle b = ContributorFactoryOSGi.resolve(e.getContributor()); // the contributing bundle (a fragment, not its host)
        // FileLocator.resolve turns the bundle's root entry into a concrete URL. For a bundle
        // packed as a jar, the connection is a JarURLConnection, and the URL of the jar file
        // itself is used instead.
        URL bUrl = FileLocator.resolve(b.getEntry("/")); //$NON-NLS-1$
        URLConnection bUrlConnection = bUrl.openConnection();
        if(bUrlConnection instanceof JarURLConnection)
        {
        	bUrl = ((JarURLConnection)bUrlConnection).getJarFileURL();
        }

        // For a bundle unpacked as a folder, the result is that folder; for a jar bundle, it is
        // the path of the jar file.
        return Path.fromOSString(bUrl.getFile());
    }
    
    /* Converts a '*' wildcard pattern into regex-friendly form */
    private static String convertIntoRegex(String s)
    {
    	if (s == null) return null;
    	
    	// Converts only when some '*' is not preceded by '.'. In that case every '.' is escaped
    	// and every '*' becomes .*, so *.exe becomes .*\.exe. A string whose stars all follow a
    	// dot, such as com.ti.*, is returned unchanged and used as a regex as it is, and so is a
    	// string without '*'.
    	if(s.matches(".*(?<!\\.)\\*.*")) //$NON-NLS-1$
        {
            s = s.replaceAll("\\.", "\\\\."); // Replace all . with \\. //$NON-NLS-1$ //$NON-NLS-2$
            s = s.replaceAll("\\*", ".*"); // Replace all * with .* //$NON-NLS-1$ //$NON-NLS-2$
        }

        return s;
    }
    
    private static boolean asBoolean(String s)
    {
    	// Only a case-insensitive "true" gives true; null and any other text give false.
    	return Boolean.parseBoolean(s);
    }
    
    private static Set<String> asSet(String s)
    {
    	// Returning null lets callers tell an absent attribute from an empty one; an empty string
    	// gives an empty set.
    	if(s == null) return null;
    	
        Set<String> set = new LinkedHashSet<String>();

        // Splitting " Debug, Release,," gives {Debug, Release} in that order, because tokens are
        // trimmed and empty ones are skipped.
        for(String token : s.split(",")) //$NON-NLS-1$
        {
            token = token.trim();

            if (token.length() == 0) continue;

            set.add(token);
        }

        return set;
    }
    
    /**
     * These static helpers forward to the BaseTIPlugin methods of the shared instance, so they
     * need the instance that singletonInit sets.
     */
    public static IStatus createStatus(int severity, int code, String msg, Throwable t)
    {
        return getDefault().doCreateStatus(severity, code, msg, t);
    }
    
    public static void log(IStatus status)
    {
        getDefault().doLog(status);
    }
    
    public static void log(Throwable t)
    {
        getDefault().doLog(t);
    }

    public static void log(String message, Throwable t)
    {
        getDefault().doLog(message, t);
    }
}
