/*
 * Drives the AProjectService helpers on projects of the example type. It covers copying and
 * linking template files with per-configuration exclusion, defining path and build variables at
 * project or workspace level, and rewriting paths into a discovered product as product macros.
 * Each helper reports problems into a CommonServiceCallback, whose issues are checked by severity
 * and order. The helpers at the end look configurations up by name and read the user-defined CDT
 * macros of one configuration.
 */
package com.ti.common.project.core.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ti.common.project.core.internal.services.AProjectService;
import com.ti.common.project.core.products.IProduct;
import com.ti.common.project.core.products.ProductDiscoveryManager;
import com.ti.common.project.core.products.ProductReference;
import com.ti.common.project.core.services.CommonServiceCallback;
import com.ti.common.project.core.templates.IProjectTemplate.BuildVariableData;
import com.ti.common.project.core.templates.IProjectTemplate.FileData;
import com.ti.common.project.core.templates.IProjectTemplate.FileData.Action;
import com.ti.common.project.core.templates.IProjectTemplate.PathVariableData;
import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.example.ExampleModel;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The project service helpers bring template files and variables into a project and make it portable. */
@RunWith(EquinoxRunner.class)
public class ProjectServiceTest
{
    /**
     * These are the CDT value types for a plain text variable and a directory path variable.
     */
    private static final int TEXT = ICdtVariable.VALUE_TEXT, DIR = ICdtVariable.VALUE_PATH_DIR;

    @Test
    public void templateFilesAreCopiedAndLinked() throws Exception
    {
        IProject project = ExampleModel.createProject("svcFiles", ExampleModel.PROJECT_TYPE);
        File template = Files.createTempDirectory("template").toFile();
        File main = new File(template, "main.c"), util = new File(template, "lib/util.c");
        util.getParentFile().mkdirs();
        Files.write(main.toPath(), "int main;".getBytes());
        Files.write(util.toPath(), "int util;".getBytes());
        Set<String> debugOnly = Collections.singleton("Debug");
        CommonServiceCallback callback = new CommonServiceCallback();

        // Each FileData gives one list entry, in order. The file becomes src/main.c, the directory
        // is copied as the folder src/lib with its content, and the missing source gives null. The
        // Debug-only set keeps both resources in Debug and excludes them from Release.
        List<IResource> copied = AProjectService.addCopiedResources(Arrays.asList(
            new FileData(main.toURI(), new Path("src"), Action.COPY, debugOnly),
            new FileData(util.getParentFile().toURI(), new Path("src"), Action.COPY, debugOnly),
            new FileData(new File(template, "missing.c").toURI(), Action.COPY)), project, callback);
        IFile mainFile = project.getFile("src/main.c");
        IFolder libFolder = project.getFolder("src/lib");
        assertEquals(Arrays.asList(mainFile, libFolder, null), copied);
        assertTrue(mainFile.exists() && libFolder.getFile("util.c").exists());
        IConfiguration debug = CTIProjectCoreUtils.findBuildConfigurationByName("Debug", project);
        IConfiguration release = CTIProjectCoreUtils.findBuildConfigurationByName("Release", project);
        assertFalse(CTIProjectCoreUtils.isExcludedFromBuild(mainFile, debug) || CTIProjectCoreUtils.isExcludedFromBuild(libFolder, debug));
        assertTrue(CTIProjectCoreUtils.isExcludedFromBuild(mainFile, release) && CTIProjectCoreUtils.isExcludedFromBuild(libFolder, release));

        // copied again: the existing file is kept; linked through a project path variable
        AProjectService.addCopiedResources(Collections.singleton(new FileData(main.toURI(), new Path("src"), Action.COPY, null)), project, callback);
        // Passing true defines SVC_TEMPLATE on the project. The ${SVC_TEMPLATE} URI below then
        // resolves into the template directory, and the link points at the real main.c.
        AProjectService.definePathVariables(Collections.singleton(new PathVariableData("SVC_TEMPLATE", template.getPath(), true)), project, callback);
        List<IResource> linked = AProjectService.addLinkedResources(Collections.singleton(
            new FileData(CTIProjectCoreUtils.asURI("${SVC_TEMPLATE}/main.c"), new Path("linked"), Action.LINK, null)), project, callback);
        IFile linkedFile = project.getFile("linked/main.c");
        assertEquals(Collections.singletonList(linkedFile), linked);
        assertTrue(linkedFile.isLinked());
        assertEquals(new Path(main.getPath()), linkedFile.getLocation());
        // All calls share one callback, which must end with exactly one ERROR followed by one
        // WARNING.
        assertEquals(Arrays.asList(IStatus.ERROR, IStatus.WARNING), severities(callback));
    }

    @Test
    public void variablesAreDefined() throws Exception
    {
        IProject project = ExampleModel.createProject("svcVariables", ExampleModel.PROJECT_TYPE);
        File dir = Files.createTempDirectory("vars").toFile();
        CommonServiceCallback callback = new CommonServiceCallback();
        // The third argument picks the scope: true defines a project path variable, and false a
        // workspace path variable that also appears as a CDT workspace macro.
        AProjectService.definePathVariables(new LinkedHashSet<PathVariableData>(Arrays.asList(
            new PathVariableData("SVC_PROJECT_DIR", dir.getPath(), true),
            new PathVariableData("SVC_WORKSPACE_DIR", dir.getPath(), false))), project, callback);
        // Redefining SVC_PROJECT_DIR keeps the first value and reports INFO. A name with a leading
        // digit and a space, and a relative path, each give an ERROR and are not defined.
        // LinkedHashSet keeps the insertion order so the severities line up.
        AProjectService.definePathVariables(new LinkedHashSet<PathVariableData>(Arrays.asList(
            new PathVariableData("SVC_PROJECT_DIR", dir.getParent(), true),
            new PathVariableData("1 bad name", dir.getPath(), true),
            new PathVariableData("SVC_RELATIVE", "not/absolute", false))), project, callback);
        IPathVariableManager projectVariables = project.getPathVariableManager();
        // File.toURI ends an existing directory with a slash, hence the slash appended to the
        // variable's URI.
        assertEquals(dir.toURI(), URI.create(projectVariables.getURIValue("SVC_PROJECT_DIR") + "/"));
        assertNotNull(ResourcesPlugin.getWorkspace().getPathVariableManager().getURIValue("SVC_WORKSPACE_DIR"));
        assertNotNull(CCorePlugin.getUserVarSupplier().getWorkspaceVariablesCopy().getMacro("SVC_WORKSPACE_DIR"));
        assertFalse(projectVariables.isDefined("SVC_RELATIVE"));
        assertEquals(Arrays.asList(IStatus.INFO, IStatus.ERROR, IStatus.ERROR), severities(callback));

        // The two unrestricted variables differ only in value and fourth argument, yet one must
        // land in the workspace and the other in every configuration. The Release-only name set
        // keeps the third variable out of Debug.
        AProjectService.defineBuildVariables(new LinkedHashSet<BuildVariableData>(Arrays.asList(
            new BuildVariableData("SVC_WS_TEXT", "ws", TEXT, 5, null),
            new BuildVariableData("SVC_PROJECT_TEXT", "p", TEXT, 4, null),
            new BuildVariableData("SVC_RELEASE_TEXT", "r", TEXT, 3, Collections.singleton("Release")))), project, callback);
        assertNotNull(CCorePlugin.getUserVarSupplier().getWorkspaceVariablesCopy().getMacro("SVC_WS_TEXT"));
        assertEquals(Arrays.asList("SVC_PROJECT_TEXT"), macros(project, "Debug"));
        assertEquals(Arrays.asList("SVC_PROJECT_TEXT", "SVC_RELEASE_TEXT"), macros(project, "Release"));
    }

    @Test
    public void productPathsBecomePortable() throws Exception
    {
        File products = TestProducts.tempDir();
        // A product is discovered so that makePortable has a root directory to match the
        // sdk/include paths against.
        File sdk = TestProducts.write(products, "com.ti.example.portable", "1.0.0");
        TestProducts.discover(products);
        IProduct product = ProductDiscoveryManager.INSTANCE.getProducts(
            ProductDiscoveryManager.INSTANCE.getProductType("com.ti.example.portable")).iterator().next();
        IProject project = ExampleModel.createProject("svcPortable", ExampleModel.PROJECT_TYPE);
        // The build variable is Debug-only and holds an absolute directory path inside the
        // product; the path variable holds the same directory.
        AProjectService.defineBuildVariables(Collections.singleton(new BuildVariableData("SVC_SDK_INCLUDE",
            new File(sdk, "include").getPath(), DIR, 3, Collections.singleton("Debug"))), project, null);

        AProjectService.definePathVariables(Collections.singleton(new PathVariableData("SVC_SDK_DIR",
            new File(sdk, "include").getPath(), true)), project, null);

        // makePortable must rewrite both variables to the product's root macro followed by
        // /include, keep them resolvable to the real directory, and record the product as a
        // reference of Debug. Release never had the variable and must stay without it.
        AProjectService.makePortable(project, null, false);
        String portable = "${" + product.getType().getRootMacroName() + "}/include";
        assertEquals(portable, macro(project, "Debug", "SVC_SDK_INCLUDE"));
        IPathVariableManager variables = project.getPathVariableManager();
        assertEquals(portable, variables.getURIValue("SVC_SDK_DIR").getPath());
        assertEquals(new File(sdk, "include").toURI(), URI.create(variables.resolveURI(variables.getURIValue("SVC_SDK_DIR")) + "/"));
        assertEquals(Collections.singleton(new ProductReference(product)),
            CTIProjectCoreUtils.getProducts(CTIProjectCoreUtils.findBuildConfigurationByName("Debug", project)));
        assertNull(macro(project, "Release", "SVC_SDK_INCLUDE"));

        // a project without a C/C++ description has nothing to make portable
        IProject plain = ResourcesPlugin.getWorkspace().getRoot().getProject("svcPlain");
        // This plain project has no CDT description, and makePortable must return for it without
        // throwing.
        plain.create(null);
        plain.open(null);
        AProjectService.makePortable(plain, null, false);
    }

    private static List<Integer> severities(CommonServiceCallback callback)
    {
        // Severities come out in the order the callback recorded the issues.
        return callback.issues.stream().map(IStatus::getSeverity).collect(Collectors.toList());
    }

    private static ICConfigurationDescription configuration(IProject project, String name)
    {
        // Optional.get throws when no configuration has the name, so a wrong name fails the test
        // at once.
        return Arrays.stream(CoreModel.getDefault().getProjectDescription(project).getConfigurations())
            .filter(c -> c.getName().equals(name)).findFirst().get();
    }

    private static List<String> macros(IProject project, String configuration)
    {
        // Names are sorted so the comparison does not depend on the order in which CDT returns the
        // macros.
        return Arrays.stream(CCorePlugin.getUserVarSupplier().getMacros(configuration(project, configuration)))
            .map(ICdtVariable::getName).sorted().collect(Collectors.toList());
    }

    private static String macro(IProject project, String configuration, String name) throws Exception
    {
        // Returns the string value of the named user macro of the configuration, or null when it
        // has none.
        for (ICdtVariable v : CCorePlugin.getUserVarSupplier().getMacros(configuration(project, configuration)))
            if (v.getName().equals(name))
                return v.getStringValue();
        return null;
    }
}
