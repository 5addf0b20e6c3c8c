package com.ti.common.project.core.test;

import com.ti.example.Host;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;

/**
 * Runs a test class inside the plug-in bundle: the host is started once per JVM and the test class is loaded through
 * the plug-in bundle (the tests live in its fragment), so it sees the started Eclipse platform.
 */
public class EquinoxRunner extends BlockJUnit4ClassRunner
{
    public EquinoxRunner(Class<?> testClass) throws InitializationError
    {
        super(load(testClass));
    }

    private static Class<?> load(Class<?> testClass) throws InitializationError
    {
        try
        {
            // The class is loaded by name through the plug-in bundle, giving a different Class
            // from the one JUnit passed in, and JUnit runs that one. Any failure is reported as a
            // class initialization error.
            return Host.start().loadClass(testClass.getName());
        }
        catch (Exception e)
        {
            throw new InitializationError(e);
        }
    }
}
