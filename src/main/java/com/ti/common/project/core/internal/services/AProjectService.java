/*
 * Populates an Eclipse CDT project from template data and turns absolute paths in its variables
 * into macro-relative ones; subclasses supply the run entry point. FileData entries flow into
 * addCopiedResources or addLinkedResources. These resolve each source location and create the
 * target file or folder resource. They record it back on the FileData so later passes skip it, and
 * exclude it from configurations outside its applicable set. definePathVariables and
 * defineBuildVariables push template variables into the Eclipse path variable managers and the CDT
 * user variable supplier. makePortable rewrites path and build variable values, trying product
 * locations before the workspace path variable index, and can walk referenced projects; errors go
 * to an IServiceCallback, or to NULL_CALLBACK when none is given.
 */
package com.ti.common.project.core.internal.services;

import com.ti.common.project.core.internal.CommonProjectCoreMessages;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.legacy.MacroContainingPath;
import com.ti.common.project.core.internal.resexplorer.ResourceExplorerBreadcrumbFileReader;
import com.ti.common.project.core.products.IProduct;
import com.ti.common.project.core.products.IProductType;
import com.ti.common.project.core.products.ProductDiscoveryManager;
import com.ti.common.project.core.products.ProductReference;
import com.ti.common.project.core.services.AServiceCallback;
import com.ti.common.project.core.services.IServiceCallback;
import com.ti.common.project.core.templates.IProjectTemplate.BuildVariableData;
import com.ti.common.project.core.templates.IProjectTemplate.FileData;
import com.ti.common.project.core.templates.IProjectTemplate.PathVariableData;
import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.common.project.core.variables.APathVariableResolver;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.core.cdtvariables.IStorableCdtVariables;
import org.eclipse.cdt.core.cdtvariables.IUserVarSupplier;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.osgi.util.NLS;

/**
 * An abstract project service. It provides basis for setting up services
 * either directly or through {@link IServiceCommand commands}.
 *
 */
@SuppressWarnings("restriction")
public abstract class AProjectService {

	public static final int ERROR__UNEXPECTED = -1;

	/**
	 *
	 * Class CommandLineData represents a command line that is required
	 * for purposes of your project building scenario, together with the
	 * files, folders and configurations it applies to.
	 *
	 */
	public static class CommandLineData {

		/** The command line */
		public final String line;

		/**
		 * If true, it will be prepended to the existing commands
		 */
		public final boolean prepend;

		/**
		 * If configurations are specified, then the system will exclude them
		 * from builds in the rest of configurations
		 */
		public final Set<String> applicableConfigurations;

		/**
		 * The folders the command line applies to
		 */
		public final Set<IPath> folders;

		/**
		 * The files the command line applies to
		 */
		public final Set<IPath> files;

		/**
		 * Leaves files, folders and configurations null, that is unspecified, and appends rather
		 * than prepends the line.
		 */
		public CommandLineData(String line) {
			this(line, false, null, null, null);
		}

		/**
		 * Same as the single-argument form but limited to the given configuration names.
		 */
		public CommandLineData(String line, Set<String> applicableConfigurations) {
			this(line, false, null, null, applicableConfigurations);
		}

		/**
		 * Stores the sets as passed, without copying, so later changes made by the caller show
		 * through; any of them may be null.
		 */
		public CommandLineData(String line, boolean prepend, Set<IPath> files,
				Set<IPath> folders, Set<String> applicableConfigurations) {
			this.line = line;
			this.prepend = prepend;
			this.files = files;
			this.folders = folders;
			this.applicableConfigurations = applicableConfigurations;
		}

	}

	/**
	 *
	 * Class KeyValueData represents a user defined define with a name
	 * and an optional value.
	 *
	 */
	public static class KeyValueData {

		/** The name of the define */
		public final String key;

		/** To define a value to be associated to the key (optional) */
		public final String value;

		/**
		 * If true, it will be prepended to the existing entries
		 */
		public final boolean prepend;

		/**
		 * If configurations are specified, then the system will exclude them
		 * from builds in the rest of configurations
		 */
		public final Set<String> applicableConfigurations;

		/**
		 * Stores every argument as given; value may be null for a define without a value, and a
		 * null configuration set leaves configurations unspecified.
		 */
		public KeyValueData(String key, String value, boolean prepend,
				Set<String> applicableConfigurations) {
			this.key = key;
			this.value = value;
			this.prepend = prepend;
			this.applicableConfigurations = applicableConfigurations;
		}

	}

	/**
	 * Maps a FileData to the URI of its source; addCopiedResources hands it to
	 * FileData.resolveLocation so a command can take part in resolving locations.
	 */
	public static interface IResolver {

		public URI resolveLocation(FileData fileData, boolean priorityPass);

	}

	/**
	 * Filters the files passed to the copy or link functions, so commands
	 * can control which of them are added to the project.
	 *
	 */
	public static interface IFilter {

		/**
		 * Decide if the filedata is selected and therefore it will be added
		 * to the project.
		 * @param filedata
		 * 		the file to decide on
		 * @return <code>true</code> if the file is to be added
		 */
		public boolean select(FileData filedata);

	}

	/**
	 * Executes the given command for this service, reporting problems through the callback and
	 * progress through the monitor; what is returned depends on the subclass.
	 */
	public abstract Object run(IServiceCommand command,
							   final IServiceCallback callback,
							   final IProgressMonitor monitor) throws CoreException;

	/**
	 * Wraps a project modification command as an IResolver, forwarding every call with its
	 * priorityPass flag unchanged so the copy helpers can resolve locations through the command.
	 */
	public static IResolver getFileDataResolver(
			final IProjectModificationCommand cmd) {
		return new IResolver() {
			@Override
			public URI resolveLocation(FileData fd, boolean priorityPass) {
				return cmd.resolveLocation(fd, priorityPass);
			}
		};
	}

	/**
	 * Fallback used when a helper receives a null callback: errors go to the plugin log, with the
	 * throwable attached only when it is the sole context argument. handleError(msg, 0, ex) logs
	 * ex, while handleError(msg, 0, ex, other) logs only the message.
	 */
	protected static final IServiceCallback NULL_CALLBACK = new AServiceCallback() {

		@Override
		public void handleError(String msg, int code, Object... context) {
			if (context != null && context.length == 1 &&
					context[0] instanceof Throwable)
				CommonProjectCorePlugin.log(msg, (Throwable)context[0]);
			else
				CommonProjectCorePlugin.log(msg, null);
		}

	};

	/**
	 * Copies every COPY entry, with no resolver and no filter.
	 */
	public static List<IResource> addCopiedResources(
			Collection<FileData> filesToCopy, IProject project,
			IServiceCallback callback) throws CoreException {
		return addCopiedResources(filesToCopy, project, callback, null, null);
	}

	/**
	 * Returns one list entry per processed FileData: the target resource, or null when the source
	 * could not be resolved or found. Entries skipped by the first check add nothing, so list
	 * positions need not line up with the input.
	 */
	@SuppressWarnings("unchecked")
	public static List<IResource> addCopiedResources(
			Collection<FileData> filesToCopy, IProject project,
			IServiceCallback callback, IResolver resolver,
			IFilter filter) throws CoreException {

		// Replacing a null callback lets the error paths below call it without further checks.
		if (callback == null)
			callback = NULL_CALLBACK;

		List<IResource> resources = new ArrayList<IResource>(filesToCopy.size());

		for (FileData fileToCopy : filesToCopy) {

			// Skips entries already placed by an earlier pass (targetResource set), entries meant
			// for linking, and entries the filter rejects.
			if (fileToCopy.targetResource != null ||
					(fileToCopy.action != FileData.Action.COPY) ||
					((filter != null) && !filter.select(fileToCopy))) {
				continue;
			}

			URI location = fileToCopy.resolveLocation(project, resolver);
			// A location that is still relative cannot be opened as a File, so the entry is
			// reported and recorded as null.
			if (!location.isAbsolute()) {
				resources.add(null);
				callback.handleError(NLS.bind(
						CommonProjectCoreMessages.aProjectService_msg_pathNotResolved,
						location), 0);
				continue;
			}

			String fileName = URIUtil.lastSegment(location);
			IPath targetResourcePath = Path.fromOSString(fileName);
			// Only a relative target directory is honoured; a null or absolute one puts the copy
			// directly under the project root. For example, source /a/b/main.c with
			// targetDirectory src gives project path src/main.c.
			if (null != fileToCopy.targetDirectory &&
					!fileToCopy.targetDirectory.isAbsolute()) {
				targetResourcePath = fileToCopy.targetDirectory.append(fileName);

				File targetDirectoryFile =
						project.getLocation().append(
								fileToCopy.targetDirectory).toFile();

				// The directory is created on disk and the project refreshed so the workspace
				// knows the new folders before getFile or getFolder resolves a path inside them.
				if (!targetDirectoryFile.exists()) {
					targetDirectoryFile.mkdirs();
					project.refreshLocal(IResource.DEPTH_INFINITE, null);
				}
			}

			File file = new File(location);
			boolean isFolder = file.isDirectory();
			boolean isFile = file.isFile();
			IResource resource = null;

			// Whether the target becomes an IFile or an IFolder follows the source on disk; a
			// source that is neither is reported as not found.
			if (isFile) {
				resources.add(resource = project.getFile(targetResourcePath));
			} else if (isFolder) {
				resources.add(resource =
						project.getFolder(targetResourcePath));
			} else {
				resources.add(null);
				callback.handleError(NLS.bind(
						CommonProjectCoreMessages.aProjectService_msg_fileNotFound,
						location), 0);
				continue;
			}

			// Recording the target before the existence check means an entry skipped below still
			// keeps targetResource set, so a later call will not pick it up again.
			fileToCopy.targetResource = resource;
			fileToCopy.originalFile = file;

			// An existing target is replaced when overwriting is requested or when it is a link,
			// so a copy can take the place of an earlier linked resource; otherwise it is kept and
			// a warning issued.
			if (resource.exists()) {
				if (fileToCopy.overwriteExisting ||
						resource.isLinked())
					resource.delete(true, null);
				else {
					callback.handleWarning(NLS.bind(
							CommonProjectCoreMessages.aProjectService_msg_resourceExists,
							fileName), 0);
					continue;
				}
			}

			// When copying the "x" variant of a startup file, remove the other variants from the project root
			if (file.getName().matches("startup_.*x_.*")) {
				// For example, copying startup_devx_gcc.s deletes a root-level startup_dev_gcc.s,
				// because the character before its underscore is not x. Only direct members of the
				// project are scanned, and the name tested is the source file's.
				for(IResource r : project.members()) {
					if ((r.getType() == IResource.FILE) && r.getName().matches("startup_.*[^x]_.*")) {
						r.delete(true, null);
					}
				}
			}
			// Same for the system files
			else if (file.getName().matches("system_.*x\\..*")) {
				// Here copying system_devx.c removes a root file such as system_dev.c, whose
				// character before the dot is not x.
				for(IResource r : project.members()) {
					if ((r.getType() == IResource.FILE) && r.getName().matches("system_.*[^x]\\..*")) {
						r.delete(true, null);
					}
				}
			}

			// Copy through the file stores and make the result writable
			IFileStore s_fs = EFS.getStore(file.toURI());
			// Both stores address file system locations, so the copy bypasses the workspace and
			// the refresh below is what makes the new content visible; EFS.OVERWRITE lets it
			// replace anything already at the target location.
			IFileStore t_fs = EFS.getStore(resource.getLocationURI());
			s_fs.copy(t_fs, EFS.OVERWRITE, null);
			// A read-only source would give a read-only copy, so every copied file is made
			// writable and stamped with the current time.
			makeFilesWriteable(t_fs);
			resource.refreshLocal(IResource.DEPTH_INFINITE, null); // a copied folder brings its content

			// Process if it part of the exclude from build from configurations
			IManagedBuildInfo bi = CTIProjectCoreUtils.getBuildInfo(project);

			// A null applicableConfigurations leaves the resource in every build; otherwise it is
			// excluded from each configuration whose name is absent, so an empty set excludes it
			// from all.
			if (bi != null && fileToCopy.applicableConfigurations != null) {
				for(IConfiguration configuration : bi.getManagedProject().getConfigurations()) {
					if (!fileToCopy.applicableConfigurations.contains(configuration.getName()))
						CTIProjectCoreUtils.excludeFromBuild(resource, configuration, true);
				}
			}

		}

		return resources;
	}

	/**
	 * Links every LINK entry, with no filter.
	 */
	public static List<IResource> addLinkedResources(
			Collection<FileData> filesToLink, IProject project,
			IServiceCallback callback) throws CoreException {

		return addLinkedResources(filesToLink, project, callback, null);
	}

	/**
	 * Creates linked resources instead of copies. Unlike the copy variant no resolver is used, and
	 * sources that do not resolve are still linked, since the link may point at a location that
	 * does not exist.
	 */
	public static List<IResource> addLinkedResources(
			Collection<FileData> filesToLink, IProject project,
			IServiceCallback callback, IFilter filter) throws CoreException {

		if (callback == null)
			callback = NULL_CALLBACK;

		List<IResource> resources = new ArrayList<IResource>(filesToLink.size());

		for (FileData fileToLink : filesToLink) {

			// Same skip rules as the copy pass, but keyed on the LINK action.
			if (fileToLink.targetResource != null ||
					(fileToLink.action != FileData.Action.LINK) ||
					((filter != null) && !filter.select(fileToLink))) {
				continue;
			}

			URI fileLocation = fileToLink.resolveLocation(project);
			String fileName = URIUtil.lastSegment(fileLocation);
			IPath targetResourcePath = Path.fromOSString(fileName);
			if (null != fileToLink.targetDirectory &&
					!fileToLink.targetDirectory.isAbsolute()) {
				targetResourcePath = fileToLink.targetDirectory.append(fileName);

				File targetDirectoryFile =
						project.getLocation().append(
								fileToLink.targetDirectory).toFile();

				if (!targetDirectoryFile.exists()) {
					// With createVirtualFolders the target directory exists only in the workspace
					// and holds the links without a folder on disk; otherwise a real directory is
					// made and the project refreshed.
					if (fileToLink.createVirtualFolders) {
						IFolder targetFolder = project.getFolder(fileToLink.targetDirectory);
						createVirtualFolder(targetFolder);
					} else {
						targetDirectoryFile.mkdirs();
						project.refreshLocal(IResource.DEPTH_INFINITE, null);
					}
				}
			}

			// A relative location is brought into variable-relative form. ../lib/a.c becomes
			// PROJECT_LOC/../lib/a.c, and ${SDK}/src/a.c has its first segment stripped of $, {
			// and } to give SDK/src/a.c. Either result is then passed through
			// convertFromUserEditableFormat in location mode before becoming a URI.
			if (!fileLocation.isAbsolute()) {
				String relativePathString = fileLocation.getPath();
				if (relativePathString.startsWith("../")) {
					relativePathString = "PROJECT_LOC/" + relativePathString;
				} else if (relativePathString.startsWith("${")) {
					IPath relativePath = Path.fromOSString(relativePathString);
					String variableRef = relativePath.segment(0);
					variableRef = variableRef.replaceAll("[\\$\\{\\}]", "");
					relativePath = Path.fromOSString(variableRef).append(relativePath.removeFirstSegments(1));
					relativePathString = relativePath.toString();
				}
				relativePathString = project.getPathVariableManager().convertFromUserEditableFormat(relativePathString, true);
				fileLocation = CTIProjectCoreUtils.asURI(relativePathString);
			}

			IResource resource = null;
			boolean isFile = true, isFolder = false;
			File physicalFile = null;
			// The URI is resolved only to learn whether the target is a folder; when it cannot be
			// resolved to an absolute URI the entry is treated as a file and originalFile stays
			// null.
			URI resolvedURI = project.getPathVariableManager().resolveURI(fileLocation);
			if (resolvedURI.isAbsolute()) {
				physicalFile = new File(resolvedURI);
				isFolder = physicalFile.isDirectory();
				isFile = !isFolder;
			}
			if (isFile) {
				resources.add(resource = project.getFile(targetResourcePath));
			} else if (isFolder) {
				resources.add(resource =
						project.getFolder(targetResourcePath));
			}
			fileToLink.targetResource = resource;
			fileToLink.originalFile = physicalFile;

			// Unlike the copy pass, an existing resource is replaced only when overwriteExisting
			// is set, even if it is itself a link.
			if (resource.exists()) {
				if (fileToLink.overwriteExisting)
					resource.delete(true, null);
				else {
					callback.handleWarning(NLS.bind(
							CommonProjectCoreMessages.aProjectService_msg_resourceExists,
							fileName), 0);
					continue;
				}
			}

			// ALLOW_MISSING_LOCAL lets the link be created even when its location does not exist
			// on disk.
			if (isFile)
				((IFile)resource).createLink(fileLocation, IResource.ALLOW_MISSING_LOCAL, null);
			else if (isFolder)
				((IFolder)resource).createLink(fileLocation, IResource.ALLOW_MISSING_LOCAL, null);

			// Only the link itself is refreshed; a linked folder's content is not walked here.
			resource.refreshLocal(IResource.DEPTH_ZERO, null);

			// Process if it part of the exclude from build from configurations
			IManagedBuildInfo bi = CTIProjectCoreUtils.getBuildInfo(project);

			// Build exclusion is applied to linked files only; a linked folder stays in every
			// configuration.
			if (bi != null && fileToLink.applicableConfigurations != null && isFile) {
				for(IConfiguration configuration : bi.getManagedProject().getConfigurations()) {
					if (!fileToLink.applicableConfigurations.contains(configuration.getName()))
						CTIProjectCoreUtils.excludeFromBuild(resource, configuration, true);
				}
			}
		}

		return resources;
	}

	/**
	 * Defines each variable in the project or the workspace path variable manager; a null set does
	 * nothing, and a failing entry is reported and skipped without stopping the rest.
	 */
	public static void definePathVariables(Set<PathVariableData> pathVariables,
			IProject project, IServiceCallback callback) throws CoreException {

		if (pathVariables == null)
			return;
		if (callback == null)
			callback = NULL_CALLBACK;

		IPathVariableManager workspacePathVars =
				ResourcesPlugin.getWorkspace().getPathVariableManager();

		for (PathVariableData var : pathVariables) {

			IPathVariableManager pathVars = workspacePathVars;
			if (var.isProjectScope)
				pathVars = project.getPathVariableManager();

			// The user-editable value is converted to the manager's internal form and parsed with
			// MacroContainingPath before becoming a URI; a value asURI cannot convert is reported
			// as bad.
			IPath pathValue = MacroContainingPath.fromOSString(
					pathVars.convertFromUserEditableFormat(var.value, false));

			URI uriValue = CTIProjectCoreUtils.asURI(pathValue.toString());
			if (uriValue == null) {
				callback.handleError(NLS.bind(
						CommonProjectCoreMessages.aProjectService_msg_badVariableValue,
						var.value), 0);
				continue;
			}

			// A name already defined with a different value keeps its old value and is only
			// reported as info; one with the same value falls through and is set again.
			if (pathVars.isDefined(var.name)) {
				if (!uriValue.equals(pathVars.getURIValue(var.name))) {
					callback.handleInfo(NLS.bind(
							CommonProjectCoreMessages.aProjectService_msg_variableExists,
							var.name), 0);
					continue;
				}
			}

			IStatus s = pathVars.validateName(var.name);
			if (!s.isOK()) {
				callback.handleError(NLS.bind(
						CommonProjectCoreMessages.aProjectService_msg_badVariableName,
						var.name), 0);
				continue;
			}
			s = pathVars.validateValue(pathValue);
			if (!s.isOK()) {
				callback.handleError(NLS.bind(
						CommonProjectCoreMessages.aProjectService_msg_badVariableValue,
						var.value), 0);
				continue;
			}
			pathVars.setURIValue(var.name, uriValue);

			// Workspace-scoped variables are also created as CDT workspace macros of
			// directory-path type from the raw user value; the supplier hands out a copy, so the
			// change applies only once the copy is written back.
			if (!var.isProjectScope) {
				IUserVarSupplier macroSupplier = CCorePlugin.getUserVarSupplier();
				IStorableCdtVariables workspaceMacros = macroSupplier.getWorkspaceVariablesCopy();
				workspaceMacros.createMacro(var.name, ICdtVariable.VALUE_PATH_DIR, var.value);
				macroSupplier.setWorkspaceVariables(workspaceMacros);
			}
		}
	}

	/**
	 * Creates CDT build macros by context type and commits each scope once at the end, only if
	 * something was added; a null set or a project without a CDT description does nothing.
	 */
	public static void defineBuildVariables(Set<BuildVariableData> variables,
			IProject project, IServiceCallback callback) throws CoreException {
		if (variables == null)
			return;
		ICProjectDescription pd = CoreModel.getDefault().getProjectDescription(project);
		if (pd == null)
			return;
		IUserVarSupplier macroSupplier = CCorePlugin.getUserVarSupplier();
		IStorableCdtVariables workspaceMacros = macroSupplier.getWorkspaceVariablesCopy();
		boolean workspaceModified = false, projectModified = false;
		for (BuildVariableData var : variables) {
			if (var.contextType == 5) { // workspace
				// Workspace macros are only added: a name already present keeps its value.
				if (workspaceMacros.getMacro(var.name) == null) {
					workspaceMacros.createMacro(var.name, var.type, var.value);
					workspaceModified = true;
				}
			} else if (var.contextType == 4) { // project
				// Project-context macros are written into every configuration of the project.
				for (ICConfigurationDescription cd : pd.getConfigurations()) {
					macroSupplier.createMacro(var.name, var.type, var.value, cd);
					projectModified = true;
				}
			} else if (var.contextType == 3) { // configuration
				// Configuration-context macros go only to configurations named in
				// applicableConfigurations, or to all of them when that set is null, which then
				// matches the project case.
				for(ICConfigurationDescription cd : pd.getConfigurations()) {
					if (var.applicableConfigurations == null ||
							var.applicableConfigurations.contains(cd.getName())) {
						macroSupplier.createMacro(var.name, var.type, var.value, cd);
						projectModified = true;
					}
				}
			}
		}
		// The workspace copy is written back only if it changed, and the project description is
		// saved once after all configurations were handled.
		if (workspaceModified)
			macroSupplier.setWorkspaceVariables(workspaceMacros);
		if (projectModified)
			CoreModel.getDefault().setProjectDescription(project, pd);
	}

	/**
	 * Builds the path variable index afresh from the resource explorer breadcrumb data.
	 */
	public static void makePortable(IProject project, IPath defaultProductsLocation,
			boolean alsoProcessReferencedProjects) {

		makePortable(project, null, defaultProductsLocation, alsoProcessReferencedProjects);
	}

	/**
	 * The index maps file system locations to macro references; a null or inaccessible project is
	 * ignored, and the same index is passed on to referenced projects so it is built only once.
	 */
	public static void makePortable(IProject project, Map<IPath, String> pathVariableIndex,
			IPath defaultProductsLocation, boolean alsoProcessReferencedProjects) {

		if (project == null || !project.isAccessible()) {
			return;
		}

		if (pathVariableIndex == null) {

			// A LinkedHashMap keeps the reader's order, which matters because the path rewriting
			// takes the first location that is a prefix of a path.
			pathVariableIndex = new LinkedHashMap<IPath, String>();
			for (Map.Entry<String, IPath> e : ResourceExplorerBreadcrumbFileReader.INSTANCE.getPathVariablesToLocations().entrySet()) {
				pathVariableIndex.put(e.getValue(), CTIProjectCoreUtils.createMacroRef(e.getKey()));
			}
		}

		ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(project, true);
		if (projectDescription != null) { // a project without a C/C++ nature has none
			makePortable(projectDescription, pathVariableIndex, defaultProductsLocation);
		}

		// Each referenced project is processed with the same index and settings, recursing through
		// its own references; a failure reading references is logged and ends this step.
		if (alsoProcessReferencedProjects) {

			try {
			    for (IProject p : project.getReferencedProjects()) {

			    	makePortable(p, pathVariableIndex, defaultProductsLocation, alsoProcessReferencedProjects);
			    }
			}
			catch (CoreException cx) {

				CommonProjectCorePlugin.log(cx);
			}
		}
	}

	/**
	 * Edits the writable description fetched by the caller and saves it only when something in it
	 * changed; a CoreException is logged rather than thrown.
	 */
	private static void makePortable(ICProjectDescription projectDescription,
			Map<IPath, String> pathVariableIndex, IPath defaultProductsLocation) {

		IProject project = projectDescription.getProject();
		boolean changesMade = false;

		try {

			IPathVariableManager pathVars =
					project.getPathVariableManager();
			IPathVariableManager workspacePathVars =
					ResourcesPlugin.getWorkspace().getPathVariableManager();

			// Obtain current configuration
			ICConfigurationDescription activeConfiguration =
					projectDescription.getActiveConfiguration();
			// Path variables are shared by all configurations, so products for them are looked up
			// through the active configuration.
			IConfiguration activeManagedConfiguration =
					ManagedBuildManager.getConfigurationForDescription(
							activeConfiguration);

			// Process project's path variables
			for (String varName : pathVars.getPathVariableNames()) {

				// Only user-defined variables whose value differs from the workspace variable of
				// the same name are rewritten.
				if (pathVars.isUserDefined(varName)) {

					URI uriVarValue = pathVars.getURIValue(varName);
					if ((uriVarValue != null) &&
							!uriVarValue.equals(workspacePathVars.getURIValue(varName))) {
						IPath varValue = CTIProjectCoreUtils.asPath(uriVarValue);

						Set<ProductReference> out_missingRequiredProducts =
								new LinkedHashSet<ProductReference>();
						IPath portableVarValue = makePortable(varValue, activeManagedConfiguration,
								pathVariableIndex, defaultProductsLocation, out_missingRequiredProducts, false);
						// The new value goes straight to the path variable manager; changesMade is
						// set only when products are added below, since only that alters the
						// project description.
						if (!portableVarValue.equals(varValue)) {
							pathVars.setURIValue(varName, CTIProjectCoreUtils.asURI(portableVarValue));

							// A match on a product the active configuration did not reference adds
							// that product to every configuration, because the variable applies to
							// all of them.
							if (!out_missingRequiredProducts.isEmpty()) {

								// Add required products to all configurations
								for (ICConfigurationDescription cd : projectDescription.getConfigurations()) {

									IConfiguration c =
											ManagedBuildManager.getConfigurationForDescription(cd);
									for (ProductReference productRef : out_missingRequiredProducts) {

										Set<ProductReference> products = CTIProjectCoreUtils.getProducts(c);
										products.add(productRef);
										CTIProjectCoreUtils.setProducts(c, products);
									}
								}
								changesMade = true;
							}
						}
					}
				}
			}

			// Process project's build variables
			IUserVarSupplier buildVarSupplier = CCorePlugin.getUserVarSupplier();
			for (ICConfigurationDescription cd : projectDescription.getConfigurations()) {

				IConfiguration configuration = ManagedBuildManager.getConfigurationForDescription(cd);
				// Text values are treated as paths too, so a text macro holding an absolute path
				// is rewritten as well; other value types reach the default branch untouched.
				for (ICdtVariable var : buildVarSupplier.getMacros(cd)) {

					switch (var.getValueType()) {

					    case ICdtVariable.VALUE_TEXT : case ICdtVariable.VALUE_PATH_FILE :
					    case ICdtVariable.VALUE_PATH_DIR : case ICdtVariable.VALUE_PATH_ANY :

					    	String varName = var.getName();
					    	IPath varValue = CTIProjectCoreUtils.asPath(var.getStringValue());

							Set<ProductReference> out_missingRequiredProducts =
									new LinkedHashSet<ProductReference>();
							IPath portableVarValue = makePortable(varValue,
									configuration, pathVariableIndex, defaultProductsLocation,
									out_missingRequiredProducts, false);
							if (!portableVarValue.equals(varValue)) {

								// The macro is re-created in the same configuration with its type
								// and the portable value, and any missing product is added to that
								// configuration only.
								buildVarSupplier.createMacro(varName, var.getValueType(),
										portableVarValue.toString(), cd);

								if (!out_missingRequiredProducts.isEmpty()) {

									for (ProductReference productRef : out_missingRequiredProducts) {

										Set<ProductReference> products = CTIProjectCoreUtils.getProducts(configuration);
										products.add(productRef);
										CTIProjectCoreUtils.setProducts(configuration, products);
									}
								}
								changesMade = true;
							}

					    default : break;
					}
				}
			}

			if (changesMade) {
				CoreModel.getDefault().setProjectDescription(project,
						projectDescription);
			}
		}
		catch (CoreException cx) {

			CommonProjectCorePlugin.log(cx);
		}
	}


	/**
	 * Returns path with a known prefix swapped for a macro reference, trying in order: products
	 * the configuration references (export locations, then the product root), every discovered
	 * product, the TIREX products directory remapped to defaultProductsLocation, then the path
	 * variable index; the first match wins. With export location /opt/p/lib under key P,
	 * /opt/p/lib/x.a becomes the macro reference for P followed by x.a.
	 */
	private static IPath makePortable(IPath path, IConfiguration configuration,
			Map<IPath, String> pathVariableIndex,
			IPath defaultProductsLocation,
			Set<ProductReference> out_missingRequiredProducts,
			boolean acceptOnlyStrictProductMatch) {

		// Without a configuration no product lookup is made, so a strict call then returns null.
		if (configuration != null) {

			for (ProductReference productRef : CTIProjectCoreUtils.getProducts(configuration)) {

				IProduct product = productRef.getProduct();
				if (product != null) {

					for (Map.Entry<String, IPath> e : product.getExportLocations().entrySet()) {

						if (e.getValue().isPrefixOf(path)) {

							// Path prefixed with product location macro
							return MacroContainingPath.fromOSString(
									CTIProjectCoreUtils.createMacroRef(e.getKey()))
									.append(path.makeRelativeTo(e.getValue()));
						}
					}

					if (product.getLocation().isPrefixOf(path)) {

						return MacroContainingPath.fromOSString(
						        CTIProjectCoreUtils.createMacroRef(product.getType().getRootMacroName()))
								.append(path.makeRelativeTo(product.getLocation()));
					}
				}
			}

			// A match here comes from a product the configuration does not reference yet, so it is
			// recorded in out_missingRequiredProducts for the caller to add.
			for (IProductType productType : ProductDiscoveryManager.INSTANCE.getProductTypes()) {

				for (IProduct product : ProductDiscoveryManager.INSTANCE.getProducts(productType)) {

					for (Map.Entry<String, IPath> e : product.getExportLocations().entrySet()) {

						if (e.getValue().isPrefixOf(path)) {

							// Path prefixed with product location macro
							out_missingRequiredProducts.add(new ProductReference(product));
							return MacroContainingPath.fromOSString(
									CTIProjectCoreUtils.createMacroRef(e.getKey()))
									.append(path.makeRelativeTo(e.getValue()));
						}
					}

					if (product.getLocation().isPrefixOf(path)) {

						out_missingRequiredProducts.add(new ProductReference(product));
						return MacroContainingPath.fromOSString(
						        CTIProjectCoreUtils.createMacroRef(productType.getRootMacroName()))
								.append(path.makeRelativeTo(product.getLocation()));
					}
				}
			}
		}

		// Strict mode is what the retry below uses, so the nested call can end only in a product
		// match or null and never reaches the path variable loops.
		if (acceptOnlyStrictProductMatch) {

			// Only a product match is acceptable here
			return null;
		}

		// Finds the first indexed location that prefixes the path and maps to the TIREX products
		// directory macro; entries for other variables are skipped, and the loop ends after that
		// one entry.
		for (IPath serverPath : pathVariableIndex.keySet()) {

			if (!serverPath.isPrefixOf(path))
				continue;

			String variable = pathVariableIndex.get(serverPath);
			if (!variable.equals(CTIProjectCoreUtils.createMacroRef(APathVariableResolver.VAR__TI_PRODUCTS_DIR__TIREX)))
				continue;

			// Try whether the default products location holds a matching product
			if (defaultProductsLocation != null) {

				// The part below that location is moved under defaultProductsLocation and retried
				// strictly. /srv/products/p_1/lib/x.a with serverPath /srv/products and default
				// location /opt/ti becomes /opt/ti/p_1/lib/x.a, which counts only if a product is
				// found there.
				IPath alternativePath = defaultProductsLocation.append(path.makeRelativeTo(serverPath));
				IPath portablePath = makePortable(alternativePath, configuration,
						pathVariableIndex, defaultProductsLocation, out_missingRequiredProducts, true);
				if (portablePath != null) {

					// Return the portable path
					return portablePath;
				}
			}

			// Otherwise fall back to the path variables
			break;
		}

		// Falls back to the first indexed location that prefixes the path, in the map's iteration
		// order, including a TIREX entry the retry could not resolve.
		for (IPath serverPath : pathVariableIndex.keySet()) {

			if (serverPath.isPrefixOf(path)) {

				// Path prefixed with a path variable
				return MacroContainingPath.fromOSString(
						pathVariableIndex.get(serverPath))
						.append(path.makeRelativeTo(serverPath));
			}
		}

		// Path is unknown, return as is
		return path;
	}

	// Clears the read-only attribute of the given file store and everything below it
	public static void makeFilesWriteable(IFileStore fs) throws CoreException {
		// A null store is ignored. Directories are only recursed into and keep their own
		// attributes; each file gets the attribute change and a fresh modification time written
		// together in one putInfo call.
		if( null == fs)
			return;
		IFileInfo fi = fs.fetchInfo();
		if(fi.isDirectory()) {
			for(IFileStore fsChild : fs.childStores(EFS.NONE,null)) {
				makeFilesWriteable(fsChild);
			}
		} else {
			// Its a file
			fi.setAttribute(EFS.ATTRIBUTE_READ_ONLY, false); // makes the file writable
			fi.setLastModified(System.currentTimeMillis());
			fs.putInfo(fi,EFS.SET_ATTRIBUTES|EFS.SET_LAST_MODIFIED,null);
		}
	}

	/**
	 * Missing parent folders are created first in the same way, so a path a/b/c yields three
	 * virtual folders; recursion stops at an existing folder or at the project.
	 */
	public static void createVirtualFolder(IFolder f) throws CoreException {
		if (f.exists())
			return;
		if (f.getParent() instanceof IFolder)
			createVirtualFolder((IFolder)f.getParent());
		f.create(IResource.VIRTUAL, true, null);
	}

}
