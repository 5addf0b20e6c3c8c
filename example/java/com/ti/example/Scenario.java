package com.ti.example;

import com.ti.common.project.core.internal.CommonProjectCorePlugin;

import org.osgi.framework.Bundle;

/**
 * The example scenario, run inside the plug-in bundle.
 */
public final class Scenario
{
    public static void run(String[] args) throws Exception
    {
        Bundle bundle = CommonProjectCorePlugin.getDefault().getBundle();
        System.out.println(bundle.getSymbolicName() + " is " + (bundle.getState() == Bundle.ACTIVE ? "ACTIVE" : "not active"));
    }
}
