package com.ti.example;

import com.ti.common.project.core.internal.CommonProjectCorePlugin;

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
        if (args.length > 0)
            printProducts(args[0]);
        if (args.length > 2)
            printTemplates(args[1], args[2]);
    }

    /** Prints each product discovered in the directory (type id, version, location) and its ccs_product_root. */
    private static void printProducts(String directory) throws Exception
    {
    }

    /** Prints the ids and resolved names of the templates that apply to the device. */
    private static void printTemplates(String deviceFamily, String partNumber) throws Exception
    {
    }
}
