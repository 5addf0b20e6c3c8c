package com.ti.example;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Starts the host with the plug-in and runs {@link Scenario} inside the plug-in bundle (through the example fragment).
 */
public final class Main
{
    public static void main(String[] args) throws Exception
    {
        Class<?> scenario = Host.start().loadClass(Scenario.class.getName());
        scenario.getMethod("run", String[].class).invoke(null, (Object) args);
        EclipseStarter.shutdown();
        System.exit(0);
    }
}
