package com.ti.example;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.settings.AProjectSettings;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

/**
 * The caller's project settings: kept in the project's persistent properties (qualifier {@link #QUALIFIER}). The
 * keys {@link #DEVICE_FAMILY} and {@link #CCS_VERSION} give the device family and the CCS version that last saved
 * the project; {@code template.<name>} keys are template properties; the flags are "true" or absent.
 */
public class ExampleProjectSettings extends AProjectSettings
{
    public static final String QUALIFIER = "com.ti.example.settings";
    public static final String DEVICE_FAMILY = "deviceFamily";
    public static final String CCS_VERSION = "ccsVersion";
    private static final String TEMPLATE_PREFIX = "template.";

    @Override
    public ICommonTypes.DeviceFamily getDeviceFamily(IProject project)
    {
        ICommonTypes.DeviceFamily family = ICommonTypes.DeviceFamily.fromString(get(project, DEVICE_FAMILY));
        return family != null ? family : ICommonTypes.DeviceFamily.UNKNOWN;
    }

    @Override
    public Version getCCSVersionTag(IProject project)
    {
        return Version.parse(get(project, CCS_VERSION));
    }

    @Override
    public Map<String, String> getTemplateProperties(IProject project)
    {
        Map<String, String> properties = new LinkedHashMap<String, String>();
        try
        {
            for (Map.Entry<QualifiedName, String> e : project.getPersistentProperties().entrySet())
                if (QUALIFIER.equals(e.getKey().getQualifier()) && e.getKey().getLocalName().startsWith(TEMPLATE_PREFIX))
                    properties.put(e.getKey().getLocalName().substring(TEMPLATE_PREFIX.length()), e.getValue());
        }
        catch (CoreException x)
        {
            // a closed or missing project has no properties
        }
        return properties;
    }

    @Override
    public boolean getIgnoreDefaultDeviceSettings(IProject project)
    {
        return Boolean.parseBoolean(get(project, "ignoreDefaultDeviceSettings"));
    }

    @Override
    public boolean getIgnoreDefaultCCSSettings(IProject project)
    {
        return Boolean.parseBoolean(get(project, "ignoreDefaultCCSSettings"));
    }

    @Override
    public boolean isKernelProject(IProject project)
    {
        return Boolean.parseBoolean(get(project, "kernelProject"));
    }

    @Override
    public String get(IProject project, String attributeKey)
    {
        try
        {
            return project.getPersistentProperty(new QualifiedName(QUALIFIER, attributeKey));
        }
        catch (CoreException x)
        {
            return null;
        }
    }

    /** Persistent properties are written as they are set, so <code>force</code> needs nothing more. */
    @Override
    public void set(IProject project, String key, String value, boolean force)
    {
        try
        {
            project.setPersistentProperty(new QualifiedName(QUALIFIER, key), value);
        }
        catch (CoreException x)
        {
            throw new IllegalStateException(x);
        }
    }
}
