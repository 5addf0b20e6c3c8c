// Stand-in for com.ti.common.core.internal.ExternalReferenceParser of TI's sibling bundle com.ti.common.core (not
// available here): external reference files and the per-user directory, from a directory named by a system property.
package com.ti.common.core.internal;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Properties;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Reads external reference files: the {@code *.properties} files of the directory named by the system property
 * {@value #PROP__EXTERNAL_REFERENCE_DIR}. The same directory is the user's external-reference directory (it holds
 * the resource explorer breadcrumb file); without the property that is the user's home directory and there are no
 * reference files.
 */
public final class ExternalReferenceParser
{
    public static final String PROP__EXTERNAL_REFERENCE_DIR = "com.ti.common.core.externalReferenceDir"; //$NON-NLS-1$

    private ExternalReferenceParser()
    {
    }

    /**
     * Returns the external reference files, in name order.
     */
    public static Collection<File> getReferenceFiles()
    {
        String dir = System.getProperty(PROP__EXTERNAL_REFERENCE_DIR);
        File[] files = dir == null ? null : new File(dir).listFiles((d, name) -> name.endsWith(".properties")); //$NON-NLS-1$
        if (files == null)
            return new ArrayList<File>();
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    /**
     * Returns the value of a property of a reference file, or null if the file does not set it or cannot be read.
     */
    public static String getReferenceFilePropertyValue(File file, String key)
    {
        Properties properties = new Properties();
        try (Reader in = Files.newBufferedReader(file.toPath()))
        {
            properties.load(in);
        }
        catch (IOException x)
        {
            return null;
        }
        return properties.getProperty(key);
    }

    /**
     * Returns the user's external-reference directory.
     */
    public static IPath getUserExtRefDir()
    {
        return Path.fromOSString(System.getProperty(PROP__EXTERNAL_REFERENCE_DIR, System.getProperty("user.home"))); //$NON-NLS-1$
    }
}
