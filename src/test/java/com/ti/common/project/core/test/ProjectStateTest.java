/*
 * Tests drive the project state monitor through the workspace and CDT: they create, configure,
 * build, import, reopen and close projects, then compare the events listeners recorded with what
 * each step should produce. The contributed example listeners append lines to the shared JOURNAL
 * list, and journal() picks out one project's lines by name, so each test uses project names of
 * its own. Auto-build is off for the whole class and restored afterwards, so builds happen only
 * where a test calls WS.build. settle() must run before assertions on events that arrive through
 * the "Run when ready" jobs, such as load notifications.
 */
package com.ti.common.project.core.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ti.common.project.core.internal.events.AProjectStateAdapter;
import com.ti.common.project.core.internal.events.IProjectStateListener;
import com.ti.common.project.core.internal.events.ProjectStateMonitor;
import com.ti.common.project.core.internal.settings.AProjectSettings;
import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.example.ExampleModel;
import com.ti.example.ExampleProjectSettings;
import com.ti.example.ExampleStateListeners;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.core.ManagedCProjectNature;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Project state events reach contributed and added listeners; loaded state, intercepted builds, model updates. */
@RunWith(EquinoxRunner.class)
public class ProjectStateTest
{
    static final IWorkspace WS = ResourcesPlugin.getWorkspace();
    private static final ProjectStateMonitor PSM = ProjectStateMonitor.INSTANCE;
    /**
     * Holds the flag found before the class ran, so autoBuildBack restores it rather than forcing
     * auto-build on.
     */
    private static boolean autoBuilding;

    /** Sets the workspace's auto-build flag (off: events come from explicit builds only); returns the old flag. */
    static boolean setAutoBuilding(boolean on) throws CoreException
    {
        // getDescription hands back a copy, so the change to the flag takes effect only through
        // the setDescription call below.
        IWorkspaceDescription description = WS.getDescription();
        boolean old = description.isAutoBuilding();
        description.setAutoBuilding(on);
        WS.setDescription(description);
        return old;
    }

    /** Waits for the work the IDE runs when ready (the stand-in's jobs), such as the notifications of loaded projects. */
    static void settle() throws InterruptedException
    {
        // find(null) returns every job the job manager knows now; only those named exactly "Run
        // when ready" are joined, and jobs scheduled after this call are not waited for.
        for (Job job : Job.getJobManager().find(null))
            if (job.getName().equals("Run when ready"))
                job.join();
    }

    @BeforeClass
    public static void autoBuildOff() throws CoreException
    {
        // The old flag is kept so the workspace ends in the state it started in.
        autoBuilding = setAutoBuilding(false);
    }

    @AfterClass
    public static void autoBuildBack() throws CoreException
    {
        setAutoBuilding(autoBuilding);
    }

    /**
     * Journal lines are space-separated with the project name as the second word, so "added
     * stateLife a.c" is kept for stateLife; the copy is taken while holding the list's lock,
     * because listeners may append from other threads, and the returned list is a new one that
     * callers may change freely.
     */
    static List<String> journal(IProject project)
    {
        synchronized (ExampleStateListeners.JOURNAL)
        {
            return ExampleStateListeners.JOURNAL.stream().filter(e -> e.split(" ")[1].equals(project.getName()))
                .collect(Collectors.toList());
        }
    }

    @Test
    public void listenersGetTheEventsOfAProjectsLife() throws Exception
    {
        // Records only load events from a listener added at run time, to check that added
        // listeners hear them as well as the contributed ones.
        List<String> added = new ArrayList<String>();
        IProjectStateListener listener = new AProjectStateAdapter()
        {
            @Override
            public void onProjectLoaded(ICProjectDescription desc)
            {
                added.add("loaded " + desc.getProject().getName());
            }
        };
        PSM.addListener(listener);
        IProject project = ExampleModel.createProject("stateLife", ExampleModel.PROJECT_TYPE);
        // Creating the project does not load it; asking for its build info on the next line does.
        assertFalse(PSM.isLoaded(project));
        IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
        assertTrue(PSM.isLoaded(project));
        // Lets the load notification reach the journal before the configuration change below.
        settle();

        // CDT creates the project with a default configuration, then applies the real one: the creation completes
        info.setDefaultConfiguration(new Configuration(info.getManagedProject(), null, "org.eclipse.cdt.core.default.config.1", "Default"));
        // Making Debug active and saving the description completes the creation, which should
        // journal "created stateLife".
        ICProjectDescription description = CoreModel.getDefault().getProjectDescription(project);
        activate(description, "Debug");
        CoreModel.getDefault().setProjectDescription(project, description);
        settle();
        // The first explicit build gives a preBuild/postBuild pair; the file created next shows up
        // as "added" inside the second pair.
        WS.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
        project.getFile("a.c").create(new ByteArrayInputStream(new byte[0]), true, null);
        WS.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);

        // Changing an option of Debug and saving the build info should journal "modified stateLife
        // Debug"; switching to Release then gives "Debug->Release".
        CTIProjectCoreUtils.setBuildOption(CTIProjectCoreUtils.findBuildConfigurationByName("Debug", project),
            ExampleModel.COMPILER.getId() + ".debug", Boolean.TRUE);
        ManagedBuildManager.saveBuildInfo(project, false);
        description = CoreModel.getDefault().getProjectDescription(project);
        activate(description, "Release");
        CoreModel.getDefault().setProjectDescription(project, description);
        project.getFile("a.c").delete(true, null);
        WS.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
        // Closing unloads the project, so isLoaded turns false and "unloaded stateLife" is
        // journaled.
        project.close(null);
        PSM.removeListener(listener);

        assertFalse(PSM.isLoaded(project));
        // The project is reported loaded twice, matching the two "loaded stateLife" entries
        // expected in the journal.
        assertEquals(2, Collections.frequency(added, "loaded stateLife"));
        List<String> expected = Arrays.asList("loaded stateLife", "loaded stateLife", "created stateLife",
            "preBuild stateLife", "postBuild stateLife", "preBuild stateLife", "added stateLife a.c",
            "postBuild stateLife", "modified stateLife Debug",
            "activeConfiguration stateLife Debug->Release", "preBuild stateLife", "removed stateLife a.c",
            "postBuild stateLife", "unloaded stateLife");
        List<String> events = journal(project);
        // retainAll drops journal lines not in the expected list but keeps order and repeats of
        // the ones that are, so the assertion checks both the sequence and how often each event
        // came.
        events.retainAll(expected);
        assertEquals(expected, events);
    }

    @Test
    public void loadedStateModelUpdatesAndInterceptedBuilds() throws Exception
    {
        // app references lib, so building app involves lib too, as the intercepted-build
        // assertions check.
        IProject lib = ExampleModel.createProject("stateLib", ExampleModel.PROJECT_TYPE);
        IProject app = ExampleModel.createProject("stateApp", ExampleModel.PROJECT_TYPE);
        IProjectDescription description = app.getDescription();
        description.setReferencedProjects(new IProject[] { lib });
        app.setDescription(description, null);
        // With the same argument, ensureIsLoaded reports false before the project description was
        // requested and true after.
        assertFalse(PSM.ensureIsLoaded(app, 10));
        CoreModel.getDefault().getProjectDescription(app);
        assertTrue(PSM.ensureIsLoaded(app, 10));
        settle();

        // the first update after .cproject appeared is a full one; then only a dirty active configuration is applied
        app.getFile(".cproject").create(new ByteArrayInputStream(new byte[0]), true, null);
        // The second update in a row adds nothing: nothing is dirty after the full update, so the
        // journal holds only the load and one modification.
        PSM.updateProjectCoreModel(app);
        PSM.updateProjectCoreModel(app);
        assertEquals(Arrays.asList("loaded stateApp", "modified stateApp Debug"), journal(app));
        CTIProjectCoreUtils.setBuildOption(CTIProjectCoreUtils.findBuildConfigurationByName("Debug", app),
            ExampleModel.COMPILER.getId() + ".debug", Boolean.TRUE);
        // After the option change the Debug configuration is dirty, so this update adds a third
        // journal line.
        PSM.updateProjectCoreModel(app);
        assertEquals(3, journal(app).size());

        // 6 is the value of IncrementalProjectBuilder.FULL_BUILD; the intercepted build is
        // journaled for app and for the referenced lib.
        PSM.interceptBuildEvent(Collections.singletonList(app.getActiveBuildConfig()), IncrementalProjectBuilder.FULL_BUILD, null);
        assertTrue(journal(app).contains("buildIntercepted stateApp 6"));
        assertTrue(journal(lib).contains("buildIntercepted stateLib 6"));
    }

    @Test
    public void importsAreCheckedByInterceptors() throws Exception
    {
        File dir = Files.createTempDirectory("imports").toFile();
        // Both projects live in a temporary folder outside the workspace; the second asks for a
        // nature that is not installed.
        IProject good = importProject(new File(dir, "stateImported"), ManagedCProjectNature.MNG_NATURE_ID);
        IProject vetoed = importProject(new File(dir, "stateVetoed"), ManagedCProjectNature.MNG_NATURE_ID, "com.ti.example.noSuchNature");
        List<String> logged = new ArrayList<String>();
        // Collects messages logged during the build, where the import of the vetoed project is
        // refused.
        ILogListener log = (status, plugin) -> logged.add(status.getMessage());
        Platform.addLogListener(log);
        WS.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
        Platform.removeLogListener(log);

        assertTrue(journal(good).containsAll(Arrays.asList("imported stateImported", "preBuild stateImported")));
        // The refused project is gone from the workspace, yet its .project file stays on disk; its
        // journal holds only the unload.
        assertFalse(vetoed.exists());
        assertTrue(new File(dir, "stateVetoed/.project").exists());
        assertEquals(Collections.singletonList("unloaded stateVetoed"), journal(vetoed));
        assertTrue(logged.contains("Project 'stateVetoed' could not be imported: missing nature com.ti.example.noSuchNature"));
    }

    @Test
    public void projectLoadedInsideAnOperationOnItIsMigratedOnceTheOperationEnds() throws Exception
    {
        IProject project = ExampleModel.createProject("stateScoped", ExampleModel.PROJECT_TYPE);
        AProjectSettings settings = CTIProjectCoreUtils.getProjectSettingsManager();
        // Version 6.1.0 on a closed project means it needs migration when it is next loaded.
        settings.set(project, ExampleProjectSettings.CCS_VERSION, "6.1.0", true);
        project.close(null);
        // Opening and loading happen inside an operation holding the project as its rule; the
        // check that the stored version became "7.0" only after settle shows the migration waited
        // for the operation to end.
        WS.run(monitor ->
        {
            project.open(monitor);
            CoreModel.getDefault().getProjectDescription(project);
        }, project, IWorkspace.AVOID_UPDATE, null);
        settle();

        assertTrue(journal(project).contains("loaded stateScoped"));
        assertEquals("7.0", settings.get(project, ExampleProjectSettings.CCS_VERSION));
    }

    private static void activate(ICProjectDescription description, String name)
    {
        // findFirst().get() throws NoSuchElementException when no configuration has the given
        // name.
        description.setActiveConfiguration(Arrays.stream(description.getConfigurations())
            .filter(c -> c.getName().equals(name)).findFirst().get());
    }

    /** Imports an existing project (one with a build model) as an import wizard does: created and opened in one go. */
    private static IProject importProject(File location, String... natures) throws CoreException
    {
        // The project handle takes the folder name, so the project is named after its folder.
        IProject project = WS.getRoot().getProject(location.getName());
        // The build info and a Debug configuration, whose id ends in the project name, are made
        // before the project exists in the workspace.
        IManagedBuildInfo info = ManagedBuildManager.createBuildInfo(project, ExampleModel.PROJECT_TYPE);
        new Configuration(info.getManagedProject(), null, "com.ti.example.Debug." + project.getName(), "Debug");
        IProjectDescription description = WS.newProjectDescription(project.getName());
        description.setLocation(new Path(location.getPath()));
        description.setNatureIds(natures);
        // Creating and opening in one workspace run batches their resource changes, so listeners
        // see the project arrive already open.
        WS.run(monitor ->
        {
            project.create(description, monitor);
            project.open(monitor);
        }, null);
        return project;
    }
}
