// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.ManagedBuildManager (CDT managed build is not
// available here): keeps the managed-build info of each workspace project in memory and offers the static services the
// plug-in calls.
package org.eclipse.cdt.managedbuilder.core;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.internal.core.settings.model.CConfigurationDescription;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.managedbuilder.internal.macros.BuildMacroProvider;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * The managed-build manager.
 */
public final class ManagedBuildManager
{
    private static final Map<IProject, IManagedBuildInfo> BUILD_INFOS = new ConcurrentHashMap<>();
    private static final IBuildMacroProvider MACRO_PROVIDER = new BuildMacroProvider();

    private ManagedBuildManager()
    {
    }

    /**
     * Creates (or replaces) the managed-build info of a project; it is also the project's IManagedProject, to which
     * configurations are added with {@code new Configuration(info.getManagedProject(), ...)}. The next read of the
     * project's info fires CProjectDescriptionEvent.LOADED.
     *
     * @param projectTypeId the id of the project type, or null for a project whose type is unknown
     */
    public static IManagedBuildInfo createBuildInfo(IProject project, String projectTypeId)
    {
        IManagedBuildInfo info = new ManagedBuildInfo(project, projectTypeId == null ? null : () -> projectTypeId);
        BUILD_INFOS.put(project, info);
        CProjectDescriptionManager.getInstance().unloaded(project);
        return info;
    }

    public static IManagedBuildInfo getBuildInfo(IResource resource)
    {
        return getBuildInfo(resource, true);
    }

    /**
     * Returns the build info of the resource's project, null if none was created or the project is closed. The first
     * read of a project's info fires CProjectDescriptionEvent.LOADED.
     */
    public static IManagedBuildInfo getBuildInfo(IResource resource, boolean forceLoad)
    {
        IProject project = resource.getProject();
        IManagedBuildInfo info = project.isOpen() ? BUILD_INFOS.get(project) : null;
        if (info != null)
        {
            CProjectDescriptionManager.getInstance().loaded(project, info);
        }
        return info;
    }

    /**
     * Sets the value of the option in the holder (a tool); see {@link Tool#setOptionValue(IOption, Object)}. The
     * resource info's configuration becomes dirty. Returns the option that holds the value, or null on failure.
     */
    public static IOption setOption(IResourceInfo resourceInfo, IHoldsOptions holder, IOption option, boolean value)
    {
        return set(resourceInfo, holder, option, Boolean.valueOf(value));
    }

    public static IOption setOption(IResourceInfo resourceInfo, IHoldsOptions holder, IOption option, String value)
    {
        return set(resourceInfo, holder, option, value);
    }

    public static IOption setOption(IResourceInfo resourceInfo, IHoldsOptions holder, IOption option, String[] value)
    {
        return set(resourceInfo, holder, option, Arrays.asList(value));
    }

    private static IOption set(IResourceInfo resourceInfo, IHoldsOptions holder, IOption option, Object value)
    {
        IOption result = ((Tool) holder).setOptionValue(option, value);
        if (result != null && resourceInfo != null)
        {
            resourceInfo.getParent().setDirty(true);
        }
        return result;
    }

    /**
     * Applies the project's state through CoreModel.setProjectDescription (firing its events) when forced or when a
     * configuration is dirty; false if the project has no build info or applying failed.
     */
    public static boolean saveBuildInfo(IProject project, boolean force)
    {
        IManagedBuildInfo info = getBuildInfo(project);
        if (info == null)
        {
            return false;
        }
        if (force || Arrays.stream(info.getManagedProject().getConfigurations()).anyMatch(IConfiguration::isDirty))
        {
            try
            {
                CoreModel model = CoreModel.getDefault();
                model.setProjectDescription(project, model.getProjectDescription(project));
            }
            catch (CoreException x)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns superId.suffix, with a random number for a null suffix.
     */
    public static String calculateChildId(String superId, String suffix)
    {
        return superId + '.' + (suffix != null ? suffix : ThreadLocalRandom.current().nextInt(Integer.MAX_VALUE));
    }

    /**
     * Returns the macro provider (never null).
     */
    public static IBuildMacroProvider getBuildMacroProvider()
    {
        return MACRO_PROVIDER;
    }

    public static IConfiguration getConfigurationForDescription(ICConfigurationDescription description)
    {
        return description == null ? null : ((CConfigurationDescription) description).getConfiguration();
    }

    /**
     * Returns the configuration's description within a new description of its project, or null for an extension
     * configuration.
     */
    public static ICConfigurationDescription getDescriptionForConfiguration(IConfiguration configuration)
    {
        IResource owner = configuration.getOwner();
        ICProjectDescription description = owner == null ? null
                : CoreModel.getDefault().getProjectDescription(owner.getProject());
        if (description != null)
        {
            for (ICConfigurationDescription c : description.getConfigurations())
            {
                if (c.getId().equals(configuration.getId()))
                {
                    return c;
                }
            }
        }
        return null;
    }
}
