/*
 * Checks that the ccs_product_root and ccs_find_file string variables resolve through the
 * platform's string substitution, with and without workspace or project context. It also checks
 * that a project referencing a product gets path variables for the product's root and exported
 * sub-products, and that a linked file can use them. project creates a project and stores one
 * product reference on its default configuration. substitute runs an expression through the string
 * variable manager.
 */
package com.ti.common.project.core.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ti.common.project.core.Version;
import com.ti.common.project.core.products.ProductReference;
import com.ti.example.ExampleConfigurationSettings;
import com.ti.example.ExampleDelegateFactory;
import com.ti.example.ExampleModel;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.VariablesPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * {@code ccs_product_root} / {@code ccs_find_file} through Eclipse's string variable manager; product path
 * variables through a project's path variable manager and a linked file.
 */
@RunWith(EquinoxRunner.class)
public class ProductVariablesTest
{
    private static String substitute(String expression) throws CoreException
    {
        return VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(expression);
    }

    /** Creates a project whose active configuration references the product. */
    private static IProject project(String name, String typeId, String version) throws CoreException
    {
        IProject project = ExampleModel.createProject(name, ExampleModel.PROJECT_TYPE);
        IConfiguration configuration = ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration();
        ExampleConfigurationSettings.of(configuration).setProducts(Collections.singleton(new ProductReference(typeId, Version.parse(version))));
        return project;
    }

    @Test
    public void productRootAndFindFileResolveThroughTheStringVariableManager() throws Exception
    {
        File root = TestProducts.tempDir();
        File v1 = TestProducts.write(root, "pvt.kit", "1.0.0");
        File v2 = TestProducts.write(root, "pvt.kit", "1.2.0");
        File header = new File(v2, "include/kit.h");
        Files.write(header.toPath(), new byte[0]);
        TestProducts.discover(root);

        // Without any context, the highest discovered version, 1.2.0, is used, whether the product
        // is named by id or by its root macro. An unknown id gives an empty string.
        assertEquals(v2.getPath(), substitute("${ccs_product_root:pvt.kit}"));
        assertEquals(v2.getPath(), substitute("${ccs_product_root:COM_TI_PVT_KIT_INSTALL_DIR}"));
        assertEquals("", substitute("${ccs_product_root:pvt.unknown}"));
        // ccs_find_file takes a glob in which * and ? match within the product directories under
        // root. A bare file name finds nothing without a lookup path.
        assertEquals(header.getPath(), substitute("${ccs_find_file:" + root + "/*_1.2.0/include/k?t.h}"));
        assertEquals(header.getPath(), substitute("${ccs_find_file:" + root + "/pvt.kit_*/include/kit.h}"));
        assertEquals("", substitute("${ccs_find_file:kit.h}"));

        // These static lists act as workspace settings. Pinning 1.0.0 makes the root resolve to
        // that version, and the source lookup path lets the bare name be found. They are cleared
        // in finally so that other tests do not see them.
        ExampleDelegateFactory.WORKSPACE_PRODUCTS.add(new ProductReference("pvt.kit", Version.parse("1.0.0")));
        ExampleDelegateFactory.WORKSPACE_SOURCE_LOOKUP_PATH.add(new Path(v2.getPath()).append("include"));
        try
        {
            assertEquals(v1.getPath(), substitute("${ccs_product_root:pvt.kit}"));
            assertEquals(header.getPath(), substitute("${ccs_find_file:kit.h}"));
        }
        finally
        {
            ExampleDelegateFactory.WORKSPACE_PRODUCTS.clear();
            ExampleDelegateFactory.WORKSPACE_SOURCE_LOOKUP_PATH.clear();
        }

        IProject project = project("pvtFind", "pvt.kit", "1.2.0");
        IConfiguration configuration = ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration();
        ExampleConfigurationSettings.of(configuration).productSourceLookupPath.add(new Path(v2.getPath()).append("include"));
        // A project name as the last part makes the lookup use that project's product source
        // lookup path.
        assertEquals(header.getPath(), substitute("${ccs_find_file:kit.h:pvtFind}"));
    }

    @Test
    public void productPathVariablesResolveForAProjectAndItsLinkedFile() throws Exception
    {
        File dir = TestProducts.write(TestProducts.tempDir(), "pvt.board", "3.1.0");
        new File(dir, "products/drivers_2_0_1").mkdirs();
        Files.write(new File(dir, "include/board.h").toPath(), "#define BOARD 1\n".getBytes("UTF-8"));
        // Discovery is pointed at the temporary folder that holds the product directory.
        TestProducts.discover(dir.getParentFile());

        IProject project = project("pvtLinked", "pvt.board", "3.1.0");
        IPathVariableManager variables = project.getPathVariableManager();
        assertTrue(Arrays.asList(variables.getPathVariableNames()).contains("COM_TI_PVT_BOARD_INSTALL_DIR"));
        assertEquals(URIUtil.toURI(new Path(dir.getPath())), variables.getURIValue("COM_TI_PVT_BOARD_INSTALL_DIR"));
        // The export variable drops the version from drivers_2_0_1 and joins the upper-cased name
        // with a double underscore.
        assertEquals(new Path(dir.getPath()).append("products/drivers_2_0_1"), variables.getValue("COM_TI_PVT_BOARD__DRIVERS"));

        IFile linked = project.getFile("board.h");
        // A link location whose first segment names a path variable is resolved by the project's
        // path variable manager. The file's location and contents therefore come from the product
        // directory.
        linked.createLink(new Path("COM_TI_PVT_BOARD_INSTALL_DIR/include/board.h"), IResource.NONE, null);
        assertEquals(new Path(dir.getPath()).append("include/board.h"), linked.getLocation());
        assertEquals("#define BOARD 1\n", new String(linked.getContents().readAllBytes(), "UTF-8"));
    }
}
