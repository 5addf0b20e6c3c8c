/*
 * Checks that reopening a project whose CCS_VERSION setting marks it as saved by an older CCS
 * rewrites its compiler object-directory option at both configuration and file level, while a
 * project saved by a current CCS keeps its values. projectSavedBy builds each project, stores the
 * option and the version, then closes and reopens it so the project is loaded anew. objDirectory
 * reads the option back from the compiler of the Debug configuration. Auto-building is off for the
 * whole class, and the earlier state is restored afterwards.
 */
package com.ti.common.project.core.test;

import static org.junit.Assert.assertEquals;

import com.ti.common.project.core.internal.settings.AProjectSettings;
import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.example.ExampleModel;
import com.ti.example.ExampleProjectSettings;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The contributed legacy migrator migrates a loaded legacy project, configuration and file settings alike. */
@RunWith(EquinoxRunner.class)
public class LegacyMigrationTest
{
    /**
     * The option id is the compiler tool's id plus a suffix, so the same id addresses the option
     * on the configuration and on a file.
     */
    private static final String OBJ_DIRECTORY = ExampleModel.COMPILER.getId() + ".obj_directory";
    private static boolean autoBuilding;

    @BeforeClass
    public static void autoBuildOff() throws CoreException
    {
        // The returned value is kept so that autoBuildBack can hand it back after all tests of the
        // class.
        autoBuilding = ProjectStateTest.setAutoBuilding(false);
    }

    @AfterClass
    public static void autoBuildBack() throws CoreException
    {
        ProjectStateTest.setAutoBuilding(autoBuilding);
    }

    @Test
    public void openingALegacyProjectMigratesIt() throws Exception
    {
        IProject legacy = projectSavedBy("legacyOld", "6.1.0");
        IProject current = projectSavedBy("legacyNew", "8.0.0");
        AProjectSettings settings = CTIProjectCoreUtils.getProjectSettingsManager();

        assertEquals("${ConfigName}/obj", objDirectory(legacy, Path.EMPTY));
        assertEquals("${ConfigName}/obj", objDirectory(legacy, new Path("src/a.c")));
        // The legacy project must report "7.0" after migration, although it was saved with
        // "6.1.0".
        assertEquals("7.0", settings.get(legacy, ExampleProjectSettings.CCS_VERSION));
        // Changing the configuration-level option afterwards must leave src/a.c at its migrated
        // value, because the file keeps an option value of its own.
        CTIProjectCoreUtils.setBuildOption(CTIProjectCoreUtils.findBuildConfigurationByName("Debug", legacy), OBJ_DIRECTORY, "changed");
        assertEquals("${ConfigName}/obj", objDirectory(legacy, new Path("src/a.c")));
        assertEquals("obj", objDirectory(current, Path.EMPTY));
        assertEquals("obj", objDirectory(current, new Path("src/a.c")));
        assertEquals("8.0.0", settings.get(current, ExampleProjectSettings.CCS_VERSION));
    }

    /** A project whose file src/a.c (set first) and compiler put objects into "obj", last saved by the given CCS, opened. */
    private static IProject projectSavedBy(String name, String ccsVersion) throws CoreException, InterruptedException
    {
        IProject project = ExampleModel.createProject(name, ExampleModel.PROJECT_TYPE);
        IConfiguration debug = CTIProjectCoreUtils.findBuildConfigurationByName("Debug", project);
        CTIProjectCoreUtils.setBuildOption(debug.createFileInfo(new Path("src/a.c")), OBJ_DIRECTORY, "obj");
        CTIProjectCoreUtils.setBuildOption(debug, OBJ_DIRECTORY, "obj");
        CTIProjectCoreUtils.getProjectSettingsManager().set(project, ExampleProjectSettings.CCS_VERSION, ccsVersion, true);
        // Closing and reopening makes the project load again, and fetching its CDT project
        // description then loads its build settings before the assertions read them.
        project.close(null);
        project.open(null);
        CoreModel.getDefault().getProjectDescription(project);
        ProjectStateTest.settle();
        return project;
    }

    private static String objDirectory(IProject project, Path path)
    {
        // With exact matching, Path.EMPTY gives the configuration's own resource info and src/a.c
        // gives the file info created in projectSavedBy.
        IResourceInfo info = CTIProjectCoreUtils.findBuildConfigurationByName("Debug", project).getResourceInfo(path, true);
        // The first tool of the resource info is taken to be the compiler.
        ITool compiler = info.getTools()[0];
        return (String) CTIProjectCoreUtils.getOptionById(compiler, OBJ_DIRECTORY).getValue();
    }
}
