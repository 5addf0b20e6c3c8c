/*
 * Tracks the lifecycle of CDT projects in the workspace and relays each change as a callback to
 * IProjectStateListener instances: loading, creation, import, moves, unloading,
 * active-configuration switches, configuration edits, builds, and file or folder additions and
 * removals. Two inner listeners feed it: a CDT project-description listener and a workspace
 * resource-change listener, which initialize() registers on the single INSTANCE. They share
 * several collections: loadedProjects (guarded by its own monitor and waited on by
 * ensureIsLoaded), projectCreationQueue, projectsAboutToBeUnloaded, projectsFailedImport and
 * projectMetadataTimestamps. Before most load and build notifications the core settings are
 * resynchronized from .cproject through updateProjectCoreModel. notifyListeners combines
 * plugin-contributed listeners with locally added ones and logs listener failures instead of
 * propagating them.
 */
package com.ti.common.project.core.internal.events;

import com.ti.common.core.internal.CommonCorePlugin;
import com.ti.common.project.core.internal.CommonProjectCoreMessages;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.CommonProjectCoreTracing;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.internal.core.BuildSettingsUtil;
import org.eclipse.core.internal.events.NotificationManager;
import org.eclipse.core.internal.events.ResourceChangeListenerList;
import org.eclipse.core.internal.resources.Project;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IBuildConfiguration;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Restriction warnings are suppressed because the class reaches into internal Eclipse and CDT
 * types: Project, Workspace, NotificationManager, ResourceChangeListenerList,
 * CProjectDescriptionManager and BuildSettingsUtil.
 */
@SuppressWarnings("restriction")
public class ProjectStateMonitor {
    
    
    /* ---------------------------------------------------------------------- */
    /*                                                                        */
    /* Nested Types                                                           */
    /*                                                                        */
    /* ---------------------------------------------------------------------- */
    
    private interface IListenerVisitor {
        /**
         * notifyListeners applies one visitor to each listener in turn. A CoreException thrown for
         * one listener is caught there, so the remaining listeners are still visited.
         */
        public void visit(IProjectStateListener l) throws CoreException;
    }
    
    
    /**
     * Receives the CDT description events chosen by the mask in initialize (LOADED,
     * ABOUT_TO_APPLY, APPLIED). It keeps the build configurations in .project in step with the
     * .cproject description. It reports project loads, active-configuration switches and
     * configuration modifications, but not while a project is still being created.
     */
    private class ProjectDescriptionListener implements ICProjectDescriptionListener {

        @Override
        public void handleEvent(final CProjectDescriptionEvent event) {
            
            // The event's project is used both for the handling check below and as the key into
            // the shared collections.
            final IProject project = event.getProject();
            // Projects that the IDE services do not handle are ignored for every event type.
            if (!CommonCorePlugin.getDefault().getIDEServices().handlesProject(project))
                return;
            
            /* first thing we do is make sure we're not dealing with a project that has already
             * been detected with import failures. In these cases, we don't care. 
             */
            if (!projectsFailedImport.containsKey(project)) {
                
                // LOADED: the description was just read from disk. This branch closes the project,
                // or syncs .project, marks the project loaded and schedules onProjectLoaded.
                if (event.getEventType() == CProjectDescriptionEvent.LOADED) {
                    
                    // Captured as final so the deferred runnable below reports exactly the
                    // description that was loaded.
                    final ICProjectDescription newProjectDesc = event.getNewCProjectDescription();
                    
                    // a managed project without a project type is closed
                    IManagedProject managedProject = CTIProjectCoreUtils.getManagedProject(project);
                    // The close failure is swallowed. Either way, the method returns without
                    // marking the project loaded or notifying anyone.
                    if (managedProject != null && managedProject.getProjectType() == null) {
                        try { project.close(null); } catch (CoreException x) { }
                        return;
                    }
                    
                    /* populate the project's build configurations in .project from the
                     * configurations of the loaded .cproject description
                     */
                    final List<String> configNames = new LinkedList<String>();
                    // Names are collected in the order that getConfigurations returns them, and
                    // that order becomes the order of the .project build configurations.
                    for (ICConfigurationDescription cConfigurationDescription : newProjectDesc.getConfigurations()) {
                        configNames.add(cConfigurationDescription.getName());
                    }
                    // The cast to the internal Project class gives access to its description
                    // object. The names are written into that object directly rather than through
                    // IProject.setDescription.
                    IProjectDescription projectDescription = ((Project)project).internalGetDescription(); 
                    projectDescription.setBuildConfigs(configNames.toArray(new String[configNames.size()]));
                    // For example, configurations Debug and Release with Release active give build
                    // configs [Debug, Release] and active build config Release.
                    projectDescription.setActiveBuildConfig(newProjectDesc.getActiveConfiguration().getName());
                    
                    
                    // keep track of loaded projects
                    synchronized (loadedProjects) {
                        // The project is marked loaded synchronously, before any listener runs, so
                        // isLoaded and updateProjectCoreModel see it at once.
                        loadedProjects.add(project);
                        // notifyAll wakes every thread blocked in ensureIsLoaded; each one
                        // rechecks for its own project.
                        loadedProjects.notifyAll();
                    }
                    
                    /* we have to ask eclipse to run this after things have settled down. cdt can
                     * actually call us back while still loading the project.
                     */
                    CommonCorePlugin.getDefault().getIDEServices().runWhenReady(new Runnable() {
                        @Override
                        public void run() {
                            // The runnable runs later, so by then the project may have been
                            // deleted or closed; in that case no notification is sent.
                            if (!project.exists() || !project.isAccessible()) {
                                return;
                            }
                            
                            notifyListeners(new IListenerVisitor() {
                                @Override
                                public void visit(IProjectStateListener l) throws CoreException {
                                    // Listeners receive the description captured at the event, not
                                    // one read again at run time.
                                    l.onProjectLoaded(newProjectDesc);
                                }
                            });
                        }
                    });
                    
                } else if (event.getEventType() == CProjectDescriptionEvent.ABOUT_TO_APPLY) {
                    
                    // ABOUT_TO_APPLY arrives before CDT applies the new description, so .project
                    // is updated ahead of the APPLIED notification.
                    final ICProjectDescription newProjectDesc = event.getNewCProjectDescription();
                    final ICConfigurationDescription newConfigurationDesc = newProjectDesc.getActiveConfiguration();
                    
                    final ICProjectDescription oldProjectDesc = event.getOldCProjectDescription();
                    final ICConfigurationDescription oldConfigurationDesc = oldProjectDesc.getActiveConfiguration();
                    
                    // Configurations are compared by id, not by name. When the same configuration
                    // stays active, .project is left untouched here.
                    if (!newConfigurationDesc.getId().equals(oldConfigurationDesc.getId())) {
                        /* active configuration is changing; sync the build configurations
                         * and the active configuration in .project
                         */
                        List<String> configNames = new LinkedList<String>();
                        for (ICConfigurationDescription cConfigurationDescription : newProjectDesc.getConfigurations()) {
                            configNames.add(cConfigurationDescription.getName());
                        }
                        IProjectDescription projectDescription = ((Project)project).internalGetDescription(); 
                        projectDescription.setBuildConfigs(configNames.toArray(new String[configNames.size()]));
                        projectDescription.setActiveBuildConfig(newConfigurationDesc.getName());
                    }
                    
                } else if (event.getEventType() == CProjectDescriptionEvent.APPLIED) {
                
                    // APPLIED: the description has been applied. Exactly one of creation
                    // earmarking, an active-configuration switch or a modification is handled, in
                    // that order of precedence.
                    final ICProjectDescription appliedProjectDesc = event.getAppliedCProjectDescription();
                    final ICConfigurationDescription appliedConfigurationDesc = appliedProjectDesc.getActiveConfiguration();
                    
                    final ICProjectDescription oldProjectDesc = event.getOldCProjectDescription();
                    final ICConfigurationDescription oldConfigurationDesc = oldProjectDesc.getActiveConfiguration();
                    
                    // During creation CDT first applies a default placeholder configuration and
                    // then switches to the real one. isProjectStillCreating detects that switch so
                    // it is not reported as a user's change of the active configuration.
                    if (isProjectStillCreating(event)) {
                        /* skip events with intermediary configurations during project creation
                         * (e.g. "org.eclipse.cdt.core.default.config.1")
                         */
                        
                        // "earmark" the project, it'll show up in an resource change event
                        projectCreationQueue.add(project);
                        // Returning here means no listener sees the placeholder-to-real
                        // configuration switch.
                        return;
                    }
                    
                    // A switch of the active configuration takes precedence.
                    // onConfigurationModified is reported only when the active id is unchanged and
                    // the applied configuration is flagged as modified; otherwise nothing is sent.
                    if (!appliedConfigurationDesc.getId().equals(oldConfigurationDesc.getId())) {
                        /* active configuration changing 
                         */
                        
                        notifyListeners(new IListenerVisitor() {
                            @Override
                            public void visit(IProjectStateListener l) throws CoreException {
                                l.onActiveConfigurationChanged(appliedProjectDesc, appliedConfigurationDesc, oldConfigurationDesc);
                            }
                        });
                        
                    } else if (appliedConfigurationDesc.isModified()) {
                        /* configuration modified and applied 
                         */
                        
                        notifyListeners(new IListenerVisitor() {
                            @Override
                            public void visit(IProjectStateListener l) throws CoreException {
                                l.onConfigurationModified(appliedProjectDesc, appliedConfigurationDesc);
                            }
                        });
                    }
                }
                
            }
        }
        
        /**
         * Returns true only when the active configuration id changed, the old id starts with the
         * default-config prefix and the new id does not. For example, old
         * "org.eclipse.cdt.core.default.config.1" and new "com.example.debug.5" give true. Two
         * default-prefixed ids give false, and a switch between two non-default ids gives false.
         */
        private boolean isProjectStillCreating(CProjectDescriptionEvent event) {
            
            // Only APPLIED events reach this method, so both the applied and the old description
            // are present here.
            ICProjectDescription appliedProjectDesc = event.getAppliedCProjectDescription();
            ICConfigurationDescription appliedConfigurationDesc = appliedProjectDesc.getActiveConfiguration();
            
            ICProjectDescription oldProjectDesc = event.getOldCProjectDescription();
            ICConfigurationDescription oldConfigurationDesc = oldProjectDesc.getActiveConfiguration();
            
            if (!appliedConfigurationDesc.getId().equals(oldConfigurationDesc.getId()) &&
                    oldConfigurationDesc.getId().startsWith("org.eclipse.cdt.core.default.config") && //$NON-NLS-1$
                    !appliedConfigurationDesc.getId().startsWith("org.eclipse.cdt.core.default.config")) //$NON-NLS-1$
            {
                return true;
            }
            
            return false;
        }
        
    }
    
    /**
     * Registered for PRE_DELETE, PRE_CLOSE, PRE_BUILD, POST_BUILD and POST_CHANGE. On POST_BUILD
     * it first walks the delta to report file and folder additions and removals. For every event
     * type it then sorts the affected projects into categories and dispatches per event type.
     */
    private class ResourceChangeListener implements IResourceChangeListener {
        
        @Override
        public void resourceChanged(final IResourceChangeEvent event) {
            
            /* we need a way to determine resources being added or removed to perform updates 
             * to the runtime configuration and sync with excluded paths
             */
            
            if (event.getType() == IResourceChangeEvent.POST_BUILD) {
                // The file-level walk runs only for POST_BUILD, so additions and removals are
                // reported after builds rather than on every workspace change.
                try {
                    event.getDelta().accept(new IResourceDeltaVisitor() {
                        public boolean visit(final IResourceDelta delta) throws CoreException {
                            final IResource resource = delta.getResource();
                            // The checks below prune the whole subtree of a project by returning
                            // false, so no resource inside that project is reported.
                            if (resource.getType() == IResource.PROJECT) {
                                
                                // An open or close delta is skipped, with its whole subtree, even
                                // if children changed as well.
                                if ((delta.getFlags() & IResourceDelta.OPEN) != 0) {
                                    // project being opened/closed; ignored
                                    return false;
                                }
                                
                                if (projectsFailedImport.containsKey(resource.getProject())) {
                                    // project failed import; ignored
                                    return false;
                                }
                                
                                if (!CommonCorePlugin.getDefault().getIDEServices().handlesProject(resource.getProject())) {
                                    /* don't care */
                                    return false;
                                }
                            }
                            
                            // Generated resources and anything that is not a file or folder (root,
                            // project) are never reported. Only ADDED and REMOVED kinds are
                            // reported; a CHANGED delta produces nothing.
                            if (!CTIProjectCoreUtils.isGeneratedResource(resource) &&
                                    (resource.getType() == IResource.FOLDER || resource.getType() == IResource.FILE)) 
                            {
                                /* added/removed files and folders (renamed really means removed and added)
                                 * for tracking external changes to a project
                                 */
                                
                                if (delta.getKind() == IResourceDelta.ADDED) {
                                    notifyListeners(new IListenerVisitor() {
                                        @Override
                                        public void visit(IProjectStateListener l) throws CoreException {
                                            // The workspace event is passed through so a listener
                                            // can inspect the full delta itself.
                                            l.onResourceAdded(resource, resource.getProject(), event);
                                        }
                                    });
                                    
                                } else if (delta.getKind() == IResourceDelta.REMOVED) {
                                    notifyListeners(new IListenerVisitor() {
                                        @Override
                                        public void visit(IProjectStateListener l) throws CoreException {
                                            // Following the IResourceDelta contract,
                                            // getMovedToPath is non-null only when the removal is
                                            // one half of a move or rename, which lets listeners
                                            // tell a rename from a deletion.
                                            l.onResourceRemoved(resource, delta.getMovedToPath(), resource.getProject(), event);
                                        }
                                    });
                                }
                            }
                            
                            // Returning true descends into the root, projects and folders; files
                            // have no children, so the walk stops there.
                            if (resource.getType() != IResource.FILE) {
                                // descend into everything but files
                                return true;
                            }
                            
                            return false;
                        }
                    });
                    
                } catch (CoreException cx) {
                    // A failure during the walk is logged, and the project-level processing below
                    // still runs for the same event.
                    CommonProjectCorePlugin.log(cx);
                }
            }
            
            /* collect all projects affected by the event. also collect any new projects
             * (e.g. imports), moved projects, unloaded projects (e.g. deletions) and
             * projects that failed import
             */
            Set<IProject> allAffectedProjects = new LinkedHashSet<IProject>();
            Set<IProject> addedProjects = new LinkedHashSet<IProject>();
            Set<IProject> movedProjects = new LinkedHashSet<IProject>();
            Set<IProject> unloadedProjects = new LinkedHashSet<IProject>();
            Set<IProject> failedProjects = new LinkedHashSet<IProject>(); 
            // Each project reached lands in at most one of failed, unloaded or affected. Added and
            // moved projects are always also in the affected set.
            collectAffectedProjects(event, allAffectedProjects, addedProjects, movedProjects, unloadedProjects, failedProjects);
            
            // Failed imports are cleaned up only on PRE_BUILD. Removing the map entry first stops
            // later events from being routed to the failed-import path again.
            if (!failedProjects.isEmpty() && event.getType() == IResourceChangeEvent.PRE_BUILD) {
                // deal with any projects that failed import
                for (IProject failedProject : failedProjects) {
                    String error = projectsFailedImport.remove(failedProject);
                    // The message is built from the first error that an interceptor returned for
                    // the project during POST_CHANGE.
                    CommonProjectCorePlugin.log(NLS.bind(CommonProjectCoreMessages.projectStateMonitor_msg_importFailed, failedProject.getName(), error), null);
                    try {
                        // The project is removed from the workspace, and
                        // NEVER_DELETE_PROJECT_CONTENT leaves its files on disk.
                        failedProject.delete(IResource.NEVER_DELETE_PROJECT_CONTENT, null);
                    } catch (CoreException cx) {
                        CommonProjectCorePlugin.log(cx);
                    }
                }
            }
            
            // Unloads are completed only on POST_CHANGE. A project is in this set only if an
            // earlier PRE_DELETE or PRE_CLOSE marked it and it is no longer accessible.
            if (!unloadedProjects.isEmpty() && event.getType() == IResourceChangeEvent.POST_CHANGE) {
                // clear unloaded projects
                for (final IProject unloadedProject : unloadedProjects) {
                    
                    projectsAboutToBeUnloaded.remove(unloadedProject);
                    synchronized (loadedProjects) {
                        // The timestamp is dropped so that a reopened project gets a full
                        // core-model update on its first updateProjectCoreModel call.
                        projectMetadataTimestamps.remove(unloadedProject);
                        loadedProjects.remove(unloadedProject);
                        // Waiters in ensureIsLoaded wake up here as well; they recheck and keep
                        // waiting if their project is not loaded.
                        loadedProjects.notifyAll();
                    }
                    
                    // make sure we notify clients of the project being unloaded
                    notifyListeners(new IListenerVisitor() {
                        @Override
                        public void visit(IProjectStateListener l) throws CoreException {
                            l.onProjectUnloaded(unloadedProject);
                        }
                    });
                }
            }
            
            // Events with no affected projects end here, after the failed and unloaded handling
            // above.
            if (allAffectedProjects.isEmpty())
                return;
            
            // computeProjectOrder sorts prerequisite projects before the projects that reference
            // them, so dependencies are updated and reported first.
            IWorkspace.ProjectOrder order = ResourcesPlugin.getWorkspace().computeProjectOrder(allAffectedProjects.toArray(new IProject[allAffectedProjects.size()]));
            
            switch (event.getType()) {
            case IResourceChangeEvent.PRE_DELETE:
            case IResourceChangeEvent.PRE_CLOSE: {
                // PRE_DELETE and PRE_CLOSE only mark the projects. The unload itself is finished
                // on a later POST_CHANGE, once collectAffectedProjects finds them inaccessible.
                projectsAboutToBeUnloaded.addAll(Arrays.asList(order.projects));
                break;
            }
            
            // POST_CHANGE handles import interception only. A project counts as imported when it
            // was added in the delta but is neither earmarked by creation nor moved.
            case IResourceChangeEvent.POST_CHANGE: {
                for (final IProject project : order.projects) {
                    /* let interceptors check projects that were imported (i.e. neither
                     * newly created nor moved) for errors
                     */
                    boolean isNewlyCreatedProject = projectCreationQueue.contains(project);
                    final boolean isAddedProject = addedProjects.contains(project) || isNewlyCreatedProject;
                    final boolean isMovedProject = movedProjects.contains(project);
                    if (isAddedProject && !isNewlyCreatedProject && !isMovedProject) { 
                        notifyListeners(new IListenerVisitor() {
                            @Override
                            public void visit(IProjectStateListener l) throws CoreException {
                                if (l instanceof IProjectEventInterceptor) {
                                    IProjectEventInterceptor interceptor = (IProjectEventInterceptor) l;
                                    // A non-null set marks the import as failed. Its first element
                                    // is stored, every later event for the project is routed to
                                    // the failed path, and the next PRE_BUILD deletes the project.
                                    Set<String> errors = interceptor.onProjectImportIntercepted(project);
                                    if (errors != null) {
                                        projectsFailedImport.put(project, errors.iterator().next());
                                    }
                                }
                            }
                        });
                    }
                }
                
                break;
            }
            
            // PRE_BUILD has three cases. A newly created or moved project is marked loaded,
            // updated and reported loaded, and also created if it is new. Any other added project
            // is updated and reported imported. An existing project is only updated. Every project
            // then gets onProjectBuild_Pre.
            case IResourceChangeEvent.PRE_BUILD: {
                for (final IProject project : order.projects) {
                    // Projects without a CDT description are skipped entirely, including the build
                    // notification.
                    final ICProjectDescription projectDesc = CoreModel.getDefault().getProjectDescription(project);
                    if (projectDesc == null)
                        continue;
                    
                    // Set.remove returns whether the earmark was present and consumes it, so
                    // onProjectCreated fires once per creation.
                    boolean isNewlyCreatedProject = projectCreationQueue.remove(project);
                    final boolean isAddedProject = addedProjects.contains(project) || isNewlyCreatedProject;
                    final boolean isMovedProject = movedProjects.contains(project);
                    if (isAddedProject) {
                        
                        if (isNewlyCreatedProject || isMovedProject) {
                            // keep track of loaded projects
                            synchronized (loadedProjects) {
                                // The project must be in loadedProjects before
                                // updateProjectCoreModel runs, because that method returns at once
                                // for projects that are not loaded.
                                loadedProjects.add(project);
                                loadedProjects.notifyAll();
                            }
                            
                            // update the project core model using .cproject as our source
                            updateProjectCoreModel(project);
                            notifyListeners(new IListenerVisitor() {
                                @Override
                                public void visit(IProjectStateListener l) throws CoreException {
                                    l.onProjectLoaded(projectDesc);
                                }
                            });
                            
                            if (isNewlyCreatedProject) {
                                notifyListeners(new IListenerVisitor() {
                                    @Override
                                    public void visit(IProjectStateListener l) throws CoreException {
                                        l.onProjectCreated(projectDesc);
                                    }
                                });
                            }
                        
                        } else {
                            // Imported projects are not added to loadedProjects here. The update
                            // takes effect only if the LOADED description event has already marked
                            // them.
                            updateProjectCoreModel(project);
                            
                            notifyListeners(new IListenerVisitor() {
                                @Override
                                public void visit(IProjectStateListener l) throws CoreException {
                                    l.onProjectImported(projectDesc);
                                }
                            });
                        }
                        
                    } else {
                        /* we need to update the project core model first, then notify listeners.
                         * the model has to be completely up to date (again, the actual .cproject is
                         * the source of truth)
                         */
                        updateProjectCoreModel(project);
                    }
                    
                    // Sent for every project that has a description, after its case-specific
                    // notification. It carries the event's build kind.
                    notifyListeners(new IListenerVisitor() {
                        @Override
                        public void visit(IProjectStateListener l) throws CoreException {
                            l.onProjectBuild_Pre(projectDesc, event.getBuildKind());
                        }
                    });
                }
                
                break;
            }
            
            // POST_BUILD resynchronizes each project's core model from .cproject before reporting
            // the build end, as PRE_BUILD does for the start.
            case IResourceChangeEvent.POST_BUILD: {
                for (final IProject project : order.projects) {
                    final ICProjectDescription projectDesc = CoreModel.getDefault().getProjectDescription(project);
                    if (projectDesc == null)
                        continue;
                    
                    updateProjectCoreModel(project);
                    notifyListeners(new IListenerVisitor() {
                        @Override
                        public void visit(IProjectStateListener l) throws CoreException {
                            l.onProjectBuild_Post(projectDesc, event.getBuildKind());
                        }
                    });
                }
                
                break;
            }
            }
            
        }
        
        /**
         * Finds the projects an event concerns from one of three places. An event whose resource
         * is a project (such as PRE_CLOSE or PRE_DELETE) uses that project. A build event whose
         * source is a single project uses the source. A workspace-sourced event is searched
         * through its delta's top-level project children. Added and moved projects are detected
         * only through the delta.
         */
        private void collectAffectedProjects(IResourceChangeEvent event, 
                final Set<IProject> out_allAffectedProjects, 
                final Set<IProject> out_addedProjects,
                final Set<IProject> out_movedProjects, 
                final Set<IProject> out_unloadedProjects,
                final Set<IProject> out_failedProjects)
        {
            
            IResource resource = event.getResource();
            Object source = event.getSource();
            
            if (resource instanceof IProject) {
                
                IProject project = (IProject) resource;
                
                // The checks run in a fixed order: failed import first, then pending unload, then
                // handled projects. A project therefore lands in only one of the three sets.
                if (projectsFailedImport.containsKey(project)) {
                    out_failedProjects.add(project);
                    
                } else if (projectsAboutToBeUnloaded.contains(project) && !project.isAccessible()) {
                    out_unloadedProjects.add(project);
                    
                } else if (CommonCorePlugin.getDefault().getIDEServices().handlesProject(project)) {
                    out_allAffectedProjects.add(project);
                }
                
            } else if (source instanceof IProject) {
                
                IProject project = (IProject) source;
                
                if (projectsFailedImport.containsKey(project)) {
                    out_failedProjects.add(project);
                    
                } else if (projectsAboutToBeUnloaded.contains(project) && !project.isAccessible()) {
                    out_unloadedProjects.add(project);
                    
                } else if (CommonCorePlugin.getDefault().getIDEServices().handlesProject(project)) {
                    out_allAffectedProjects.add(project);
                }
                
            } else if (source instanceof IWorkspace) {
                
                try {
                    event.getDelta().accept(new IResourceDeltaVisitor() {
                        public boolean visit(final IResourceDelta delta) throws CoreException {
                            final IResource r = delta.getResource();
                            switch (r.getType()) {
                            case IResource.PROJECT: {
                                IProject project = (IProject) r;
                                
                                // This is an equality test, so a delta whose only flag is MARKERS
                                // and which has no changed children is skipped. A delta with
                                // MARKERS plus any other flag is still processed.
                                if (delta.getFlags() == IResourceDelta.MARKERS && delta.getAffectedChildren().length == 0) {
                                    // only the project's markers changed. ignore it
                                    return false;
                                }
                                
                                if (projectsFailedImport.containsKey(project)) {
                                    out_failedProjects.add(project);
                                    
                                } else if (projectsAboutToBeUnloaded.contains(project) && !project.isAccessible()) {
                                    out_unloadedProjects.add(project);
                                    
                                } else if (CommonCorePlugin.getDefault().getIDEServices().handlesProject(project)) {
                                    out_allAffectedProjects.add(project);
                                    
                                    // The ADDED kind covers both imported and newly created
                                    // projects; the POST_CHANGE and PRE_BUILD cases tell them
                                    // apart through projectCreationQueue.
                                    if (delta.getKind() == IResourceDelta.ADDED) {
                                        out_addedProjects.add(project);
                                    }
                                    
                                    // A moved project shows up as added with MOVED_FROM set, so it
                                    // is also in the added set.
                                    if ((delta.getFlags() & IResourceDelta.MOVED_FROM) == IResourceDelta.MOVED_FROM) {
                                        // this is a clue that we're moving the project
                                        out_movedProjects.add(project);
                                    }
                                }
                                
                                // The walk never goes below a project, because only project-level
                                // changes matter here.
                                return false;
                            }
                            
                            // The root is the only resource the walk descends into, which keeps it
                            // to one level of projects.
                            case IResource.ROOT: {
                                return true;
                            }
                            
                            default:
                                return false;
                            }
                        }
                    });
                    
                    
                } catch (CoreException cx) {
                    
                }
            }
        }
    }

    
    
    /* ---------------------------------------------------------------------- */
    /*                                                                        */
    /* Static fields                                                          */
    /*                                                                        */
    /* ---------------------------------------------------------------------- */
    
    public static final ProjectStateMonitor INSTANCE = new ProjectStateMonitor();
    
    
    
    
    
    /* ---------------------------------------------------------------------- */
    /*                                                                        */
    /* Fields                                                                 */
    /*                                                                        */
    /* ---------------------------------------------------------------------- */
    
    private final Set<IProject> projectCreationQueue;
    /**
     * This set also serves as the monitor for itself, for the removal from
     * projectMetadataTimestamps, and for ensureIsLoaded's wait and notify; every add or remove is
     * followed by notifyAll.
     */
    private final Set<IProject> loadedProjects;
    /**
     * Filled on PRE_DELETE and PRE_CLOSE and drained on POST_CHANGE once the project is
     * inaccessible.
     */
    private final Set<IProject> projectsAboutToBeUnloaded;
    /**
     * Maps a project to the first error an interceptor reported for its import. While an entry
     * exists, all other handling of that project is suppressed until PRE_BUILD removes it.
     */
    private final Map<IProject, String> projectsFailedImport;
    /**
     * Holds the .cproject local timestamp seen at the last full update, per project. A missing
     * entry forces a full update.
     */
    private final Map<IProject, Long> projectMetadataTimestamps;
    /**
     * Locally registered listeners. The linked set keeps registration order and ignores duplicate
     * registrations.
     */
    private final Set<IProjectStateListener> listeners;
    /**
     * Both listener references are assigned by initialize and cleared by dispose so they can be
     * unregistered.
     */
    private ProjectDescriptionListener projectDescriptionListener;
    private ResourceChangeListener resourceChangeListener;
    /**
     * Lets initialize return at once on repeated calls until dispose resets it.
     */
    private boolean isInitialized;
    
    
    
    /* ---------------------------------------------------------------------- */
    /*                                                                        */
    /* Constructors                                                           */
    /*                                                                        */
    /* ---------------------------------------------------------------------- */
    
    private ProjectStateMonitor() {
        projectCreationQueue = Collections.synchronizedSet(new HashSet<IProject>()); // added to from description events on any thread
        // The remaining collections are plain; loadedProjects and listeners are accessed inside
        // synchronized blocks on themselves.
        loadedProjects = new HashSet<IProject>();
        projectsFailedImport = new HashMap<IProject, String>();
        projectsAboutToBeUnloaded = new HashSet<IProject>();
        projectMetadataTimestamps = new HashMap<IProject, Long>();
        listeners = new LinkedHashSet<IProjectStateListener>();
    }
    
    
    
    /* ---------------------------------------------------------------------- */
    /*                                                                        */
    /* Interface Methods                                                      */
    /*                                                                        */
    /* ---------------------------------------------------------------------- */
    
    public synchronized void initialize() {
        // Synchronized together with this flag, concurrent or repeated calls register the
        // listeners only once.
        if (isInitialized)
            return;
        
        try {
            // The mask limits description events to the three types that handleEvent
            // distinguishes.
            CoreModel.getDefault().addCProjectDescriptionListener(projectDescriptionListener = new ProjectDescriptionListener(), 
                    CProjectDescriptionEvent.LOADED
                    | CProjectDescriptionEvent.ABOUT_TO_APPLY
                    | CProjectDescriptionEvent.APPLIED);
            
            // The mask limits resource events to the five types that resourceChanged handles.
            ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceChangeListener = new ResourceChangeListener(),
                    IResourceChangeEvent.PRE_DELETE 
                    | IResourceChangeEvent.PRE_CLOSE 
                    | IResourceChangeEvent.PRE_BUILD
                    | IResourceChangeEvent.POST_BUILD
                    | IResourceChangeEvent.POST_CHANGE);
            
            /* hack: bring our listener to the top of the notification list
             */
            try {
                // Reflection reads NotificationManager's private listeners field, then the
                // listener-entry array inside ResourceChangeListenerList, then each entry's
                // listener field, to find the entry holding this monitor's listener.
                NotificationManager nm = ((Workspace) ResourcesPlugin.getWorkspace()).getNotificationManager();
                
                Field f_nmListeners = NotificationManager.class.getDeclaredField("listeners");
                f_nmListeners.setAccessible(true);
                ResourceChangeListenerList nmListeners = (ResourceChangeListenerList) f_nmListeners.get(nm);
                // The reorder is done while holding the list's monitor.
                synchronized(nmListeners) {
                    Field f_rcllListeners = ResourceChangeListenerList.class.getDeclaredField("listeners");
                    f_rcllListeners.setAccessible(true);
                    Object[] rcllListeners = (Object[])f_rcllListeners.get(nmListeners);
                    
                    // The entry type is taken as the first class declared inside
                    // ResourceChangeListenerList.
                    Class<?> c_ListenerEntry = ResourceChangeListenerList.class.getDeclaredClasses()[0]; 
                    Field f_listener = c_ListenerEntry.getDeclaredField("listener");
                    f_listener.setAccessible(true);
                    for (int i = 0; i < rcllListeners.length; i++) {
                        IResourceChangeListener listener = (IResourceChangeListener) f_listener.get(rcllListeners[i]);
                        if (listener == resourceChangeListener) {
                            Object temp = rcllListeners[i];
                            // Entries 0 to i-1 shift one slot right and this entry moves to slot
                            // 0, so the other listeners keep their relative order. For example,
                            // [A, B, X, C] with X at i = 2 becomes [X, A, B, C], so this monitor
                            // is notified first.
                            System.arraycopy(rcllListeners, 0, rcllListeners, 1, i);
                            rcllListeners[0] = temp;
                            break;
                        }
                    }
                }
                
            } catch (Exception x) {
                // If the reflection fails, the error is logged and the listener stays registered
                // at its normal position.
                CommonProjectCorePlugin.log(x);
            }
            
            // With project-state tracing on, a listener is added that prints one line to standard
            // output per callback, naming the project and, where present, the configuration.
            if (CommonProjectCoreTracing.TRACE__PROJECT_STATE) {
                addListener(new IProjectStateListener() {
                    public void onProjectCreated(ICProjectDescription project) {
                        System.out.println(MessageFormat.format("onProjectCreated() : {0}", project.getProject().getName()));
                    }
                    
                    public void onProjectImported(ICProjectDescription project) {
                        System.out.println(MessageFormat.format("onProjectImported() : {0}", project.getProject().getName()));
                    }
                    
                    public void onProjectLoaded(ICProjectDescription project) {
                        System.out.println(MessageFormat.format("onProjectLoaded() : {0}", project.getProject().getName()));
                    }
                    
                    public void onProjectUnloaded(IProject project) {
                        System.out.println(MessageFormat.format("onProjectUnloaded() : {0}", project.getName()));
                    }
    
                    public void onProjectBuild_Pre(ICProjectDescription project, int buildKind) {
                        System.out.println(MessageFormat.format("onProjectBuild_Pre() : {0}", project.getProject().getName()));
                    }
                    
                    public void onProjectBuild_Post(ICProjectDescription project, int buildKind) {
                        System.out.println(MessageFormat.format("onProjectBuild_Post() : {0}", project.getProject().getName()));
                    }
                    
                    public void onConfigurationModified(ICProjectDescription project, ICConfigurationDescription configuration) {
                        System.out.println(MessageFormat.format("onConfigurationModified() : {0} : {1}", project.getProject().getName(), configuration.getName()));
                    }
                    
                    public void onActiveConfigurationChanged(ICProjectDescription project, ICConfigurationDescription newActiveConfiguration, ICConfigurationDescription previousActiveConfiguration) {
                        System.out.println(MessageFormat.format("onActiveConfigurationChanged() : {0} : {1} -> {2}", project.getProject().getName(), previousActiveConfiguration.getName(), newActiveConfiguration.getName()));
                    }
                    
                    public void onResourceAdded(IResource resource, IProject project, IResourceChangeEvent event) {
                        System.out.println(MessageFormat.format("onResourceAdded() : {0} : {1}", resource.getName(), project.getName()));
                    }
                    
                    public void onResourceRemoved(IResource resource, IPath movedToPath, IProject project, IResourceChangeEvent event) {
                        System.out.println(MessageFormat.format("onResourceRemoved() : {0} : {1}", resource.getName(), project.getName()));
                    }
                });
            }
            
        } finally {
            isInitialized = true;
        }
    }
    
    /**
     * Unregisters both listeners and clears the flag so initialize can register them again. The
     * tracked collections are not cleared.
     */
    public void dispose() {
        if (resourceChangeListener != null) {
            ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceChangeListener);
            resourceChangeListener = null;
        }
        
        if (projectDescriptionListener != null) {
            CoreModel.getDefault().removeCProjectDescriptionListener(projectDescriptionListener);
            projectDescriptionListener = null;
        }
        isInitialized = false;
    }
    
    /**
     * Reads under the same monitor that writers use, so the answer reflects the latest add or
     * remove.
     */
    public boolean isLoaded(IProject project) {
        synchronized (loadedProjects) {
            return loadedProjects.contains(project);
        }
    }
    
    /**
     * Waits up to timeout milliseconds for the project to be marked loaded. The remaining time is
     * recomputed after each wakeup, because notifyAll fires on any load or unload. For example,
     * with a timeout of 5000 and a wakeup at 1200 for another project, it waits 3800 more. A
     * timeout of zero or less returns false at once unless the project is already loaded, and an
     * interrupt also returns false.
     */
    public boolean ensureIsLoaded(IProject project, long timeout) {
        synchronized (loadedProjects) {
            if (loadedProjects.contains(project))
                return true;
            
            long start = System.currentTimeMillis();
            do {
                long remaining = timeout - (System.currentTimeMillis() - start);
                if (remaining <= 0)
                    return false;
                
                try {
                    // wait releases the monitor, which lets the description and resource listeners
                    // add projects meanwhile.
                    loadedProjects.wait(remaining);
                } catch (InterruptedException ix) {
                    return false;
                }
                
            } while (!loadedProjects.contains(project));
            
            return true;
        }
    }
    
    /**
     * Prepares for a build of the given configurations. It collects their projects together with
     * all transitively referenced projects, and for any kind other than clean it forces a full
     * core-model update of each. It then passes the configurations, the collected projects and the
     * kind to every interceptor.
     */
    public void interceptBuildEvent(final List<IBuildConfiguration> configurations, final int buildKind, IProgressMonitor monitor) {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        
        final Set<IProject> affectedProjects = new LinkedHashSet<IProject>();
        for (IBuildConfiguration configuration : configurations) {
            collectReferencedProjects(configuration.getProject(), affectedProjects);
        }
        
        
        // 50% for project model updates
        SubMonitor progress_update = progress.split(50).setWorkRemaining(affectedProjects.size());
        
        // A clean build skips the model update, but interceptors are still notified below.
        if (buildKind != IncrementalProjectBuilder.CLEAN_BUILD) {
            for (final IProject project : affectedProjects) {
                updateProjectCoreModel_fullAndSlow(project);
                progress_update.split(1);
            }
        }
        
        // clean or build, notify anyways
        notifyListeners(new IListenerVisitor() {
            @Override
            public void visit(IProjectStateListener l) throws CoreException {
                if (l instanceof IProjectEventInterceptor) {
                    IProjectEventInterceptor interceptor = (IProjectEventInterceptor) l;
                    interceptor.onProjectBuildIntercepted(configurations, affectedProjects, buildKind);
                }
            }
        });
    }
    
    /**
     * Updates the core settings for the given project using the
     * configuration content in .cproject as the source of truth. A full
     * update is performed when .cproject has changed since the last update;
     * otherwise only the given configuration (or the active one, if none is
     * given) is applied.
     */
    public void updateProjectCoreModel(IProject project, IConfiguration configuration) {
        // Projects not yet marked loaded are skipped; they are updated after the load is recorded.
        if (!isLoaded(project)) {
            // don't care
            return;
        }

        // check whether .cproject has been modified since the last update
        IFile cprojectFile = project.getFile(".cproject");
        if (!cprojectFile.exists()) {
            // something's wrong!
            return;
        }
        
        // The comparison uses local timestamps. For example, a stored 1000 and a current 1500 give
        // a full update and store 1500; equal values give a partial update. An older current value
        // also gives a partial update and leaves the stored value unchanged.
        Long metadataTimestamp = cprojectFile.getLocalTimeStamp();
        Long lastMetadataTimestamp = projectMetadataTimestamps.get(project);
        
        boolean performFullUpdate = false;
        if (lastMetadataTimestamp == null) {
            projectMetadataTimestamps.put(project, metadataTimestamp);
            performFullUpdate = true;
        
        } else if (lastMetadataTimestamp < metadataTimestamp) {
            projectMetadataTimestamps.put(project, metadataTimestamp);
            performFullUpdate = true;
        }
        
        if (performFullUpdate) {
            // The full path forces the update. When configuration is null, it covers every
            // configuration of the managed project.
            internalUpdateCoreModel_fullAndSlow(project, configuration);
            
        } else {
            // The partial path falls back to the active build configuration; with none available,
            // nothing is updated.
            if (configuration == null) {
                configuration = CTIProjectCoreUtils.getActiveBuildConfiguration(project);
            }
            
            if (configuration != null) {
                internalUpdateCoreModel(project, configuration);
            }
        }
    }
    
    public void updateProjectCoreModel(IProject project) {
        updateProjectCoreModel(project, null);
    }
    
    public void updateProjectCoreModel(Set<IProject> projects) {
        for (IProject project : projects) {
            updateProjectCoreModel(project);
        }
    }
    
    /**
     * Bypasses the loaded check and the timestamp comparison and does not record a timestamp, so
     * every call forces an update of all configurations.
     */
    public static void updateProjectCoreModel_fullAndSlow(IProject project) {
        internalUpdateCoreModel(project, null, true);
    }
    
    private static void internalUpdateCoreModel(IProject project, IConfiguration configuration) {
        internalUpdateCoreModel(project, configuration, false);
    }
    
    private static void internalUpdateCoreModel_fullAndSlow(IProject project, IConfiguration configuration) {
        internalUpdateCoreModel(project, configuration, true);
    }
    
    /**
     * A null configuration becomes a null array, which ManagedBuildManager_updateCoreSettings
     * expands to all configurations of the managed project.
     */
    private static void internalUpdateCoreModel(IProject project, IConfiguration configuration, boolean force) {
        IConfiguration[] configurations = null;
        if (configuration != null) {
            configurations = new IConfiguration[] { configuration };
        }
        
        try {
            // skip while the current thread is already setting a project description
            if (!((CProjectDescriptionManager)CoreModel.getDefault().getProjectDescriptionManager()).isCurrentThreadSetProjectDescription()) {
                // Called only when this thread is not already inside a project-description set;
                // avoidSerialization is always passed as true.
                ManagedBuildManager_updateCoreSettings(project, configurations, force, true);
            }
        
        } catch (CoreException cx) {
            // Failures are logged, never thrown, so callers in event handlers continue.
            CommonProjectCorePlugin.log(cx);
        }
    } 
    
    /**
     * Resolves the configurations from the managed build info when none are given. It returns
     * silently when the info is missing, invalid or has no managed project. Each configuration is
     * applied to the project description, and the description is applied once at the end only if
     * at least one configuration reported a change.
     */
    private static void ManagedBuildManager_updateCoreSettings(IProject project, IConfiguration[] cfgs, boolean force, boolean avoidSerialization) throws CoreException {
        if (cfgs == null) {
            IManagedBuildInfo info = CTIProjectCoreUtils.getBuildInfo(project);
            if (info == null || !info.isValid() || info.getManagedProject() == null)
                return;
            
            cfgs = info.getManagedProject().getConfigurations();
        }
        
        // if no configurations passed in; we have nothing to do.
        if (cfgs == null || cfgs.length == 0)
            return;

        // A project without a CDT description is left untouched.
        ICProjectDescription projDes = CoreModel.getDefault().getProjectDescription(project);
        if (projDes != null) {
            boolean updated = false;
            for (IConfiguration cfg : cfgs) {
                // Every configuration is applied even after one reports a change, so one pass
                // covers them all.
                if (BuildSettingsUtil.applyConfiguration(cfg, projDes, force)) {
                    updated = true;
                }
            }
            
            if (updated) {
                BuildSettingsUtil.checkApplyDescription(project, projDes, avoidSerialization);
            }
        }
    }
    
    
    
    /* ---------------------------------------------------------------------- */
    /*                                                                        */
    /* Implementation Methods                                                 */
    /*                                                                        */
    /* ---------------------------------------------------------------------- */
    
    public void addListener(IProjectStateListener l) {
        // Guarded by the set's own monitor, which notifyListeners also takes while copying.
        synchronized (listeners) {
            listeners.add(l);
        }
    }
    
    public void removeListener(IProjectStateListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }
    
    /**
     * Builds a snapshot: plugin-contributed listeners first, then local ones copied under the
     * lock, so callbacks can add or remove listeners without disturbing the loop. A listener
     * present in both sources is visited twice. A CoreException with PROJECT_NOT_OPEN is dropped,
     * other exceptions are logged, and the loop always continues.
     */
    private void notifyListeners(IListenerVisitor v) {
        List<IProjectStateListener> allListeners = new LinkedList<IProjectStateListener>();
        allListeners.addAll(CommonProjectCorePlugin.getDefault().getProjectStateListeners());
        synchronized (listeners) {
            allListeners.addAll(listeners);
        }
        
        for (IProjectStateListener l : allListeners) {
            try {
                v.visit(l);
                
            } catch (CoreException cx) {
                if (cx.getStatus().getCode() == IResourceStatus.PROJECT_NOT_OPEN) {
                    // a project that is not open is not logged
                } else {
                    CommonProjectCorePlugin.log(cx);
                }
                
            } catch (Exception x) {
                CommonProjectCorePlugin.log(x);
            }
        }
    }
    
    /**
     * Depth-first walk that adds a project and then, if it is accessible, its referenced projects
     * recursively. The containment check stops cycles: A referencing B and B referencing C and A
     * gives {A, B, C}. An inaccessible project is still added, but its references are not
     * followed. A CoreException ends the walk below that project.
     */
    private void collectReferencedProjects(IProject project, Set<IProject> out_referencedProjects) {
        if (out_referencedProjects.contains(project))
            return;
        
        out_referencedProjects.add(project);
        try {
            if (project.isAccessible()) {
                for (IProject referencedProject : project.getReferencedProjects()) {
                    collectReferencedProjects(referencedProject, out_referencedProjects);
                }
            }
        } catch (CoreException cx) {}
    }
}
