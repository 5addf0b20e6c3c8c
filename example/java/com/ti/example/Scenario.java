/*
 * Runs inside the plug-in bundle and prints what the core plug-in finds. First comes its bundle
 * state. Then, optionally, the products discovered in a given directory, each product type's
 * resolved ccs_product_root variable, and the templates that apply to a given device.
 */
package com.ti.example;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.initializer.CTIInitializerCommand;
import com.ti.common.project.core.products.IProduct;
import com.ti.common.project.core.products.IProductType;
import com.ti.common.project.core.products.ProductDiscoveryManager;
import com.ti.common.project.core.templates.ProjectTemplateReference;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.osgi.framework.Bundle;

/**
 * The example scenario, run inside the plug-in bundle. Arguments (all optional):
 * {@code [productsDirectory [deviceFamily partNumber]]}.
 */
public final class Scenario
{
    public static void run(String[] args) throws Exception
    {
        Bundle bundle = CommonProjectCorePlugin.getDefault().getBundle();
        System.out.println(bundle.getSymbolicName() + " is " + (bundle.getState() == Bundle.ACTIVE ? "ACTIVE" : "not active"));
        // One argument lists products, and three arguments also list templates. A second argument
        // without a third has no effect.
        if (args.length > 0)
            printProducts(args[0]);
        if (args.length > 2)
            printTemplates(args[1], args[2]);
    }

    /** Prints each product discovered in the directory (type id, version, location) and its ccs_product_root. */
    private static void printProducts(String directory) throws Exception
    {
        ProductDiscoveryManager manager = ProductDiscoveryManager.INSTANCE;
        // The canonical form turns relative paths and links into one absolute discovery path
        // entry.
        manager.addToDiscoveryPath(Collections.singleton(Path.fromOSString(new File(directory).getCanonicalPath())), null);
        IStringVariableManager variables = VariablesPlugin.getDefault().getStringVariableManager();
        for (IProductType type : manager.getProductTypes())
        {
            for (IProduct product : manager.getProducts(type))
                System.out.println("product " + type.getId() + " " + product.getVersion() + " " + product.getLocation().toOSString());
            // The variable is built per product type and resolved through string substitution,
            // showing which root it yields for that type.
            String variable = "${ccs_product_root:" + type.getId() + "}";
            System.out.println(variable + " = " + variables.performStringSubstitution(variable));
        }
    }

    /** Prints the ids and resolved names of the templates that apply to the device. */
    private static void printTemplates(String deviceFamily, String partNumber) throws Exception
    {
        // The output type is fixed to executable, and the part number fills two argument slots.
        ProjectAttributes context = ProjectAttributes.createFrom(CTIInitializerCommand.createArguments(
            new OutputTypeReference("executable"), ICommonTypes.DeviceFamily.fromString(deviceFamily), null,
            partNumber, partNumber, true, null, null, null));
        // Sorting by id keeps the printed list independent of the order in which templates come
        // back.
        CommonProjectCorePlugin.getDefault().getProjectTemplates(context, false, false).getTemplates().stream()
            .sorted(Comparator.comparing(ProjectTemplateReference::getId))
            .forEach(template -> System.out.println("template " + template.getId() + ": " + template.getName()));
    }
}
