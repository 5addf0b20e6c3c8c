/*
 * Boots an OSGi framework with EclipseStarter inside this JVM and installs every bundle by
 * reference, so jars and class directories are used in place. start() is synchronized and caches
 * the plug-in bundle, so later calls return it without booting a second framework. Platform
 * bundles come from the JVM class path, filtered by isPlatformBundle.
 */
package com.ti.example;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The host's part: boots Equinox in this JVM with the Eclipse platform bundles found on the class path, the plug-in
 * (target/classes) and the example fragment (target/test-classes), and returns the started plug-in bundle.
 */
public final class Host
{
    private static Bundle plugin;

    private Host()
    {
    }

    public static synchronized Bundle start() throws Exception
    {
        if (plugin != null)
            return plugin;

        Map<String, String> props = new HashMap<String, String>();
        // Fresh temporary instance and configuration areas, plus osgi.clean, keep a run from
        // reusing state left by an earlier one.
        props.put("osgi.instance.area", Files.createTempDirectory("instance").toUri().toString());
        props.put("osgi.configuration.area", Files.createTempDirectory("configuration").toUri().toString());
        props.put("eclipse.ignoreApp", "true");
        props.put("osgi.noShutdown", "true");
        props.put("osgi.clean", "true");
        props.put("osgi.parentClassloader", "app");
        // JUnit and Hamcrest classes are delegated to the application class loader, which is also
        // why their jars are not installed as bundles.
        props.put("org.osgi.framework.bootdelegation", "org.junit.*,junit.*,org.hamcrest.*");
        EclipseStarter.setInitialProperties(props);
        BundleContext context = EclipseStarter.startup(new String[0], null);

        List<Bundle> bundles = new ArrayList<Bundle>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
        {
            File file = new File(entry);
            if (file.isFile() && isPlatformBundle(file))
                bundles.add(context.installBundle("reference:" + file.toURI()));
        }
        // This class's code source is the fragment's directory, and the plug-in is the "classes"
        // directory beside it: target/test-classes gives target/classes.
        File testClasses = new File(Host.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Bundle bundle = context.installBundle("reference:" + new File(testClasses.getParentFile(), "classes").toURI());
        context.installBundle("reference:" + testClasses.toURI());

        // SCR starts first so it is active when the other bundles start.
        for (Bundle b : bundles)
            if ("org.apache.felix.scr".equals(b.getSymbolicName()))
                b.start();
        // Fragments cannot be started; the rest start lazily, by their activation policy.
        for (Bundle b : bundles)
            if (b.getHeaders().get("Fragment-Host") == null)
                b.start(Bundle.START_ACTIVATION_POLICY);
        for (Bundle b : bundles)
            if ("org.eclipse.core.runtime".equals(b.getSymbolicName()))
                b.start();
        bundle.start();
        return plugin = bundle;
    }

    private static boolean isPlatformBundle(File file) throws Exception
    {
        // The framework jar already runs as the system bundle, so it is skipped.
        if (!file.getName().endsWith(".jar") || file.getName().startsWith("org.eclipse.osgi-")
            || file.getName().startsWith("junit") || file.getName().startsWith("hamcrest"))
            return false;
        try (JarFile jar = new JarFile(file))
        {
            return jar.getManifest() != null && jar.getManifest().getMainAttributes().getValue("Bundle-SymbolicName") != null;
        }
    }
}
