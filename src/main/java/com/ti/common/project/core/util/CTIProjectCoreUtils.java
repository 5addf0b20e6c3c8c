package com.ti.common.project.core.util;

import com.ti.common.core.ICommonTypes;
import com.ti.common.core.internal.CommonCorePlugin;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.build.CTIConfigurationBuildMacroSupplier;
import com.ti.common.project.core.internal.events.ProjectStateMonitor;
import com.ti.common.project.core.internal.legacy.MacroContainingPath;
import com.ti.common.project.core.internal.options.IXOptionCommandGenerator;
import com.ti.common.project.core.internal.settings.AConfigurationSettings;
import com.ti.common.project.core.internal.settings.AProjectSettings;
import com.ti.common.project.core.internal.tools.IToolChainPropertyProvider;
import com.ti.common.project.core.products.IProduct;
import com.ti.common.project.core.products.IProductType;
import com.ti.common.project.core.products.ProductReference;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.core.settings.model.util.CDataUtil;
import org.eclipse.cdt.make.core.MakeProjectNature;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionCommandGenerator;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.core.ManagedCProjectNature;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.macros.FileContextData;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.URIUtil;

/**
 * Utility methods for projects, build configurations, tools and options of
 * the managed build system.
 * 
 * @noextend This class is not intended to be extended by clients.
 */
public class CTIProjectCoreUtils {

	// ----------------------------------------------------------------------------
	// Constants:
	// ----------------------------------------------------------------------------

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	private static final String SPACE = " "; //$NON-NLS-1$
	private static final String QUOTE = "\""; //$NON-NLS-1$
	private static final String SLASH = "/"; //$NON-NLS-1$
	private static final String UNDERSCORE = "_"; //$NON-NLS-1$
	/**
	 * In this MessageFormat pattern the single-quoted braces are literal, so the argument X yields
	 * "${X}".
	 */
	private static final String FMT__MACRO_REF = "$'{'{0}'}'"; //$NON-NLS-1$
	
	// ----------------------------------------------------------------------------
	// Public Inner Classes:
	// ----------------------------------------------------------------------------
	
	/**
	 * Utility for monitoring and collecting output from an {@link InputStream}.
	 *
	 */
	public static class StreamReader extends Thread {
		
		private BufferedReader in;
		private CharArrayWriter out;
		private ACallback callback;
		
		/**
		 * Receives output as it is read. lineByLine picks onLine, called once per line without its
		 * terminator, or onText, called with chunks of up to 2048 characters whose boundaries can
		 * split lines. The default constructor picks chunks, and only the chosen method is ever
		 * called.
		 */
		public static abstract class ACallback {
			
			private final boolean lineByLine;
			
			public ACallback() {
				this(false);
			}
			
			public ACallback(boolean lineByLine) {
				this.lineByLine = lineByLine;
			}
			
			public void onLine(String line) {
				// override me.
			}

			public void onText(String text) {
				// override me.
			}
			
		}
		
		public StreamReader(InputStream is){
			this(is, null);
		}

		/**
		 * The stream is decoded with the platform default charset. With a callback, output goes
		 * only to the callback and getResult stays empty. Without one, the whole output is
		 * buffered in memory.
		 */
		public StreamReader(InputStream is, ACallback callback){
			in = new BufferedReader(new InputStreamReader(is));
			out = new CharArrayWriter(2048);
			this.callback = callback;
		}
		
		@Override
		public void run(){
			// Reads until end of stream. Each delivery runs while holding this reader's monitor
			// and is followed by notify, so a thread waiting on the reader wakes after every line
			// or chunk. A slow callback holds up reading.
			try {
				int c;
				if (callback != null) {
					if (callback.lineByLine) {
						for (String line = in.readLine(); line != null; line = in.readLine()) {
							synchronized (this) {
								callback.onLine(line);
								this.notify();
							}
						}
					}
					else {
						char[] b = new char[2048];
						for (c = in.read(b); c != -1; c = in.read(b)) {
							synchronized (this) {
								callback.onText(String.valueOf(b, 0, c));
								this.notify();
							}
						}
					}
				}
				else {
					char[] b = new char[2048];
					for(c = in.read(b); c != -1; c = in.read(b)){
						out.write(b, 0, c);
					}
				}
			} 
			catch(IOException ix){
				// A read error ends the thread quietly. Whatever was delivered or buffered before
				// the error remains.
				return;
			}
		}
		
		/**
		 * Returns what has been buffered so far, so join the thread first to get the complete
		 * output.
		 */
		public String getResult(){
			return out.toString();
		}
	}

	// ----------------------------------------------------------------------------
	// Main Subsystems:
	// ----------------------------------------------------------------------------
	
	/**
	 * This method will determine if an {@link IProject} has a C/C++ style nature
	 * or not and thus associated resources.
	 * @param project The targeted {@link IProject} object to test.
	 * @return <code>true</code> if the project has a C/C++ style
	 * 	nature. Returns <code>false</code> otherwise.
	 * @see CTIProjectCoreUtils
	 */
	public static boolean isCProject(IProject project) {
		try {
			return project.hasNature("org.eclipse.cdt.core.cnature"); //$NON-NLS-1$
		} catch (CoreException cx) {
			return false;
		}
	}
	
	/**
	 * This method will determine if an {@link IProject} has a Managed Build
	 * project nature or not and thus associated resources.
	 * @param project The targeted {@link IProject} object to test.
	 * @return <code>true</code> if the project has a Managed Build
	 * 	nature. Returns <code>false</code> otherwise.
	 * @see CTIProjectCoreUtils
	 */
	public static boolean isManagedBuildProject(IProject project) {
		try {
			return project.hasNature(ManagedCProjectNature.MNG_NATURE_ID);
		} catch (CoreException cx) {
			return false;
		}
	}
	
	/**
	 * This method will determine if an {@link IProject} has a Standard-Build
	 * project nature or not and thus associated resources.
	 * @param project The targeted {@link IProject} object to test.
	 * @return <code>true</code> if the project has a Standard build
	 * 	nature. Returns <code>false</code> otherwise.
	 * @see CTIProjectCoreUtils
	 */
	public static boolean isStandardBuildProject(IProject project) {
		try {
			return project.hasNature(MakeProjectNature.NATURE_ID);
		} catch (CoreException cx) {
			return false;
		}
	}

	/**
	 * This method will determine if an {@link IProject} is a legacy MSP432
	 * project created with a CCS version older than 6.1.3 whose settings
	 * have not yet been marked as fixed.
     * @param project The targeted {@link IProject} object to test.
     * @return <code>true</code> if the project is a legacy MSP432 project that
     * 	has not been fixed yet.
	 */
	public static boolean isLegacyMSP432Project(IProject project) {
		AProjectSettings psm = getProjectSettingsManager();
		// Returns true only when all three hold: the device family is MSP432, the CCS version tag
		// is older than 6.1.3, and nothing is stored under "TICLD_1276". Any non-null stored value
		// counts as fixed.
		if ((psm.getDeviceFamily(project) == ICommonTypes.DeviceFamily.MSP432) &&
			 psm.getCCSVersionTag(project).isOlderThan(Version.parse("6.1.3"))) {
			
			if(psm.get(project, "TICLD_1276") != null) { //$NON-NLS-1$
				// Already been fixed once before...
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Marks a legacy MSP432 project as fixed.
	 */
	public static void markFixed_legacyMSP432Project(IProject project) {
		AProjectSettings psm = getProjectSettingsManager();
		// From now on, isLegacyMSP432Project returns false for this project.
		psm.set(project, "TICLD_1276", "fixed", true); //$NON-NLS-1$
	}
	
	/**
	 * Service accessor to the package level settings management subsystem API
	 * for programmatic storage and retrieval of project specific settings not
	 * during in standard build properties.
	 * @return The instance of a class supporting the
	 * 	{@link AProjectSettings} abstract class.
	 */
	public static AProjectSettings getProjectSettingsManager(){
		return CommonProjectCorePlugin.getDefault().getProjectCoreInterfaceFactory().getProjectSettingsManager();
	}
	
	// ----------------------------------------------------------------------------
	// Build Info:
	// ----------------------------------------------------------------------------
	
	/**
	 * Service accessor to the {@link IManagedBuildInfo} of the provided
	 * {@link IProject}. If the project has a managed nature then the method
	 * should never return <code>null</code>.
	 * @param project The targeted {@link IProject}.
	 * @return The {@link IManagedBuildInfo} or <code>null</code> if the
	 * 	methods fails or the targeted project is <b>not</b> of a managed type at
	 * 	present.
	 */
	public static IManagedBuildInfo getBuildInfo(IProject project){
		return getBuildInfo(project, true);
	}
	
	/**
	 * Service accessor to the {@link IManagedBuildInfo} of the provided
	 * {@link IProject}. If the project has a managed nature then the method
	 * should never return <code>null</code>.
	 * @param project The targeted {@link IProject}.
	 * @param forceLoad if <code>true</code> then MBS should force a load of the
	 * 	internal MBS data-model from the underlying project data.
	 * @return The {@link IManagedBuildInfo} or <code>null</code> if the
	 * 	methods fails or the targeted project is <b>not</b> of a managed type at
	 * 	present.
	 */
	public static IManagedBuildInfo getBuildInfo(IProject project, boolean forceLoad){
		// Null and non-managed projects return null before ManagedBuildManager is asked.
		if(project == null){
			return null;
		}
		if(!isManagedBuildProject(project)){
			return null;
		}
		return ManagedBuildManager.getBuildInfo(project, forceLoad);
	}
	
	public static IPath getBuildDirectory(IProject project) {
		IConfiguration configuration = getActiveBuildConfiguration(project);
		if (configuration == null)
			return null;
		
		return getBuildDirectory(configuration);
	}
	
	/**
	 * Always the folder named after the configuration under the project location. For example,
	 * /ws/app with "Debug" gives /ws/app/Debug.
	 */
	public static IPath getBuildDirectory(IConfiguration configuration) {
		IProject project = configuration.getOwner().getProject();
		return project.getLocation().append(configuration.getName());
	}
	
	/**
	 * Composes the location of the build-artifact for a specified
	 * configuration based on its naming rules.
	 * <p>
	 * For example, if the configuration's artifact-name is "AppName", and its
	 * artifact-extension is "out", and the ones of its {@link ITool linker}
	 * tools and / or it {@link ITool archiver} is "lib", then the returned
	 * path would be <code>＃projectLoc＃/＃buildConfigName＃/libAppName.out</code>.
	 * @param project The targeted {@link IProject}.
	 * @return The absolute location of the artifact or an empty path for
	 * 	<code>null</code> if the location could not be resolved.
	 */
	public static IPath getBuildArtifactLocation(IProject project) {
		IConfiguration configuration = getActiveBuildConfiguration(project);
		if (configuration == null)
			return Path.EMPTY;
		
		return getBuildArtifactLocation(configuration);
	}
	
	/**
	 * Composes the location of the build-artifact for a specified
	 * configuration based on its naming rules.
	 * <p>
	 * For example, if the configuration's artifact-name is "AppName", and its
	 * artifact-extension is "out", and the ones of its {@link ITool linker}
	 * tools and / or it {@link ITool archiver} is "lib", then the returned
	 * path would be <code>＃projectLoc＃/＃buildConfigName＃/libAppName.out</code>.
	 * @param configuration The targeted build configuration.
	 * @return The absolute location of the artifact or an empty path for
	 * 	<code>null</code> if the location could not be resolved.
	 */
	public static IPath getBuildArtifactLocation(IConfiguration configuration) {
		String artifactName = configuration.getArtifactName();
		String artifactExtension = configuration.getArtifactExtension();
		String outputPrefix = null;
		ITool targetTool;
		
		// The output of a linker is the artifact. However, if the project is a
		// library, the linker output is an archive, for example .a for gnu, so
		// the output of the archiver is then the artifact, not the output of
		// the linker. So, initialize to the linker but fallback to the archive
		// if we find it.
		targetTool = getLinkerTool(configuration.getToolChain());
		if(targetTool == null){
			targetTool = getArchiverTool(configuration.getToolChain());
		}
		if(targetTool != null){
			outputPrefix = targetTool.getOutputPrefix();
		}
		
		// Compose the artifact name...
		
		if(artifactExtension != null && (artifactExtension = artifactExtension.trim()).length() != 0){
			artifactName = new StringBuilder(String.valueOf(artifactName)).append('.').append(artifactExtension).toString();
		}
		// The prefix goes onto the last segment only, and MacroContainingPath keeps macro
		// references intact while splitting. For example, "bin/AppName.out" with prefix "lib"
		// gives "bin/libAppName.out".
		if(outputPrefix != null && !(outputPrefix = outputPrefix.trim()).isEmpty()){
			IPath artifactPath = MacroContainingPath.fromOSString(artifactName);
			artifactName = artifactPath.removeLastSegments(1).
					append(new StringBuilder(outputPrefix).append(artifactPath.lastSegment()).toString()).toString();
		}
		
		// Expand the build macros...
		
		artifactName = unquote(expandMacros(artifactName, configuration));
		// A failed macro expansion yields null and thus an empty path rather than an exception.
		if(artifactName == null){
			return Path.EMPTY;
		}
		
		// Resolve location...
		
		IPath artifactPath = Path.fromOSString(artifactName);
		// Relative names resolve under the configuration folder of the project. For example,
		// location /ws/app, configuration Debug and "libAppName.out" give
		// /ws/app/Debug/libAppName.out. An absolute name is kept as is. Without a local project
		// location the result is empty.
		if(!artifactPath.isAbsolute()){
			IPath projectLocation = configuration.getOwner().getProject().getLocation();
			if(projectLocation == null){
				return Path.EMPTY;
			}
			artifactPath = projectLocation.append(configuration.getName()).append(artifactPath);
		}
		return artifactPath;
	}
	
	/**
	 * Service accessor to the {@link IManagedProject} of the provided
	 * {@link IProject}.
	 * @param project The targeted {@link IProject}.
	 * @return The {@link IManagedProject} or <code>null</code> if the
	 * 	methods fails or the targeted project is not of a managed type. Kind
	 * 	of redundant.
	 */
	public static IManagedProject getManagedProject(IProject project){
		IManagedBuildInfo buildInfo = getBuildInfo(project);
		if(buildInfo == null){
			return null;
		}
		return buildInfo.getManagedProject();
	}
	
	/**
	 * Tests if the specified file can be built by the CG Tools used by
	 * the project having some interesting permutations. The
	 * default-configuration is used during these tests.
	 * @param file The targeted file.
	 * @return <b><code>true</code></b> if the resource is buildable or 
	 * 	<b><code>false</code></b> otherwise.
	 */
	public static boolean isBuildableFile(IFile file) {
		IManagedBuildInfo buildInfo = getBuildInfo(file.getProject());
		if (buildInfo == null)
			return false;
		
		// Only the default configuration is consulted. The file must have an extension that
		// configuration builds, and it must not lie in a configuration output folder.
		IConfiguration configuration = buildInfo.getDefaultConfiguration();
		if (configuration == null)
			return false;
		
		// Does it build at all?
		if (!configuration.buildsFileType(file.getFileExtension()))
			return false;
		
		return isBuildableResource(file, buildInfo);
	}
	
	public static boolean isCompileableSourceFile(IFile file) {
		IManagedBuildInfo buildInfo = getBuildInfo(file.getProject());
		if (buildInfo == null)
			return false;
		
		IConfiguration configuration = buildInfo.getDefaultConfiguration();
		if (configuration == null)
			return false;
		
		// Does it build at all?
		ITool[] compilerTools = getCompilerTools(configuration.getToolChain());
		if (compilerTools == null)
			return false;
		
		// Only compiler tools count; a file built solely by another tool is not compileable. The
		// first compiler that accepts the extension decides.
		for (ITool compilerTool : compilerTools)
			if (compilerTool.buildsFileType(file.getFileExtension()))
				return isBuildableResource(file, buildInfo);
		
		return false;
	}
	
	/**
	 * Tests if the specified resource can be built, that is, it is not a
	 * resource from a build configuration whose output has been made
	 * visible inside the projects model.
	 *   
	 * @param resource The targeted resource to interrogate.
	 * @return <b><code>true</code></b> if the resource is buildable or 
	 * 	<b><code>false</code></b> otherwise.
	 */
	public static boolean isBuildableResource(IResource resource) {
		IManagedBuildInfo buildInfo = getBuildInfo(resource.getProject());
		if (buildInfo == null)
			return false;
		
		return isBuildableResource(resource, buildInfo);
	}
	
	public static boolean isBuildableResource(IResource resource, IManagedBuildInfo buildInfo) {
		return !isGeneratedResource(resource, buildInfo);
	}
	
	public static boolean isGeneratedResource(IResource resource) {
		IManagedBuildInfo buildInfo = getBuildInfo(resource.getProject());
		if (buildInfo == null)
			return false;
		
		return isGeneratedResource(resource, buildInfo);
	}
	
	/**
	 * Tests if the resource is from a build configuration whose output has been
	 * made visible inside the projects model, meaning that is is likely to
	 * be one of its intermediates, etc.
	 * <p>
	 * The resource does not have to exist.
	 * 
	 * @param resource
	 * @param buildInfo
	 * @return <code>true</code>/<code>false</code>
	 */
	public static boolean isGeneratedResource(IResource resource, IManagedBuildInfo buildInfo) {
		IPath path = resource.getProjectRelativePath();
		
		String[] configNames = buildInfo.getConfigurationNames();
		if (configNames == null)
			return false;
		
		// Any configuration counts here, not only the active one. For example, "Debug/main.obj" is
		// generated when a "Debug" configuration exists. Only the path is used, so the resource
		// need not exist.
		for (String configName : configNames) {
			IPath root = new Path(configName);
			if (root.isPrefixOf(path))
				return true;
		}
		return false;
	}
	
	/**
	 * Returns if the project-relative resource is excluded from the build. A
	 * resource may be excluded at some level in its hierarchy, or by being
	 * inside a folder whose name starts with ".".
	 * <p>
	 * For example, the folder "src" could be excluded in the build, but the
	 * resource "src/foo.txt" would not know about is unless explicitly tested.
	 * <p>
	 * The resource does not have to exist.
	 * 
	 * @param resource project relative resource
	 * @return <code>true</code>/<code>false</code>
	 */
	public static boolean isExcludedFromBuild(IResource resource) {
		IConfiguration configuration = getActiveBuildConfiguration(resource.getProject());
		if (configuration == null)
			return false;
		
		return isExcludedFromBuild(resource, configuration);
	}
	
	/**
	 * Returns if the project-relative resource is excluded from the build. A
	 * resource may be excluded at some level in its hierarchy, or by being
	 * inside a folder whose name starts with ".".
	 * <p>
	 * For example, the folder "src" could be excluded in the build, but the
	 * resource "src/foo.txt" would not know about is unless explicitly tested.
	 * <p>
	 * The resource does not have to exist.
	 * 
	 * @param resource project relative resource
	 * @param configuration
	 * @return <code>true</code>/<code>false</code>
	 */
	public static boolean isExcludedFromBuild(IResource resource, IConfiguration configuration) {
		// A container is checked itself, and a file is checked from its parent upward. Any folder
		// up to the project whose name starts with "." excludes it. A file's own name is not
		// tested, so ".x.c" inside "src" falls through to the source-entry check.
		IContainer parent = resource instanceof IContainer ? (IContainer)resource : resource.getParent();
		while (parent.getType() != IResource.PROJECT) {
			if (parent.getName().startsWith("."))
				return true;
			parent = parent.getParent();
		}
		return CDataUtil.isExcluded(resource.getProjectRelativePath(), configuration.getSourceEntries());
	}
	
	// ----------------------------------------------------------------------------
	// Build Configurations:
	// ----------------------------------------------------------------------------

	/**
	 * Return the active {@link IConfiguration build-configuration} for the
	 * targeted {@link IProject}.
	 * @param project The targeted {@link IProject}.
	 * @return The active {@link IConfiguration} or <code>null</code> if
	 * 	not found.
	 */
	public static IConfiguration getActiveBuildConfiguration(IProject project){
		IManagedBuildInfo buildInfo = getBuildInfo(project);
		if(buildInfo == null){
			return null;
		}
		return buildInfo.getDefaultConfiguration();
	}
	
	/**
	 * Return an array of the {@link IConfiguration build-configurations} for
	 * the targeted {@link IProject}.
	 * @param project The targeted {@link IProject}.
	 * @return The array of {@link IConfiguration} or <code>null</code> if
	 * 	not found.
	 */
	public static IConfiguration[] getBuildConfigurations(IProject project){
		IManagedProject mProject = getManagedProject(project);
		if(mProject == null){
			return null;
		}
		return mProject.getConfigurations();
	}

	/**
	 * Finds the extant configuration of the given name from the given project,
	 * or null if it was not found.
	 * @param name name of a configuration to find.
	 * @param project The targeted {@link IProject}.
	 * @return The {@link IConfiguration} for the requested name or
	 * 	<b><code>null</code></b> if the configuration does not exist or false
	 * 	otherwise.
	 */
	public static IConfiguration findBuildConfigurationByName(String name, IProject project){
		IManagedProject mProject = getManagedProject(project);
		if(mProject == null){
			return null;
		}
		for(IConfiguration configuration : mProject.getConfigurations()){
			if(configuration.getName().equals(name)){
				return configuration;
			}
		}
		return null;
	}

	/**
	 * Returns the configuration to which this {@link ITool tool} is attached,
	 * regardless of how deeply it is nested, etc.
	 * <p>
	 * If the tool is a general fixed tool, then the {@link IConfiguration}
	 * returned is the one owning the {@link IToolChain}. If the tool is specific
	 * to a resource, then the parent of the {@link IResourceConfiguration} is
	 * returned.
	 * 
	 * @param tool The tool to find the configuration for.
	 * @return The {@link IConfiguration} or <code>null</code> and
	 * 	<code>null</code> is returned if it was neither a general tool nor a
	 * 	resource tool.
	 */
	public static IConfiguration getConfiguration(ITool tool) {
		IBuildObject parent = tool.getParent();
		if (parent instanceof IToolChain) {
			return ((IToolChain)parent).getParent();
		}
		else if (parent instanceof IResourceConfiguration) {
			return ((IResourceConfiguration)parent).getParent();
		}
		
		return null;
	}
	
	// ----------------------------------------------------------------------------
	// Tools:	
	// ----------------------------------------------------------------------------

	/**
	 * Service accessor to the {@link IToolChainPropertyProvider} for the
	 * targeted project. There is not caching occurring as the provider is
	 * resolved from the currently selected {@link IProjectRuntimePolicy}
	 * implementation in place.
	 * @param project The targeted {@link IProject}.
	 * @return The {@link IToolChainPropertyProvider} or <code>null</code> if
	 * 	the methods fails.
	 */
	public static IToolChainPropertyProvider getToolChainPropertyProvider(IProject project){
		IConfiguration configuration = getActiveBuildConfiguration(project);
		if(configuration == null){
			return null;
		}
		return getToolChainPropertyProvider(configuration);
	}
	
	/**
	 * Service accessor to the {@link IToolChainPropertyProvider} for the
	 * targeted build {@link IConfiguration}. There is not caching occurring as
	 * the provider is resolved from the currently selected
	 * {@link IProjectRuntimePolicy} implementation in place.
	 * @param configuration the build configuration of interest.
	 * @return The {@link IToolChainPropertyProvider} or <code>null</code> if
	 * 	the methods fails.
	 */
	public static IToolChainPropertyProvider getToolChainPropertyProvider(IConfiguration configuration){
		return getToolChainPropertyProvider(configuration.getToolChain());
	}
	
	/**
	 * Service accessor to the {@link IToolChainPropertyProvider} for the
	 * targeted build {@link IToolChain}.
	 * <p><b>NOTE:</b><br>
	 * There is not caching occurring as the provider is resolved from the
	 * currently selected {@link IProjectRuntimePolicy} implementation in place.
	 * @param toolChain the build tool-chain of interest.
	 * @return The {@link IToolChainPropertyProvider} or <code>null</code> if
	 * 	the methods fails.
	 */
	public static IToolChainPropertyProvider getToolChainPropertyProvider(IToolChain toolChain){
		return CommonProjectCorePlugin.getDefault().getToolChainPropertyProvider(toolChain);
	}
	
	/**
	 * Returns the set of Tool IDs that are supported by the provider of the
	 * specified tool-chain.
	 * @param toolChain the build tool-chain of interest.
	 * @return the supported tool-IDs (immutable) or an empty set, never
	 * 	<code>null</code>.
	 */
	public static Set<String> getSupportedToolBaseIds(IToolChain toolChain) {
		return getToolChainPropertyProvider(toolChain).getSupportedToolTypes();
	}
	
	/**
	 * Returns the tools from the specified tool-chain that are of the
	 * specified tool-type.
	 * @param toolChain the build tool-chain of interest.
	 * @param baseId the type ID of the tool.
	 * @return an array of string values or <code>null</code> for none.
	 */
	public static ITool[] getToolsByBaseId(IToolChain toolChain, String baseId) {
		return getToolChainPropertyProvider(toolChain).getToolsByType(baseId);
	}
	
	/**
	 * Returns the compiler tools (all configurations).
	 * @param toolChain the build tool-chain of interest.
	 * @return an array of {@link ITool}s or <code>null</code> if a compiler tool cannot be identified.
	 */
	public static ITool[] getCompilerTools(IToolChain toolChain) {
		return getToolChainPropertyProvider(toolChain).getCompilerTools();
	}
	
	/**
	 * Returns the primary compiler tool.
	 * @return the compiler tool or <code>null</code> if a compiler tool cannot be identified.
	 */
	public static ITool getCompilerTool(IToolChain toolChain) {
		ITool[] tools = getCompilerTools(toolChain);
		if (tools == null || tools.length == 0)
			return null;
		
		// The first compiler tool is treated as the primary one.
		return tools[0];
	}
	
	/**
	 * Returns the linker tool.
	 * @return the linker tool or <code>null</code> if a linker tool cannot be
	 * 	identified.
	 */
	public static ITool getLinkerTool(IToolChain toolChain) {
		return getToolChainPropertyProvider(toolChain).getLinkerTool();
	}
	
	/**
	 * Returns the archive tool.
	 * @return the archive tool or <code>null</code> if an archive tool cannot be
	 * 	identified.
	 */
	public static ITool getArchiverTool(IToolChain toolChain) {
		return getToolChainPropertyProvider(toolChain).getArchiverTool();
	}
	
	/**
	 * Returns the sysconfig tool.
	 * @return the sysconfig tool or <code>null</code> if an sysconfig tool cannot be
	 * 	identified.
	 */
	public static ITool getSysConfigTool(IToolChain toolChain) {
		return getToolChainPropertyProvider(toolChain).getSysConfigTool();
	}

	/**
	 * Returns the hex tool.
	 * @return the hex tool or <code>null</code> if an hex tool cannot be
	 * 	identified.
	 */
	public static ITool getHexTool(IToolChain toolChain) {
		return getToolChainPropertyProvider(toolChain).getHexTool();
	}

	/**
	 * Resolves the specified tool from the <code>tools</code> array
	 * that is or inherits from a superClass having the specified ID. Note
	 * that the superClass' ID is matched, as opposed to the relevant fields
	 * of the tool itself or that of an extension superClass of the
	 * specified
	 * @param tools The tools array.
	 * @param superClassId The superClass ID of the specified tool.
	 * @return The {@link ITool} or <code>null</code> if this method fails. 
	 */
	public static ITool getFirstToolBySuperClassId(ITool[] tools, String superClassId){
		if(superClassId == null){
			return null;
		}
		// Returns the element of tools, not the matching ancestor. The earliest element in array
		// order wins, and each tool's own id is tested before its superclasses.
		for(ITool tool : tools){
			ITool sc = tool;
			while(sc != null){
				if(superClassId.equals(sc.getId())){
					return tool;
				}
				sc = sc.getSuperClass();
			}
		}
		return null;
	}
	
	// ----------------------------------------------------------------------------
	// Options:
	// ----------------------------------------------------------------------------

	/**
	 * Finds the {@link ITool} and {@link IOption} within this
	 * configuration that matches (has or inherits) with the specified
	 * option ID.
	 * @param configuration The configuration to query.
	 * @param optionId The option ID of interest.
	 * @return an array with two elements. The first element is an
	 * 	{@link ITool} and the second element an {@link IOption}. In other
	 * 	words, the array is structured like <code>{ ITool, IOption }</code>. This
	 * 	method can also return <code>null</code> if nothing was found.
	 */
	public static Object[] getOption(IConfiguration configuration, String optionId) {
		/*
		 * I do not know the tool which will have the option. So, I have to search
		 * each and every tool. 
		 */
		for(ITool tool : configuration.getToolChain().getTools()){
			// The first tool in tool-chain order that holds the option wins.
			IOption option = CTIProjectCoreUtils.getOptionById(tool, optionId);
			if(option != null){
				return new Object[]{tool, option};
			}
		}
		return null;
	}
	
	/**
	 * Finds the {@link ITool} and {@link IOption} within this resource
	 * configuration that matches (has or inherits) with the specified
	 * option ID.
	 * @param configuration The configuration to query.
	 * @param optionId The option ID of interest.
	 * @return an array with two elements. The first element is an
	 * 	{@link ITool} and the second element an {@link IOption}. In other
	 * 	words, the array is structured like <code>{ ITool, IOption }</code>. This
	 * 	method can also return <code>null</code> if nothing was found.
	 */
	public static Object[] getOption(IResourceConfiguration configuration, String optionId) {
		/*
		 * I do not know the tool which will hold the option. So, I have to search
		 * each and every tool. 
		 */
		for(ITool tool : configuration.getTools()){
			IOption option = CTIProjectCoreUtils.getOptionById(tool, optionId);
			if(option != null){
				return new Object[]{tool, option};
			}
		}
		return null;
	}

	/**
	 * Finds the {@link IOption} within this tool that <b>exactly</b> matches
	 * the specified option tag.
	 * @param tool The targeted tool.
	 * @param optionTag The option tag to search for.
	 * @return An IOption or <code>null</code> if not found.
	 */
	public static IOption getOptionByTag(ITool tool, String optionTag) {
		/*
		 * Try to find the option from the ones available for this tool...
		 * as it may have been overridden at a higher level of inheritance.
		 */
		ITool superClass = tool;
		// Each level of the tool's superclass chain yields an id made from its extension
		// superclass and the tag. Every such id is looked up on the original tool, from the lowest
		// level upward. A level with no extension superclass gives a null id and is passed over.
		while(superClass != null){
			String optionId = composeOptionId(superClass, optionTag);
			IOption option = getOptionById(tool, optionId);
			if(option != null){
				return option;
			}
			superClass = superClass.getSuperClass();
		}
		return null;
	}
	
	/**
	 * Finds the {@link IOption} within this tool that matches (has or inherits)
	 * with the specified option ID.
	 * @param tool The targeted tool.
	 * @param optionId The option ID of interest.
	 * @return an IOption or <code>null</code> if not found or invalid.
	 */
	public static IOption getOptionById(ITool tool, String optionId) {
		if(optionId == null){
			return null;
		}
		// With '*', the pattern is tested against each option id and its superclass ids, taking
		// options in the tool's order. The first hit decides. If that option is invalid, the
		// result is null and later options are not checked.
		if(optionId.contains("*")){ //$NON-NLS-1$
			optionId = convertIntoRegex(optionId);
			IOption option;
			for(IOption targetOption : tool.getOptions()){
				option = targetOption;
				do {
					if(option.getId().matches(optionId)){
						return targetOption.isValid() ? targetOption : null;
					}
					option = option.getSuperClass();
				} while(option != null);
				// Continue to search.
			}
			return null;
		}
		// Without '*', the id must match exactly through the tool's superclass-id lookup.
		return tool.getOptionBySuperClassId(optionId);
	}
	
	/**
	 * For the specified project and its currently selected configuration,
	 * attempts to return the {@link IOption} represented by this option
	 * alias, if such an alias has been defined, otherwise returns
	 * <code>null</code>.
	 * <p>The option is resolved from the currently selected build
	 * configuration.
	 * @param optionAlias The option alias whose option should be
	 * 	returned.
	 * @param project The targeted {@link IProject}.
	 * @return The matching {@link IOption} or <code>null</code> if not found.
	 * @see #findOptionByAlias(String, ITool)
	 */
	public static IOption findOptionByAlias(String optionAlias, IProject project) {
		IConfiguration configuration = getActiveBuildConfiguration(project);
		if (configuration == null)
			return null;
		
		for (ITool tool : configuration.getToolChain().getTools()) {
			IOption option = findOptionByAlias(optionAlias, tool);
			if (option != null)
				return option;
		}
		return null;
	}
	
	/**
	 * Attempts to return the {@link IOption} represented by this option alias
	 * for the provided {@link ITool}, if such an alias has been defined,
	 * otherwise returns <code>null</code>.
	 * <p>
	 * An alias, for example "optimization", can map to an option, such as
	 * "--opt_level", which is further aliased with a level name, like 0, 1, 2,
	 * 3, or "off". So, if optionAlias is "optimization!2", the value of the
	 * option "--opt_level" will be 2. The name of the value is typically the
	 * value itself, but does not have to be. In this case "off" is just "0" with
	 * an alternate name. An option's value is the value of an enumeration. The
	 * value can also be a boolean or a user-supplied string or file list.
	 * 
	 * @param optionAlias option alias
	 * @param tool The targeted tool.
	 * @return {@link IOption}
	 */
	public static IOption findOptionByAlias(String optionAlias, ITool tool) {
		if (optionAlias == null)
			return null;
		
		// First try to find the option based on the exact alias. This will be
		// needed for enumerated values that have a default value, like -O for
		// optimization.
		String tag = getOptionTag(optionAlias, tool);
		if (tag == null) {
			// The alias did not map to an option, so try the bang (not)
			// alias, as used for boolean options.
			tag = getOptionTag('!' + optionAlias, tool);
			if(tag == null){
				return null;
			}
		}
		/*
		 * Try to find the option from the ones available for this tool... as it
		 * may have been overridden at a higher level of inheritance.
		 */

		IOption option = getOptionByTag(tool, tag);
		if (option != null)
			return option;
		
		// Try again, maybe the level was given.
		int dotIndex = tag.indexOf('.');
		if (dotIndex != -1) {
			tag = tag.substring(0, dotIndex);
			option = getOptionByTag(tool, tag);
			if (option != null)
				return option;
		}
		
		return null;
	}
	
	/**
	 * Aliases are keyed by the root option holder of the tool's first option. A tool without
	 * options has no aliases and yields null.
	 */
	public static String getOptionTag(String optionAlias, ITool tool){
		/*
		 * Always resolve the option and alias from the tool(s) option
		 * definer! The accessor expects an option definer ID.
		 */

		ITool optionDefiner = getOptionDefiningSuperClass(tool);
		if (optionDefiner == null) // a tool without options
			return null;
		return CommonProjectCorePlugin.getDefault().getOptionTag(optionDefiner.getId(), optionAlias);
	}

	/**
	 * Attempts to return the compiler -D option given a compiler tool. The
	 * option is resolved by the tool-chain property provider of the tool's
	 * configuration.
	 * @param compilerTool The compiler tool.
	 * @return The matching {@link IOption} or <code>null</code> if not found.
	 */
	public static IOption getCompilerSymbolsOption(ITool compilerTool){
		if(compilerTool == null){
			return null;
		}
		return getToolChainPropertyProvider(getConfiguration(compilerTool).getToolChain()).getCompilerSymbolsOption(compilerTool);
	}
	
	/**
	 * Attempts to return the compiler -I option given a compiler tool. The
	 * option is resolved by the tool-chain property provider of the tool's
	 * configuration.
	 * @param compilerTool The compiler tool.
	 * @return The matching {@link IOption} or <code>null</code> if not found.
	 */
	public static IOption getCompilerIncludePathOption(ITool compilerTool){
		if(compilerTool == null){
			return null;
		}
		return getToolChainPropertyProvider(getConfiguration(compilerTool).getToolChain()).getCompilerIncludePathOption(compilerTool);
	}
	
	/**
	 * Attempts to return the compiler options-file option given a compiler
	 * tool. The option is resolved by the tool-chain property provider of the
	 * tool's configuration.
	 * @param compilerTool The compiler tool.
	 * @return The matching {@link IOption} or <code>null</code> if not found.
	 */
	public static IOption getCompilerOptionsFileOption(ITool compilerTool){
		if(compilerTool == null){
			return null;
		}
		return getToolChainPropertyProvider(getConfiguration(compilerTool).getToolChain()).getCompilerOptionsFileOption(compilerTool);
	}
	
	/**
	 * Returns the linker search path option.
	 * @param linkerTool The linker tool of interest.
	 * @return the option or <code>null</code> for none.
	 */
	public static IOption getLinkerSearchPathOption(ITool linkerTool){
		if(linkerTool == null){
			return null;
		}
		return getToolChainPropertyProvider(getConfiguration(linkerTool).getToolChain()).getLinkerSearchPathOption(linkerTool);
	}

	/**
	 * Returns the linker libraries list option (-l).
	 * @param linkerTool The linker tool of interest.
	 * @return the option or <code>null</code> for none.
	 */
	public static IOption getLinkerLibraryOption(ITool linkerTool){
		if(linkerTool == null){
			return null;
		}
		return getToolChainPropertyProvider(getConfiguration(linkerTool).getToolChain()).getLinkerLibraryOption(linkerTool);
	}
	
	/**
	 * Sets the {@link IOption} found having a specific {@link IOption#getId() ID}
	 * attribute to the specified value. The option is located from the
	 * currently build configuration.
	 * @param configuration The build {@link IConfiguration} to query.
	 * @param optionId The ID of the {@link IOption} of interest.
	 * @param value The new value that the option will take on.
	 * @return The targeted IOption or <code>null</code> if not found.
	 */
	public static IOption setBuildOption(IConfiguration configuration, String optionId, Object value){
		Object toolAndOption [] = getOption(configuration, optionId);
		if (toolAndOption == null){
			return null;
		}
		try {
			// The option comes from the first tool in the tool-chain that holds it. A rejected
			// value surfaces as an IllegalStateException wrapping the BuildException.
			return setBuildOption((ITool)toolAndOption[0], (IOption)toolAndOption[1], value);
		} catch(BuildException bx){
			throw new IllegalStateException(bx);
		}
	}

	/**
	 * Sets the {@link IOption} found having a specific {@link IOption#getId() ID}
	 * attribute to the specified value. The option is located from the
	 * currently build configuration.
	 * @param configuration The build {@link IConfiguration} to query.
	 * @param optionId The ID of the {@link IOption} of interest.
	 * @param value The new value that the option will take on.
	 * @return The targeted IOption or <code>null</code> if not found.
	 */
	public static IOption setBuildOption(IResourceConfiguration configuration, String optionId, Object value){
		Object toolAndOption [] = getOption(configuration, optionId);
		if (toolAndOption == null){
			return null;
		}
		try {
			return setBuildOption((ITool)toolAndOption[0], (IOption)toolAndOption[1], value);
		} catch(BuildException bx){
			throw new IllegalStateException(bx);
		}
	}
	
	/**
	 * Sets the {@link IOption} found having a specific {@link IOption#getId() ID}
	 * attribute to the specified value. The option is located from the
	 * specified build {@link ITool tool} and {@link IOption option} information.
	 * @param tool The targeted {@link ITool tool} to query.
	 * @param option The targeted {@link IOption} of interest.
	 * @param value The new value that the option will take on. It will be
	 * 	treated according to its type.
	 * @return The targeted {@link IOption} or <code>null</code> if not found.
	 * @throws BuildException This exception is thrown if the 
	 * 	<code>setOption(...)</code> methods fails for some reason.
	 */
	public static IOption setBuildOption(ITool tool, IOption option, Object value) throws BuildException {
		// Appends by default. Only a string value starting with "<" is prepended.
		return setBuildOption(tool, option, value, false);
	}
	
	/**
	 * Applies a value of any supported type to the option and writes it through the managed build
	 * manager. A Boolean needs a BOOLEAN option, and a String[] or Collection needs a string-list
	 * option. A String is converted according to the option type. Any other value type changes
	 * nothing and returns null. A string may carry prefixes: "!" removes or unsets, and "<" puts
	 * the new entries first, just as prepend being true does.
	 */
	public static IOption setBuildOption(ITool tool, IOption option, Object value, boolean prepend) throws BuildException {
		if (option == null)
			return null;
		
		// The tool must hang off a tool-chain or a resource configuration, because the
		// configuration and its project are dereferenced right here.
		IConfiguration configuration = getConfiguration(tool);
		IProject project = configuration.getOwner().getProject();
		
		int type = option.getValueType();
		int basicType = option.getBasicValueType();

		// A Boolean fits only a BOOLEAN option. Any other option is rejected with a message naming
		// it by its command, or by its name when the command is "@mutex".
		if (value instanceof Boolean) {
			if (type == IOption.BOOLEAN)
				return setBuildOption(tool, option, ((Boolean)value).booleanValue());
			else
				throw new BuildException(MessageFormat.format("Unexpected value-type ''{0}'' for option ''{1}''!", "boolean", 
						!"@mutex".equals(option.getCommand()) ? option.getCommand() : option.getName())); 
		}
		
		/*
		 * Arrays and collections of values are only accepted by string-list
		 * options; each entry becomes one value of the list.
		 */

		if (value instanceof String[] || value instanceof Collection<?>) {
			if (basicType == IOption.STRING_LIST) {
				// Every element of the collection must be a String, since toArray into a String[]
				// throws ArrayStoreException otherwise.
				if (value instanceof Collection)
					value = ((Collection<?>)value).toArray(new String[((Collection<?>)value).size()]);
				return setBuildOption(tool, option, (String[])value);
			}
			else {
				throw new BuildException(MessageFormat.format("Unexpected value-type ''{0}'' for option ''{1}''!", "stringList",
						!"@mutex".equals(option.getCommand()) ? option.getCommand() : option.getName()));
			}
		}  
		else if (value instanceof String) {
			// Boolean.valueOf gives true only for "true" in any letter case. Any other text gives
			// false, and that includes "!true", because the prefix handling below is never reached
			// for boolean options.
			if (type == IOption.BOOLEAN)
				return setBuildOption(tool, option, Boolean.valueOf((String)value));
			else if (type == IOption.ENUMERATED) {
				// An enumerated string is accepted in three forms. It may be a name from the
				// applicable values, which is mapped to its enumerated id. It may be an id pattern
				// containing '*'. Or it may be an enumerated id whose name is applicable, which is
				// kept as the id.
				Set<String> applicableNames = new LinkedHashSet<String>(Arrays.asList(option.getApplicableValues()));
				if (applicableNames.contains(value)) {
					// Resolve value...
					value = option.getEnumeratedId((String)value);
				}
				else {
					boolean valueFound = false;
					// Only the first matching value is accepted.
					if (((String)value).contains("*")) { //$NON-NLS-1$
						// The pattern is matched against the ids, not the names, in the order of
						// the applicable values. For example, "a.*" becomes "a\..*" and selects
						// the first id starting with "a.".
						String regex = convertIntoRegex((String)value);
						String id;
						for (String name : applicableNames) {
							id = option.getEnumeratedId(name);
							if (id.matches(regex)) {
								valueFound = true;
								value = id;
								break;
							}
						}
					}
					else {
						// Here the value is taken as an enumerated id. It is accepted when its
						// name is among the applicable values. Otherwise the exception lists the
						// applicable names.
						valueFound = applicableNames.contains(option.getEnumName((String)value));
					}
					if (!valueFound) {
						throw new BuildException(MessageFormat.format("Unexpected value ''{0}'' for option ''{1}''! Applicable values are: {2}.", value,
								!"@mutex".equals(option.getCommand()) ? option.getCommand() : option.getName(), 
								Arrays.toString(option.getApplicableValues())));
					}
				}
			}
			// "!" is stripped before "<". So "!<x" unsets "x", and prepend plays no part when
			// unsetting. "<!x", by contrast, prepends the literal "!x".
			boolean unset = false;
			if (((String)value).startsWith("!")) {
				value = ((String)value).substring(1);
				unset = true;
			}
			if (((String)value).startsWith("<")) {
				value = ((String)value).substring(1);
				prepend = true;
			}
			
			if (basicType == IOption.STRING_LIST) {
				List<String> parsedListValue = null;
				// A command generator of type IXOptionCommandGenerator may split one string into
				// several entries. When it returns a List, those entries are added or removed as a
				// group in place of the raw string.
				IOptionCommandGenerator commandGenerator = option.getCommandGenerator();
				if (commandGenerator instanceof IXOptionCommandGenerator) {
					Object parsedValue = ((IXOptionCommandGenerator)commandGenerator).parseValue(option, (String)value);
					if (parsedValue instanceof List<?>) {
						@SuppressWarnings("unchecked")
						List<String> castedParsedListValue = (List<String>)parsedValue;
						parsedListValue = castedParsedListValue;
					}
				}
				// The current entries are copied into a LinkedHashSet. Duplicates collapse and the
				// existing order is kept, so the list written back never repeats an entry.
				@SuppressWarnings("unchecked")
				Set<String> newValue = new LinkedHashSet<String>((List<String>)option.getValue());

				// Path-browsing options are compared unquoted.
				if(option.getBrowseType() == IOption.BROWSE_DIR || option.getBrowseType() == IOption.BROWSE_FILE) {
					// Both sides are unquoted, so a path with and without surrounding quotes is
					// one entry. The whole list is then written back unquoted.
					newValue = unquote(newValue);
					value = unquote((String)value);
					if (parsedListValue != null)
						parsedListValue = unquote(parsedListValue);
				}
				// Strip the leading ':' delimiter from GNU library names.
				if(getToolChain(configuration) == ICommonTypes.ToolChain.GNU && type == IOption.LIBRARIES){
					// Remove the delimiter...
					if(((String) value).startsWith(":")){ //$NON-NLS-1$
						value = ((String) value).substring(1);
					}
				}

				// How unsetting works: an empty value clears the whole list, and a '*' pattern
				// removes every matching entry. A parsed list removes each of its entries, and
				// anything else removes only the exact entry. For example, ["a.lib", "b.lib",
				// "c.obj"] with "!*.lib" leaves ["c.obj"].
				if (unset) {
					if (((String)value).isEmpty())
						newValue.clear();
					else if (((String)value).contains("*")) {
						Iterator<String> i = newValue.iterator();
						String next;
						while (i.hasNext()) {
							next = i.next();
							if (next.matches(convertIntoRegex((String)value)))
								i.remove();
						}
					}
					else if (parsedListValue != null)
						newValue.removeAll(parsedListValue);
					else
						newValue.remove(value);
				}
				else {
					if (prepend) {
						// Existing copies are removed first, so prepended entries move to the
						// front instead of staying where they were. For example, ["a", "b", "c"]
						// with "<c" becomes ["c", "a", "b"].
						Set<String> newOrderedValue = new LinkedHashSet<String>();
						if (parsedListValue != null)
							newOrderedValue.addAll(parsedListValue);
						else
							newOrderedValue.add((String)value);
						if (parsedListValue != null)
							newValue.removeAll(parsedListValue);
						else
							newValue.remove(value);
						newOrderedValue.addAll(newValue);
						newValue = newOrderedValue;
					}
					else {
						// Appending to a non-empty include path, library path or library list
						// inserts the new entries before the trailing default entries, so those
						// defaults stay last. Every other list simply appends at the end.
						if (newValue.size() > 0 && 
								(type == IOption.INCLUDE_PATH || type == IOption.LIBRARY_PATHS || type == IOption.LIBRARIES)) {
							// Insert before the trailing default tool entries.
							List<String> newValueList = new LinkedList<String>(newValue);
							int insertionIndex = newValueList.size();
							String rtsLibraryEntry = null;
							if (type == IOption.LIBRARIES) {
								// For libraries, the configured runtime support library counts as
								// a default entry. When none is configured, only "libc.a" and "c"
								// are recognised as defaults.
								IPath rtsLibrary = getRuntimeSupportLibrary(configuration);
								if (rtsLibrary != null) {
									rtsLibraryEntry = rtsLibrary.toString();
								}
							}
							// When the project ignores the default CCS settings, no entry counts
							// as a default, and the value goes at the very end.
							if (!getProjectSettingsManager().getIgnoreDefaultCCSSettings(project)) {
								// The loop walks back from the end over consecutive default
								// entries and stops at the first other entry. For example, ["x",
								// "y", d] where only d is a default gives index 2, so adding "z"
								// yields ["x", "y", "z", d].
								while (insertionIndex > 0) {
									// Entries are unquoted before the tests, so a quoted default
									// entry is still recognised.
									String lastEntry = unquote(newValueList.get(insertionIndex - 1));
									if ((type == IOption.INCLUDE_PATH || type == IOption.LIBRARY_PATHS)) {
										if (lastEntry.startsWith(createMacroRef(CTIConfigurationBuildMacroSupplier.MACRO__CG_TOOL_ROOT, "include")) ||
											lastEntry.startsWith(createMacroRef(CTIConfigurationBuildMacroSupplier.MACRO__CG_TOOL_INCLUDE_PATH)) ||
											lastEntry.startsWith(createMacroRef(CTIConfigurationBuildMacroSupplier.MACRO__CG_TOOL_SEARCH_PATH)) ||
											lastEntry.startsWith(createMacroRef(CTIConfigurationBuildMacroSupplier.MACRO__CG_GCC_SEARCH_PATH))) {
											insertionIndex--;
										}
										else {
											break;
										}
									}
									else if (type == IOption.LIBRARIES) {
										if (lastEntry.equals(rtsLibraryEntry) || lastEntry.equals("libc.a")|| lastEntry.equals("c")) { 
											insertionIndex--;
										}
										else {
											break;
										}
									}
								}
							}
							if (parsedListValue != null)
								newValueList.addAll(insertionIndex, parsedListValue);
							else
								newValueList.add(insertionIndex, (String)value);
							// Turning the list back into a LinkedHashSet keeps the first
							// occurrence of a repeated entry. Adding a value that is already
							// present before the defaults leaves the list unchanged. A value
							// present only among the defaults moves in front of them.
							newValue = new LinkedHashSet<String>(newValueList);
						}
						else if (parsedListValue != null)
							newValue.addAll(parsedListValue);
						else
							newValue.add((String)value);
					}
				}
				return setBuildOption(tool, option, newValue.toArray(new String[newValue.size()]));
			}
			// For a non-list option, "!" followed by anything writes the empty string, so "!x"
			// clears the value. Otherwise the string, or the resolved enumerated id, is written.
			return setBuildOption(tool, option, unset ? EMPTY_STRING : (String)value);
		}		
		// Any other value type, such as a number, leaves the option unchanged.
		return null;
	}

	/**
	 * The write is skipped when the current value already equals the new one, so an unchanged
	 * option is returned without touching the build model.
	 */
	private static IOption setBuildOption(ITool tool, IOption option, boolean value) {
		if (option.getValue().equals(value))
			return option;
		return ManagedBuildManager.setOption(tool.getParentResourceInfo(), tool, option, value);
	}

	/**
	 * The write is skipped when the current value already equals the new one, so an unchanged
	 * option is returned without touching the build model.
	 */
	private static IOption setBuildOption(ITool tool, IOption option, String value) {
		if (option.getValue().equals(value))
			return option;
		return ManagedBuildManager.setOption(tool.getParentResourceInfo(), tool, option, value);
	}
	
	private static IOption setBuildOption(ITool tool, IOption option, String[] value) {
		if (option.getValue().equals(value))
			return option;
		return ManagedBuildManager.setOption(tool.getParentResourceInfo(), tool, option, value);
	}

	// ----------------------------------------------------------------------------
	// Option-associated subsystems:
	// ----------------------------------------------------------------------------
	
	public static String expandMacros(String value, IConfiguration configuration) {
		if (value == null)
			return null;
		
		try {
			// Resolves to makefile format in the configuration context. Undefined macros expand to
			// the empty string, and list macros are joined with a space. A failure gives null.
			value = ManagedBuildManager.getBuildMacroProvider().
					resolveValueToMakefileFormat(
							value, 
							EMPTY_STRING, 
							SPACE, 
							IBuildMacroProvider.CONTEXT_CONFIGURATION,
							configuration);

		} catch(BuildMacroException bmx){
			return null;
		}
		return value;
	}
	
	/**
	 * Expands any macros found within the specified path.
	 * @param value The path containing the target macros to expand.
	 * @param sourceLocation the source location of the path.
	 * @param outputLocation the full output path for the path.
	 * @param holder The {@link IHoldsOptions} associated with this call
	 * 	or <code>null</code> if unknown.
	 * @return The new path string after any macros have been replaced with the
	 * 	correct data or <code>null</code> if the methods fails.
	 * @see #expandMacros(String, IOption, IHoldsOptions)
	 */
	public static String expandMacros(String value, IPath sourceLocation, IPath outputLocation, IHoldsOptions holder){
		if(value == null){
			return null;
		}
		try {
			// Quotes are removed after expansion. The holder may be null.
			value = ManagedBuildManager.getBuildMacroProvider().resolveValue(
							value,
							EMPTY_STRING, 
							SPACE, 
							IBuildMacroProvider.CONTEXT_FILE,
							new FileContextData(sourceLocation, outputLocation, null, holder)); 
		} catch(BuildMacroException bmx){
			return null;
		}
		return unquote(value);
	}
	
	/**
	 * Expands any macros found within the specified option value. If the options
	 * value does not contain any embedded macros, the original value should be
	 * returned.
	 * @param value The value of the option to expand.
	 * @param option The targeted {@link IOption} to use when resolving the
	 * 	context of the value. 
	 * @param holder The {@link IHoldsOptions} associated with this call
	 * 	or <code>null</code> if unknown. For example, a {@link ITool tool}
	 * 	or {@link IConfiguration configuration}.
	 * @return The new String after any macros have been replaced with the
	 * 	correct data or <code>null</code> if the methods fails.
	 * @see #expandMacros(String, IPath, IPath, IHoldsOptions)
	 */
	public static String expandMacros(String value, IOption option, IHoldsOptions holder){
		if(value == null){
			return null;
		}
		// Unquoting happens before expansion, so a quoted value is resolved without its quotes,
		// and the result is not quoted again.
		value = unquote(value);
		try {
			value = ManagedBuildManager.getBuildMacroProvider().resolveValue(
							value, 
							EMPTY_STRING, 
							SPACE, 
							IBuildMacroProvider.CONTEXT_OPTION, 
							option.getOptionContextData(holder));
		} catch(BuildMacroException bmx){
			return null;
		}
		return value;
	}
	
	/**
	 * Expands any macros found within the specified option values. If the options
	 * values does not contain any embedded macros, the original value should be
	 * returned.
	 * @param value The value of the option to expand.
	 * @param option The targeted {@link IOption} to use when resolving the
	 * 	context of the value. 
	 * @param holder The {@link IHoldsOptions} associated with this call
	 * 	or <code>null</code> if unknown. For example, a {@link ITool tool}
	 * 	or {@link IConfiguration configuration}.
	 * @return The new list of String after any macros have been replaced with the
	 * 	correct data or <code>null</code> if the methods fails.
	 * @see #expandMacros(String, IPath, IPath, IHoldsOptions)
	 */
	public static List<String> expandMacros(List<String> value, IOption option, IHoldsOptions holder){
		if(value == null){
			return null;
		}
		String[] arrayValue = value.toArray(new String[value.size()]);
		// Each entry is unquoted before expansion.
		arrayValue = unquote(arrayValue);
		try {
			arrayValue = ManagedBuildManager.getBuildMacroProvider().resolveStringListValues(
							arrayValue, 
							EMPTY_STRING, 
							SPACE, 
							IBuildMacroProvider.CONTEXT_OPTION, 
							option.getOptionContextData(holder));
		} catch(BuildMacroException bmx){
			return null;
		}
		// The returned list has a fixed size. add and remove throw UnsupportedOperationException.
		return Arrays.asList(arrayValue);
	}

	// ----------------------------------------------------------------------------
	// Resources builds / exclusions:
	// ----------------------------------------------------------------------------

	/**
	 * Marks or clears an exclusion for the targeted resource within the provided
	 * configuration.
	 * @param resource
	 *            The resource to exclude/un-exclude.
	 * @param configuration
	 *            The build configuration whose exclusion should be changed.
	 * @param exclude
	 *            <code>true</code> if the resource should be excluded and
	 *            <code>false</code> otherwise.
	 * @return <code>true</code> if the attempt was successful and the
	 *         configuration of the project was actually modified and
	 *         <code>false</code> otherwise.
	 * @see CDataUtil#isExcluded(IPath, ICSourceEntry[])
	 * @see CDataUtil#isExcluded(IPath, ICSourceEntry)
	 */
	public static boolean excludeFromBuild(IResource resource, IConfiguration configuration, boolean exclude) {
		return excludeFromBuild(resource, configuration, exclude, false);
	}
	
	public static boolean excludeFromBuild(IResource resource, IConfiguration configuration, boolean exclude, 
			boolean isTriggeredByAddedMarkerFile) {
		// Resources inside a configuration output folder are never toggled.
		if (isGeneratedResource(resource, getBuildInfo(configuration.getOwner().getProject())))
			return false;
		
		// Nothing changes, and false is returned, when the resource is already in the requested
		// state.
		if (exclude != isExcludedFromBuild(resource, configuration)) {
			final ICSourceEntry[] currentEntries = configuration.getSourceEntries();
			final ICSourceEntry[] newEntries = 
					CDataUtil.setExcludedIfPossible(resource.getProjectRelativePath(), resource.getType() == IResource.FOLDER, exclude, currentEntries);
			// Getting the same array instance back means the exclusion could not be expressed, so
			// nothing was changed.
			if (newEntries == currentEntries)
				return false;
			// This branch casts to CDT's internal Configuration class, so it only works with that
			// implementation.
			if (exclude && isTriggeredByAddedMarkerFile)
				// Avoid updating the configuration data when the exclusion is triggered by an added marker file.
				((Configuration)configuration).setSourceEntries(newEntries, false);
			else
				configuration.setSourceEntries(newEntries);
			
			return true;
		}
		return false;
	}

	// ----------------------------------------------------------------------------
	// Utilities:
	// ----------------------------------------------------------------------------

	/**
	 * Save the {@link IManagedBuildInfo} of the targeted project. The file
	 * system is interrogated for file permissions and a prompt is made to gain
	 * write access, if the files are read-only.
	 * 
	 * @param project The targeted {@link IProject}.
	 * @see #saveBuildInfo(IProject)
	 */
	public static void saveBuildInfo(IManagedProject project) {
		saveBuildInfo(project.getOwner().getProject());
	}

	/**
	 * Save the {@link IManagedBuildInfo} of the targeted project. The file
	 * system is interrogated for file permissions and a prompt is made to gain
	 * write access, if the files are read-only.
	 * 
	 * @param project The targeted {@link IProject}.
	 * @see ManagedBuildManager#saveBuildInfo(IProject, boolean)
	 */
	public static void saveBuildInfo(IProject project) {
		final IProject finalProject = project;
		
		// The save is skipped silently when .cproject is read-only and write access is not
		// granted. A prompt may appear unless running headless.
		IFile projectDescriptionFile = project.getFile(".cproject");
		if (!ensureFilesWritable(projectDescriptionFile))
			return;
		
		try {
			// Runs as a workspace operation locked on the project with AVOID_UPDATE, so resource
			// change events are batched until the save has finished.
			ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
			    
			    public void run(IProgressMonitor monitor) throws CoreException {
			        ManagedBuildManager.saveBuildInfo(finalProject, true);
			    }
			}, project, IWorkspace.AVOID_UPDATE, null);
			
			// The core model is refreshed only after a successful save. Any failure is logged, not
			// thrown.
			ProjectStateMonitor.updateProjectCoreModel_fullAndSlow(project);
			
		} catch (Exception x) {
			CommonProjectCorePlugin.log(x);
		}
	}
	
	/**
	 * Determines if one or more files can be modified at the current
	 * time. This is achieved by interrogating the file system for
	 * file permissions and if they are read only, a prompt is made to
	 * gain write access to them.
	 * @param files The files to query.
	 * @return <code>true</code> if the files can be written to or
	 * <code>false</code> otherwise.
	 */
	public static boolean ensureFilesWritable(IFile... files) {
		return validateFilesWriteable(files).isOK();
	}
	
	public static boolean ensureFilesWritable(Set<IFile> files) {
		return validateFilesWriteable(files).isOK();
	}
	
	/**
	 * Gets status for one or more files can be modified at the current
	 * time. This is achieved by interrogating the file system for
	 * file permissions and if they are read only, a prompt is made to
	 * gain write access to them.
	 * @param files The files to query.
	 * @return Status and never <code>null</code>.
	 */
	public static IStatus validateFilesWriteable(IFile... files) {
		if (files == null)
			return Status.OK_STATUS;
		// The LinkedHashSet drops duplicate files while keeping their order.
		return validateFilesWriteable(new LinkedHashSet<IFile>(Arrays.asList(files)));
	}
	
	public static IStatus validateFilesWriteable(Set<IFile> files) {
		if (files == null)
			return Status.OK_STATUS;
		Set<IFile> readOnlyFiles = new LinkedHashSet<IFile>();
		// Only existing read-only files need validation. Null and missing files are skipped, and
		// when none remain the result is OK.
		for (IFile file : files)
			if (file != null && file.exists() && file.isReadOnly())
				readOnlyFiles.add(file);
		if (readOnlyFiles.isEmpty())
			return Status.OK_STATUS;
		
		Object context = IWorkspace.VALIDATE_PROMPT; // default
		// Headless mode passes a null context, so validateEdit never prompts.
		if (CommonCorePlugin.inHeadlessMode()) {
			context = null; // no prompt
		}
		try {
			return ResourcesPlugin.getWorkspace().validateEdit(
					readOnlyFiles.toArray(new IFile[readOnlyFiles.size()]), context);
		} catch (Exception x) {
			// A failing validation is logged and reported as CANCEL, so callers treat the files as
			// not writable.
			CommonProjectCorePlugin.log(x);
		}
		
		// Don't continue...
		return Status.CANCEL_STATUS;
	}

	/**
	 * Composes the specified option tag with the ID of the tool's extension
	 * superClass.
	 * @see ITool#getId()
	 * @see #getExtensionSuperClass(ITool) 
	 * @param tool The targeted {@link ITool} to query.
	 * @param optionTag The targeted option tag.
	 * @return The fully resolved option ID or <code>null</code> if not found.
	 */
	public static String composeOptionId(ITool tool, String optionTag) {
		ITool extensionTool = getExtensionSuperClass(tool);
		if(extensionTool == null){
			return null;
		}
		// For example, an extension tool id "x.compiler" and the tag "opt" give "x.compiler.opt".
		return new StringBuilder(String.valueOf(extensionTool.getId())).append('.').append(optionTag).toString();
	}
	
	/**
	 * Creates a version suffix from the specified version for the submitted 
	 * {@link Version}.
	 * @param version the version to use.
	 * @return a version suffix in the form of '_' followed by the version for
	 * the submitted {@link Version} object or an empty string if the
	 * {@link Version} parameter is <code>null</code> or empty.
	 */
	public static String composeVersionSuffix(Version version) {
		String versionSuffix = EMPTY_STRING; 
		// "_" followed by the version text, so a version printing as "1.2" gives "_1.2". A null
		// version or blank text gives "".
		if(version != null &&  version.toString().trim().length() > 0) {
			versionSuffix = new StringBuilder(UNDERSCORE).append(version).toString();
		}		
		return versionSuffix;
	}

	/**
	 * Resolves the very top most configuration superClass or the configuration
	 * itself if this configurations does <b>not</b> have a parent.
	 * @param configuration The configuration of interest.
	 * @return The top most{@link IConfiguration} of this builds configuration
	 * 	inheritance path.
	 */
	public static IConfiguration getRootSuperClass(IConfiguration configuration) {
		IConfiguration superClass = configuration;
		while(configuration.getParent() != null){
			superClass = configuration.getParent();
			configuration = superClass;
		}
		return superClass;
	}
	
	/**
	 * Resolves the top most {@link ITool} superClass (parent) or the tool
	 * itself if this tool does not have a parent.
	 * @param tool The tool of interest.
	 * @return The top most {@link ITool} of this tool's inheritance path.
	 */
	public static ITool getRootSuperClass(ITool tool){
		ITool superClass = tool;
		while(tool.getSuperClass() != null){
			superClass = tool.getSuperClass();
			tool = superClass;
		}
		return superClass;
	}
	
	/**
	 * For the specified {@link ITool}, attempts to resolve the extension tool
	 * from which it inherits. This is done by walking up the superClass path
	 * until a tool that is an extension element is found.
	 * @param tool The tool of interest.
	 * @return the extension tool, or <code>null</code> if none could be found.
	 */
	public static ITool getExtensionSuperClass(ITool tool) {
		ITool sc = tool;
		// The tool itself is returned when it is already an extension element.
		while(sc != null){
			if(sc.isExtensionElement()){
				return sc;
			}
			sc = sc.getSuperClass();
		}
		return null;
	}
	
	/**
	 * For the specified {@link ITool}, attempts to resolve the superClass in
	 * its superClass chain that defines its options. IOW, the holder of the
	 * root superClass of the tool's first option.
	 * <p><b>NOTE:</b><br>
	 * This method requires that the options exist as this method relies on them
	 * resolving the definer tool.
	 * @param tool The tool of interest.
	 * @return the option-defining tool, or <code>null</code> if the tool has
	 * 	no options.
	 */
	public static ITool getOptionDefiningSuperClass(ITool tool){
		IOption options [];
		options = tool.getOptions();
		if(options == null || options.length == 0){
			return null;
		}
		// Only the first option is consulted, and its root holder must be a tool for the cast to
		// succeed.
		return (ITool)getRootSuperClass(options[0]).getOptionHolder();
	}

	/**
	 * Resolves the top most {@link IOption} superClass (parent) or the option
	 * itself if this option does not have a parent.
	 * @param option The targeted {@link IOption} of interest.
	 * @return The top most {@link IOption}.
	 */
	public static IOption getRootSuperClass(IOption option){
		IOption superClass = option;
		while(option.getSuperClass() != null){
			superClass = option.getSuperClass();
			option = superClass;
		}
		return superClass;
	}
	
	/**
	 * Resolves the {@link AConfigurationSettings} for a configuration.
	 * <p><b>NOTE:</b><br>
	 * This version delegates to the tool-chain property provider of the
	 * configuration's tool-chain.
	 * @param configuration The targeted build configuration.
	 * @return The {@link AConfigurationSettings} or <code>null</code> if the
	 * 	method failed.
	 */
	public static AConfigurationSettings getConfigurationSettings(IConfiguration configuration){
		IToolChainPropertyProvider tcpp = getToolChainPropertyProvider(configuration.getToolChain());
		if(tcpp == null){
			return null;
		}
		return tcpp.getConfigurationSettings();
	}

	// ----------------------------------------------------------------------------
	// File-types & locations:
	// ----------------------------------------------------------------------------
	
	/**
	 * Service accessor to the type of output (execution unit) produced by the
	 * project. The configuration is resolved from the currently selected
	 * configuration.
	 * @param project The targeted project.
	 * @return The compilation output type produced by this project's current
	 * 	configuration. The method may return <code>null</code> if the methods
	 * 	fails.
	 */
	public static OutputTypeReference getOutputType(IProject project){
		IConfiguration configuration = getActiveBuildConfiguration(project);
		if(configuration == null){
			return null;
		}
		return getOutputType(configuration);
	}

	public static OutputTypeReference getOutputType(IConfiguration configuration){
		AConfigurationSettings settings = getConfigurationSettings(configuration);
		if(settings == null){
			return null;
		}
		return settings.getOutputType();
	}
	
	/**
	 * Return the targeted endianness of the project from the currently selected
	 * configuration.
	 * @param project The targeted project.
	 * @return The targeted endianness of the targeted {@link IProject}'s current
	 * 	configuration. The method may return <code>null</code> if the methods
	 * 	fails.
	 */
	public static ICommonTypes.Endianness getEndianness(IProject project){
		IConfiguration configuration = getActiveBuildConfiguration(project);
		if(configuration == null){
			return null;
		}
		return getEndianness(configuration);
	}

	/**
	 * Return the targeted endianness of the project from the provided
	 * configuration.
	 * @param configuration the configuration of interest.
	 * @return The targeted endianness of the targeted {@link IProject}'s current
	 * 	configuration. The method may return <code>null</code> if the methods
	 * 	fails.
	 */
	public static ICommonTypes.Endianness getEndianness(IConfiguration configuration){
		AConfigurationSettings settings = getConfigurationSettings(configuration);
		if(settings == null){
			return null;
		}
		return settings.getEndianness();
	}
	
	/**
	 * Return the targeted tool-chain of the project from the currently 
	 * selected configuration.
	 * @param project The targeted project.
	 * @return The {@link ICommonTypes.ToolChain} of the targeted project's current
	 * 	configuration. The method may return <code>null</code> if the methods
	 * 	fails.
	 */
	public static ICommonTypes.ToolChain getToolChain(IProject project){
		IConfiguration configuration = getActiveBuildConfiguration(project);
		if(configuration == null){
			return null;
		}
		return getToolChain(configuration);
	}

	public static ICommonTypes.ToolChain getToolChain(IConfiguration configuration){
		return getToolChainPropertyProvider(configuration.getToolChain()).getToolChain();
	}
	
	/**
	 * Return the selected output file format of the project from the currently
	 * selected configuration.
	 * @param project The targeted project.
	 * @return The {@link ICommonTypes.OutputFormat} associated with the
	 * 	targeted project's configuration.
	 */
	public static ICommonTypes.OutputFormat getOutputFormat(IProject project){
		IConfiguration configuration = getActiveBuildConfiguration(project);
		if(configuration == null){
			return null;
		}
		return getOutputFormat(configuration);
	}
	
	public static ICommonTypes.OutputFormat getOutputFormat(IConfiguration configuration){
		AConfigurationSettings settings = getConfigurationSettings(configuration);
		if(settings == null){
			return null;
		}
		return settings.getOutputFormat();
	}
	
	/**
	 * Return the linker command file name (absolute) from the specified
	 * configuration.
	 * @param configuration the configuration of interest.
	 * @return The target name if programmed, else <code>null</code>.
	 */
	public static IPath getLinkerCommandFile(IConfiguration configuration){
		AConfigurationSettings settings = getConfigurationSettings(configuration);
		if(settings == null){
			return null;
		}
		return settings.getLinkerCommandFile();
	}

	/**
	 * Return the primary runtime support library (absolute) that is required
	 * during linking.
	 * @param configuration the configuration of interest.
	 * @return The RTS library name if programmed, else <code>null</code>.
	 */
	public static IPath getRuntimeSupportLibrary(IConfiguration configuration){
		AConfigurationSettings settings = getConfigurationSettings(configuration);
		if(settings == null){
			return null;
		}
		return settings.getRuntimeSupportLibrary();
	}
	
	// ----------------------------------------------------------------------------
	// Link order:
	// ----------------------------------------------------------------------------

	/**
	 * @return A list of library search paths, or a list of source
	 *         files/libraries.  Search paths are supplied if items start with
	 *         '-' (ex. "-I\foo\bar". Without a '-', an item can be any of:
	 *         source files, archived object files, individual object files,
	 *         or submerged link order list files (".rlx").
	 */
	public static List<String> getLinkOrder(IConfiguration configuration) {
		AConfigurationSettings settings = getConfigurationSettings(configuration);
		if(settings == null){
			return null;
		}
		return settings.getLinkOrder();
	}
	
	/**
	 * Sets the link order for this configuration.
	 * @param linkOrder A list of library search paths, or a list of source
	 *         files/libraries.  Search paths are supplied if items start with
	 *         '-' (ex. "-I\foo\bar". Without a '-', an item can be any of:
	 *         source files, archived object files, individual object files,
	 *         or submerged link order list files (".rlx").
	 */
	public static void setLinkOrder(List<String> linkOrder, IConfiguration configuration) {
		AConfigurationSettings settings = getConfigurationSettings(configuration);
		if(settings == null){
			return;
		}
		settings.setLinkOrder(linkOrder);
	}
	
	// ----------------------------------------------------------------------------
	// Project Dependencies:
	// ----------------------------------------------------------------------------
	
	/**
	 * Service accessor to the collection of projects that this build
	 * configuration is dependant upon, if any, and the currently select version
	 * of the target upon which it builds.
	 * @param configuration The targeted build configuration.
	 * @return a maps of dependent projects and their current version references,
	 * 	{@link AConfigurationSettings.ConfigurationReference#ACTIVE ACTIVE} if
	 * 	unversioned, or <code>null</code> if the method fails.
	 */
	public static Map<IProject, AConfigurationSettings.ConfigurationReference> getDependencies(IConfiguration configuration){
		AConfigurationSettings settings = getConfigurationSettings(configuration);
		if(settings == null){
			return null;
		}
		return settings.getDependencies();
	}

	/**
	 * Service accessor to the collection of projects that the currently active
	 * build configuration is dependant upon, if any.
	 * @param project The targeted {@link IProject}.
	 * @return the set of dependent projects, empty if there are none or the
	 * 	method fails.
	 */
	public static Set<IProject> getDependencies(IProject project){
		// Never null. The set is empty without an active configuration or settings, and otherwise
		// keeps the order of the settings map.
		Set<IProject> dependencies = new LinkedHashSet<IProject>();
		IConfiguration activeConfiguration = getActiveBuildConfiguration(project);
		if (activeConfiguration != null) {
			Map<IProject, AConfigurationSettings.ConfigurationReference> configurationDependencies = getDependencies(activeConfiguration);
			if (configurationDependencies != null)
				dependencies.addAll(configurationDependencies.keySet());
		}
		return dependencies;
	}
	
	/**
	 * Persistent storage for data associated with the projects dependencies.
	 * <p><b>NOTE:</b><br>
	 * This map is ordered.
	 * <p><b>NOTE:</b><br>
	 * The map may be immutable. A null or <b>empty</b> map signifies that this
	 * build configuration is not dependant on any other "satellite" projects.
	 * @param dependencies The map containing the names of the projects
	 * configuration targeted for build and their appropriate dependencies. All
	 * previous values are replaced.
	 * @param configuration The targeted build configuration.
	 */
	public static void setDependencies(Map<IProject, AConfigurationSettings.ConfigurationReference> dependencies, IConfiguration configuration){
		AConfigurationSettings settings = getConfigurationSettings(configuration);
		if(settings == null){
			return;
		}
		settings.setDependencies(dependencies);
	}
	
	public static void setDependency(IProject masterProject, IProject referencedProject) {
		IManagedProject mProject = getManagedProject(masterProject);
		if (mProject == null)
			return;
		
		Map<IProject, AConfigurationSettings.ConfigurationReference> dependencies;
		// Every configuration of the master project receives the dependency with the ACTIVE
		// reference. This replaces any earlier reference to the same project.
		for (IConfiguration configuration : mProject.getConfigurations()) {
			dependencies = getDependencies(configuration);
			dependencies.put(referencedProject, AConfigurationSettings.ConfigurationReference.ACTIVE);
			setDependencies(dependencies, configuration);
		}
	}
	
	// ----------------------------------------------------------------------------
	// Products:
	// ----------------------------------------------------------------------------

	public static boolean setProducts(IConfiguration configuration, Set<ProductReference> products) {
		AConfigurationSettings settings = getConfigurationSettings(configuration);
		if(settings == null){
			return false;
		}
		return settings.setProducts(products);
	}
	
	public static void addProduct(IConfiguration configuration, IProduct product) {
		AConfigurationSettings settings = getConfigurationSettings(configuration);
		if(settings == null){
			return;
		}
		settings.addProduct(product);
	}
	
	public static void addProduct(IConfiguration configuration, IProductType productType, Version productVersion) {
		AConfigurationSettings settings = getConfigurationSettings(configuration);
		if(settings == null){
			return;
		}
		settings.addProduct(productType, productVersion);
	}
	
	public static Set<ProductReference> getProducts(IConfiguration configuration) {
		AConfigurationSettings settings = getConfigurationSettings(configuration);
		if(settings == null){
			// An empty set is returned rather than null, so callers can iterate directly.
			return Collections.emptySet();
		}
		return settings.getProducts();
	}
	
	public static ProductReference getProduct(String typeId, IConfiguration configuration) {
		AConfigurationSettings settings = getConfigurationSettings(configuration);
		if(settings == null){
			return null;
		}
		return settings.getProduct(typeId);
	}
	
	/** Obtains the source lookup products path based on the active
	 *  configuration of the passed in project.
	 *  
	 *  @param project used to resolve the active configuration.
	 *  @return the set of source lookup paths, returns null if failed.
	 *  
	*/
	public static Set<IPath> getProductSourceLookupPath(IProject project) {
		IConfiguration configuration = getActiveBuildConfiguration(project);
		if (configuration != null)
			return getProductSourceLookupPath(configuration);
		return null;
	}
	
	public static Set<IPath> getProductSourceLookupPath(IConfiguration configuration) {
		AConfigurationSettings settings = getConfigurationSettings(configuration);
		if (settings != null)
			return settings.getProductSourceLookupPath();
		return null;
	}
	
	// ----------------------------------------------------------------------------
	// Macros:
	// ----------------------------------------------------------------------------
	
	/**
	 * Composes a Managed Build macro reference expression.
	 * @param macroName The name of the macro.
	 * @return The macro reference or <code>null</code> if macroName is null.
	 * @see #createMacroRef(String, String, boolean)
	 */
	public static String createMacroRef(String macroName) {
		return createMacroRef(macroName, null, false);
	}
	
	/**
	 * Composes a Managed Build macro reference expression.
	 * @param macroName The name of the macro.
	 * @param quote <code>true</code> if the macro reference should be quoted.
	 * @return The quoted macro reference or <code>null</code> if macroName is null.
	 * @see #createMacroRef(String, String, boolean)
	 */
	public static String createMacroRef(String macroName, boolean quote) {
		return createMacroRef(macroName, null, quote);
	}
	
	/**
	 * Composes a Managed Build macro reference expression.
	 * @param macroName The name of the macro.
	 * @param suffix The suffix of the macro.
	 * @return The macro reference or <code>null</code> if macroName is null.
	 * @see #createMacroRef(String, String, boolean)
	 */
	public static String createMacroRef(String macroName, String suffix) {
		return createMacroRef(macroName, suffix, false);
	}
	
	/**
	 * Composes a Managed Build macro reference expression.
	 * @param macroName The name of the macro.
	 * @param suffix The suffix of the macro.
	 * @param quote <code>true</code> if the macro reference should be quoted.
	 * @return The quoted macro reference or <code>null</code> if macroName is null.
	 */
	public static String createMacroRef(String macroName, String suffix, boolean quote) {
		if (macroName == null)
			return null;
		// A suffix gets a leading "/" when it lacks one, and quoting wraps the whole reference.
		// For example, ("X", "include", true) gives "\"${X}/include\"". A null suffix adds
		// nothing.
		StringBuilder macroRef = new StringBuilder(MessageFormat.format(FMT__MACRO_REF, macroName));
		if (suffix != null) {
			if (!suffix.startsWith(SLASH))
				suffix = new StringBuilder(SLASH).append(suffix).toString();
			macroRef.append(suffix);
		}
		if (quote) {
			macroRef.insert(0, QUOTE);
			macroRef.append(QUOTE);
		}
		return macroRef.toString();
	}
	
	// ----------------------------------------------------------------------------
	// Generation:
	// ----------------------------------------------------------------------------
	
	public static String generateChildId(IBuildObject parent) {
		return ManagedBuildManager.calculateChildId(parent.getId(), null);
	}
	
	// ----------------------------------------------------------------------------
	// Files & Quotes:
	// ----------------------------------------------------------------------------
	
	public static void delete(File f) {
		// Children are deleted before their directory, because a directory must be empty to go.
		// Failed deletes are not reported.
		if (f == null || !f.exists())
			return;
		if (f.isDirectory()) {
			for(File c : f.listFiles()) {
				delete(c);
			}
		}
		f.delete();
	}
	
	/**
	 * Counts only quotes not preceded by a backslash. Examples: a b gives "a b". "a b with only a
	 * leading quote gives "a b". "a b" is returned unchanged. say "hi" gives "say \"hi\"". A
	 * single quote in the middle is escaped, so a"b gives "a\"b". Null and empty strings are
	 * returned as given.
	 */
	public static String quote(String s) {
		if (s == null || s.length() == 0)
			return s;
		int numQuotes = countQuotes(s);
		if (numQuotes == 0) {
			// There are no quotes so we can just surround the string with quotes.
			return new StringBuilder(QUOTE).append(s).append(QUOTE).toString();
		}
		else if (numQuotes == 1) {
			// Just one so we can insert a quote at the end OK.
			if (s.startsWith(QUOTE))
				return new StringBuilder(s).append(QUOTE).toString();
			else if (s.endsWith(QUOTE))
				return new StringBuilder(QUOTE).append(s).toString();
		}
		else if (numQuotes == 2 && s.startsWith(QUOTE) && s.endsWith(QUOTE)) {
			return s;
		}

		// Escape the embedded quotes. A negative lookbehind skips already escaped quotes.
		return new StringBuilder(QUOTE).append(s.replaceAll("(?<!\\\\)\"", "\\\\\"")).append(QUOTE).toString();
	}
	
	/**
	 * A new LinkedHashSet is built, so values that become equal after quoting collapse into one.
	 */
	public static Set<String> quote(Set<String> values) {
		if(values == null){
			return null;
		}
		Set<String> newValues = new LinkedHashSet<String>();
		for(String s : values){
			newValues.add(quote(s));
		}
		return newValues;
	}
	
	/**
	 * Returns one output per input in the same order. Null elements stay null.
	 */
	public static List<String> quote(List<String> values) {
		if(values == null){
			return null;
		}
		List<String> newValues = new LinkedList<String>();
		for(String s : values){
			newValues.add(quote(s));
		}
		return newValues;
	}
	
	public static String[] quote(String[] values) {
		if(values == null){
			return null;
		}
		String[] newValues = new String[values.length];
		for(int i = 0; i < values.length; i++){
			newValues[i] = quote(values[i]);
		}
		return newValues;
	}

	/**
	 * Trims first, then strips the outer quotes only when they are the only two unescaped quotes.
	 * So "a b" gives a b, while "a" "b" keeps all its quotes. Escaped inner quotes stay escaped.
	 * Whitespace alone becomes the empty string.
	 */
	public static String unquote(String s) {
		if (s == null || s.length() == 0)
			return s;
		s = s.trim();
		if (countQuotes(s) == 2 && s.startsWith(QUOTE) && s.endsWith(QUOTE))
			return s.substring(1, s.length()-1);
		return s;
	}
	
	/**
	 * A new LinkedHashSet is built, so values that become equal after unquoting collapse: {a, "a"}
	 * gives {a}.
	 */
	public static Set<String> unquote(Set<String> values) {
		if(values == null){
			return null;
		}
		Set<String> newValues = new LinkedHashSet<String>();
		for(String s : values){
			newValues.add(unquote(s));
		}
		return newValues;
	}
	
	/**
	 * Returns one output per input in the same order. Null elements stay null.
	 */
	public static List<String> unquote(List<String> values) {
		if(values == null){
			return null;
		}
		List<String> newValues = new LinkedList<String>();
		for(String s : values){
			newValues.add(unquote(s));
		}
		return newValues;
	}
	
	public static String[] unquote(String[] values) {
		if(values == null){
			return null;
		}
		String[] newValues = new String[values.length];
		for(int i = 0; i < values.length; i++){
			newValues[i] = unquote(values[i]);
		}
		return newValues;
	}
	
	/**
	 * Counts double quotes not preceded by a backslash. "a" counts 2, while \"a\" counts 0.
	 */
	public static int countQuotes(String s) {
		return countOccurrences("(?<!\\\\)\"", s);
	}
	
	/**
	 * The pattern is a regular expression. The limit of -1 keeps trailing empty strings, so a
	 * match at the very end still counts. Splitting "a" with its quotes on a quote gives ["", "a",
	 * ""], that is 2. An empty string gives 0.
	 */
	public static int countOccurrences(String pattern, String s) {
		return s.split(pattern, -1).length - 1;
	}
	
	public static int countOccurrences(char c, String s) {
		int count = 0;
		int i = s.indexOf(c);
		while (i != -1) {
			count++;
			i = s.indexOf(c, i+1);
		}
		return count;
	}
	
	// ----------------------------------------------------------------------------
	// Paths:
	// ----------------------------------------------------------------------------
	
	/**
	 * Converts a string into a path.
	 * @param arg
	 * @return The path or <code>null</code> on error.
	 */
	public static IPath asPath(String arg) {
		return asPath(arg, false);
	}
	
	/**
	 * Converts a string into a path.
	 * @param arg
	 * @param containsVariables
	 * @return The path or <code>null</code> on error.
	 */
	public static IPath asPath(String arg, boolean containsVariables) {
		if (containsVariables)
			// Allow ${} and $()
			return arg != null ? MacroContainingPath.fromOSString(arg) : null;
		else
			return arg != null ? Path.fromOSString(arg) : null;
	}
	
	public static IPath asPath(URI arg) {
		return asPath(arg, false);
	}
	
	public static IPath asPath(URI arg, boolean containsVariables) {
		if (arg == null)
			return null;
		// Only the decoded path of the URI is used; the scheme and authority are dropped.
		return asPath(arg.getPath(), containsVariables);
	}
	
	/**
	 * Converts a string into a URI translating "file:/" or legacy <code>IPath</code>
	 * based locations as needed. Any variables the string may contain or not, those
	 * would be maintained.
	 * @param arg
	 * @return The URI or <code>null</code> on error.
	 */
	public static URI asURI(String arg) {
		if (arg == null)
			return null;
		// Three cases. Strings starting with "file:" are parsed as URIs. Absolute OS paths go
		// through the file-system URIUtil.toURI. Anything else has backslashes turned into slashes
		// before parsing, so "src\main.c" becomes "src/main.c". Macro text is kept. A parse
		// failure is logged and gives null.
		try {
			// Leave file-locations alone. Just parse it as URI first...
			if (arg.startsWith("file:")) {
				return URIUtil.fromString(arg);
			}
			else {
				// Raw but not really...
				IPath test = Path.fromOSString(arg);
				if (test.isAbsolute())
					return org.eclipse.core.filesystem.URIUtil.toURI(test);
				
				// Just enforce a Unix style path and then derive a URI from it.
				arg = arg.replace('\\', '/');
				return URIUtil.fromString(arg);
			}
		} catch (URISyntaxException e) {
			CommonProjectCorePlugin.log(e);
		}
		return null;
	}
	
	public static URI asURI(IPath arg) {
		if (arg == null)
			return null;
		return asURI(arg.toString());
	}
	
	/**
	 * True when the URI has no path or an empty one. The URI itself must not be null.
	 */
	public static boolean isEmpty(URI uri) {
		if (uri.getPath() != null && uri.getPath().length() != 0)
			return false;
		return true;
	}

	/**
	 * Turns a '*' wildcard into a regular expression. Dots are escaped first; in the other order
	 * the dot produced for '*' would be escaped too. For example, "com.ti.*" becomes
	 * "com\.ti\..*". Other regex characters pass through unescaped, and callers match the whole
	 * text with String.matches.
	 */
	private static String convertIntoRegex(String s) {
		s = s.replaceAll("\\.", "\\\\."); //$NON-NLS-1$ //$NON-NLS-2$
		s = s.replaceAll("\\*", ".*"); //$NON-NLS-1$ //$NON-NLS-2$
		return s;
	}

}
