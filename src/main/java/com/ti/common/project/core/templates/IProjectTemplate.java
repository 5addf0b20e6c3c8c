/*
 * Declares the read-only view of a project template, along with the data holders it hands out:
 * file entries, per-configuration build options, path variables and build variables. FileData
 * turns a file's template location into a usable URI in resolveLocation. Absolute or empty
 * locations stand as given; otherwise the template bundle root is tried, then the project's path
 * variables for copied files, with the raw location as the last resort. The result is cached, so
 * later calls return it whatever project they pass. PathVariableData and BuildVariableData map
 * template strings for scope and type to flags and CDT variable constants, and can anchor relative
 * values at the bundle root.
 */
package com.ti.common.project.core.templates;

import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.internal.services.AProjectService;
import com.ti.common.project.core.products.ProductReference;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Definition of a project template.
 */

public interface IProjectTemplate
    extends ITemplateObject
{
    // === Constants ======================================================

    /** The built-in "Empty Project" ID */
    public static final String ID__EMPTY_PROJECT =
        "com.ti.common.project.core.emptyProjectTemplate";  //$NON-NLS-1$

    /** The built-in "Empty Project with main" ID */
    public static final String ID__EMPTY_PROJECT_WITH_MAIN =
        "com.ti.common.project.core.emptyProjectWithMainTemplate";  //$NON-NLS-1$

    /** XMLSchema tag name for this object. */
    public static final String PROP__ID = "id";

    /** XMLSchema tag name for a fragment. */
    public static final String PROP__IS_ASSEMBLY_ONLY = "isAssemblyOnly";

    // === Methods ========================================================

    public boolean isFragment();
    public OutputType getOutputType();
    public Set<String> getConfigurationNames();

    /**
     * Set of build data for each configuration.
     * <p>
     * For common build options, strings must still be processed for configurable
     * build variables. The goal is that strings can be processed for common and
     * configuration-specific build variables in a single replace operation.
     * <p>
     * Use {@link ITemplateObject#wrapConfigAppendedValue} and append any common
     * value for each configuration-specific option.
     * <p>
     * These are the applicable build options:
     * <ul compact>
     * <li>CompilerBuildOptions</li>
     * <li>LinkerBuildOptions</li>
     * <li>ArchiverBuildOptions</li>
     * <li>SysConfigBuildOptions</li>
     * </ul>
     */
    public Set<ConfigurationData> getConfigurations();
    public Set<String> getRequiredVariables();
    public Set<ProductReference> getProducts();
    public FileData getLinkerCommandFile();
    public FileData getRuntimeSupportLibrary();
    public String getCompilerBuildOptions();
    public String getCompilerBuildOptions_c();
    public String getCompilerBuildOptions_cpp();
    public String getCompilerBuildOptions_asm();
    public String getLinkerBuildOptions();
    public String getArchiverBuildOptions();
    public String getSysConfigBuildOptions();
    public String getHexBuildOptions();
    public boolean getEnableSysConfigTool();
    public boolean getEnableHexTool();
    public String getPreBuildStep();
    public String getPostBuildStep();
    public Set<FileData> getFiles();
    public Set<PathVariableData> getPathVariables();
    public Set<BuildVariableData> getBuildVariables();
    public String getRawProperty(String propertyName);
    public Map<String, String> getRawProperties();
    public IProjectInitializer getInitializer();

    // === Inner Classes ==================================================

    /**
     * Structure to hold the content of a "File" element from the template.
     */
    public static class FileData
    {
        // === FileData: Types ================================================

        public static enum Action
        {
            /**
             * A FileData always holds one of these two values, because its constructor turns a
             * null action into COPY.
             */
            COPY, LINK;

            /**
             * These lowercase spellings are matched exactly, after trimming, before the enum
             * constant names are tried.
             */
            private static final String STR__COPY = "copy";
            private static final String STR__LINK = "link";

            /**
             * Returns null for null or blank input. "copy" and "link" match first, then exact
             * constant names such as "LINK", and anything else falls back to COPY. For example, "
             * Link " trims to "Link", which matches neither lowercase spelling, so valueOf throws
             * and the result is COPY.
             */
            public static Action fromString(String value)
            {
                // The assignment inside the test trims value, so every later comparison sees the
                // trimmed text.
                if ((value == null) || ((value = value.trim()).length() == 0))
                {
                    return null;
                }
                else if (value.equals(STR__COPY))
                {
                    return Action.COPY;
                }
                else if (value.equals(STR__LINK))
                {
                    return Action.LINK;
                }
                else  try
                {
                    return Action.valueOf(value);
                }
                catch (IllegalArgumentException x)
                {
                    return Action.COPY;
                }
            }
        }

        // === FileData: Fields ===============================================

        public final IPath bundleRoot;
        public final IPath targetDirectory;
        public final Action action;
        public final boolean excludeFromBuild;
        public final boolean openOnCreation;
        public final Set<String> applicableConfigurations;

        /**
         * Holds the canonical form from canonicalizeURI, not the URI the caller passed; the two
         * differ only for relative paths that start with "${".
         */
        protected       final URI   location;
        /**
         * Cache for resolveLocation(IProject): it stays null until that method first runs and is
         * never recomputed afterwards.
         */
        protected           URI   resolvedLocation;
        /**
         * Free-form per-file properties; setProperties and setProperty add to this map,
         * overwriting equal keys.
         */
        protected final Map<String, String> properties = new HashMap<String, String>();

        /**
         * Initialized by client to indicate that "virtual" folders in the
         * location path should be created for the project.
         */
        public boolean createVirtualFolders;

        /**
         * Initialized by client to force a copy even if a destination file exists.
         */
        public boolean overwriteExisting;

        // Filled-in only during project creation
        public IResource targetResource;

        /**
         * Diagnostic only: the File created for the "location" URI (if any).
         */
        public File originalFile;

        // === FileData: Methods ==============================================

        public FileData(URI location, Action action)
        {
            // All shorter constructors delegate to the full one, using false flags and null for
            // anything they omit.
            this(location, null /*targetDirectory*/, action, false /*excludeFromBuild*/,
                false /*openOnCreation*/, null /*bundleRoot*/, null /*applicableConfigurations*/);
        }

        public FileData(URI location, IPath targetDirectory, Action action, Set<String> applicableConfigurations)
        {
            this(location, targetDirectory, action, false /*excludeFromBuild*/,
                false /*openOnCreation*/, null /*bundleRoot*/, applicableConfigurations);
        }

        public FileData(URI location, IPath targetDirectory, Action action, boolean excludeFromBuild,
            boolean openOnCreation, IPath bundleRoot)
        {
            this(location, targetDirectory, action, excludeFromBuild, openOnCreation, bundleRoot, null);
        }

        public FileData(URI location, IPath targetDirectory, Action action, boolean excludeFromBuild,
            boolean openOnCreation, IPath bundleRoot, Set<String> applicableConfigurations)
        {
            // Canonicalize the location used for resolving it, so that it will
            // only use path variables.

            if (action == null)
            {
                // A null action becomes COPY, so action is never null after construction.
                action = Action.COPY;
            }

            // For example, a relative "${SDK_ROOT}/src/a.c" is stored as "SDK_ROOT/src/a.c", so
            // its first segment is a bare path variable name that resolveLocation can look up.
            this.location = canonicalizeURI(location);
            this.targetDirectory = targetDirectory;
            this.action = action;
            this.excludeFromBuild = excludeFromBuild;
            this.openOnCreation = openOnCreation;
            this.bundleRoot = bundleRoot;
            this.applicableConfigurations = applicableConfigurations;
        }

        /**
         * Resolves once and caches the result; the project is used only on that first call, and
         * only when the path variable step is reached. Each step runs only while resolvedLocation
         * is still null, so the first step that produces a value wins.
         */
        public URI resolveLocation(IProject project)
        {
            String locationPath;

            // perform the default resolution first
            if (resolvedLocation == null)
            {
                // Absolute or empty locations are final; the later steps are skipped because
                // resolvedLocation is now set.
                if (location.isAbsolute() || CTIProjectCoreUtils.isEmpty(location))
                {
                    resolvedLocation = location;
                }

                locationPath = location.getPath();

                // look relative to the template bundle root directory
                if ((resolvedLocation == null) && (bundleRoot != null))
                {
                    // A "./" prefix forces the bundle path even if no file exists there. Other
                    // relative paths use the bundle only when the file exists, and otherwise fall
                    // through to path variables.
                    if (locationPath.startsWith("./"))
                    {
                        // force check bundle location
                        resolvedLocation = bundleRoot.append(locationPath).toFile().toURI();
                    }
                    else  // use the bundle location only if the file exists there
                    {
                        File testFile = bundleRoot.append(locationPath).toFile();

                        if (testFile.exists())
                        {
                            resolvedLocation = testFile.toURI();
                        }
                    }
                }

                // use CPE path variable resolution
                if ((resolvedLocation == null) && (Action.COPY == action) &&
                    !locationPath.startsWith("../"))
                {
                    IPathVariableManager pathVariableManager = project.getPathVariableManager();
                    // The path is first converted from the user-editable form and resolved by the
                    // platform. The manual walk below runs only when that still leaves a relative
                    // URI.
                    String convertedLocationString = pathVariableManager.convertFromUserEditableFormat(
                        locationPath, true /*isPath*/);

                    URI testLocation = pathVariableManager.resolveURI(CTIProjectCoreUtils.asURI(convertedLocationString));

                    if (!testLocation.isAbsolute())
                    {
                        // Split out just the first segment and resolve it as a path variable,
                        // keeping a copy of the remainder.

                        String firstSegment = locationPath;
                        String remainingPath = "";

                        int i_separator = locationPath.indexOf('/');
                        if (i_separator != -1)
                        {
                            firstSegment = locationPath.substring(0, i_separator);
                            remainingPath = locationPath.substring(i_separator + 1);
                        }

                        // fully resolve first segment path
                        String resolvedFirstSegment = firstSegment;
                        // Each pass looks up the head as a path variable. A non-empty value,
                        // canonicalized, becomes the new head, whose own first segment is split
                        // off and whose remainder is put in front of the rest. The walk stops when
                        // a lookup gives nothing, so nested variables resolve in turn. For
                        // example, if SDK_ROOT has the path /opt/sdk, the next pass splits it at
                        // the leading slash into an empty head and "opt/sdk/src/a.c". Unless the
                        // empty name resolves, the result is "/opt/sdk/src/a.c".
                        while (resolvedFirstSegment != null)
                        {
                            firstSegment = resolvedFirstSegment;

                            i_separator = resolvedFirstSegment.indexOf('/');
                            if (i_separator != -1)
                            {
                                firstSegment = resolvedFirstSegment.substring(0, i_separator);
                                remainingPath = resolvedFirstSegment.substring(i_separator + 1) + '/' + remainingPath;
                            }

                            resolvedFirstSegment = null;

                            URI resolvedURIValue = pathVariableManager.getURIValue(firstSegment);

                            if ((resolvedURIValue != null) && // resolve sub-variable
                                !CTIProjectCoreUtils.isEmpty(resolvedURIValue))
                            {
                                resolvedFirstSegment = canonicalizePath(resolvedURIValue.getPath());
                            }
                        }

                        String resolvedLocationString = firstSegment;

                        // Only a non-empty rest gets joined, so a lone head gets no trailing
                        // slash.
                        if (!remainingPath.isEmpty())
                        {
                            resolvedLocationString = firstSegment + '/' + remainingPath;
                        }

                        resolvedLocation = CTIProjectCoreUtils.asURI(resolvedLocationString);
                    }
                    else
                    {
                        resolvedLocation = testLocation;
                    }
                }

                // If no step matched, the raw canonical location is cached, so the result is never
                // null for a non-null location.
                if (resolvedLocation == null)
                {
                    resolvedLocation = location;
                }
            }

            return resolvedLocation;
        }

        /**
         * The resolver goes first with requestAppChoice true, then default resolution runs. If
         * that still yields a relative URI, the resolver is asked again with false. "./" paths
         * bypass the resolver entirely, and resolver results are returned without being cached.
         */
        public URI resolveLocation(IProject project, AProjectService.IResolver resolver)
        {
            String locationPath = location.getPath();

            // give locator a chance to locate the file
            if (resolver != null)
            {
                if (!locationPath.startsWith("./"))
                {
                    URI testLocation = resolver.resolveLocation(this, /*requestAppChoice*/true);
                    if (testLocation != null)
                    {
                        return testLocation;
                    }
                }
            }

            // failing that, use default CPE methods
            URI resolvedLocation = resolveLocation(project);
            // An absolute default result is final and is never offered to the resolver for a
            // second attempt.
            if (resolvedLocation.isAbsolute())
            {
                return resolvedLocation;
            }

            // give locator another chance to locate the file
            if (resolver != null)
            {
                if (!locationPath.startsWith("./"))
                {
                    URI testLocation = resolver.resolveLocation(this, /*requestAppChoice*/false);
                    if (testLocation != null)
                    {
                        return testLocation;
                    }
                }
            }

            return resolvedLocation;
        }

        /**
         * Returns the canonicalized location, so a "${" prefix has already been stripped.
         */
        public URI getRawLocation()
        {
            return location;
        }

        /**
         * Returns null until resolveLocation(IProject) has run, including when it runs by way of
         * the resolver overload.
         */
        public URI getResolvedLocation()
        {
            return resolvedLocation;
        }

        /**
         * Merges into the existing map: keys already present are overwritten and other keys are
         * kept.
         */
        public void setProperties(Map<String, String> properties)
        {
            this.properties.putAll(properties);
        }

        public void setProperty(String name, String value)
        {
            properties.put(name, value);
        }

        public String getProperty(String name)
        {
            return properties.get(name);
        }

        /**
         * Only relative, non-empty URIs whose path starts with "${" are rewritten; null, empty and
         * absolute URIs are returned unchanged.
         */
        private static URI canonicalizeURI(final URI uri)
        {
            if ((uri == null) || CTIProjectCoreUtils.isEmpty(uri) || uri.isAbsolute())
            {
                return uri;
            }

            final String path = uri.getPath();

            return path.startsWith("${") ? CTIProjectCoreUtils.asURI(canonicalizePath(path)) : uri;
        }

        private static String canonicalizePath(final String path)
        {
            if ((path == null) || path.isEmpty())
            {
                return path;
            }

            // Every "$", "{" and "}" is removed, not just those of the leading variable; for
            // example, "${A}/${B}/x" becomes "A/B/x".
            return path.startsWith("${") ? path.replaceAll("[\\$\\{\\}]", "") : path;
        }
    }

    /**
     * Holds one configuration's build settings. Only name is fixed; every other field is public
     * and mutable, starting as null or false until the template loader sets it.
     */
    public static class ConfigurationData
    {
        public final String name;
        public String compilerBuildOptions;
        public String compilerBuildOptions_c;
        public String compilerBuildOptions_cpp;
        public String compilerBuildOptions_asm;
        public String linkerBuildOptions;
        public String archiverBuildOptions;
        public String sysConfigBuildOptions;
        public String hexBuildOptions;
        public boolean enableSysConfigTool;
        public boolean enableHexTool;
        public String preBuildStep;
        public String postBuildStep;

        public ConfigurationData(String name)
        {
            this.name = name;
        }
    }

    /**
     * Holds a path variable from the template, with its scope reduced to a project-or-global flag.
     */
    public static class PathVariableData
    {
        public static final String SCOPE__GLOBAL = "global";
        public static final String SCOPE__PROJECT = "project";

        public final String name;
        public final String value;
        public final boolean isProjectScope;

        /**
         * Optional constructor that resolves relative paths into the absolute
         * path within the bundle.
         *
         * @param name
         * @param value
         * @param scope
         * @param bundleRoot
         */
        public PathVariableData(String name, String value, String scope, IPath bundleRoot)
        {
            // With a bundle root, a value that is relative and does not start with "$" is anchored
            // there. For example, with root /b, "lib" becomes "/b/lib", while "${X}/lib" and
            // absolute paths are kept.
            if (bundleRoot != null)
            {
                IPath pathValue = Path.fromOSString(value);
                if (!pathValue.isAbsolute() && !value.startsWith("$"))
                {
                    value = bundleRoot.append(pathValue).toString();
                }
            }

            this.name = name;
            this.value = value;
            // Only the exact string "project" gives project scope; "global", null or any other
            // text gives global.
            this.isProjectScope = toIsProjectScope(scope);
        }

        public PathVariableData(String name, String value, boolean isProjectScope) {
            this.name           = name;
            this.value          = value;
            this.isProjectScope = isProjectScope;
        }

        private static boolean toIsProjectScope(String scope) {
            return SCOPE__PROJECT.equals(scope);
        }
    }

    /**
     * Holds a build variable from the template, with its type and scope strings mapped to CDT
     * variable constants.
     */
    public static class BuildVariableData
    {
        public static final String TYPE__STRING = "string";
        public static final String TYPE__FILE   = "file";
        public static final String TYPE__DIR    = "dir";

        public static final String SCOPE__GLOBAL  = "global";
        public static final String SCOPE__PROJECT = "project";

        public final String name;
        public final String value;
        public final int type;
        public final int contextType;
        public final Set<String> applicableConfigurations;

        /**
         * Optional constructor that resolves relative paths into the absolute
         * path within the bundle.
         *
         * @param name
         * @param value
         * @param type
         * @param scope
         * @param bundleRoot
         */
        public BuildVariableData(String name, String value, String type, String scope, IPath bundleRoot)
        {
            // Only "file" and "dir" values are anchored at the bundle root; string values are kept
            // verbatim, even when they look like relative paths.
            if (bundleRoot != null &&
                (TYPE__DIR.equals(type) || TYPE__FILE.equals(type)))
            {
                IPath pathValue = Path.fromOSString(value);
                if (!pathValue.isAbsolute() && !value.startsWith("$"))
                {
                    value = bundleRoot.append(pathValue).toString();
                }
            }

            this.name         = name;
            this.value        = value;
            this.type         = toMacroType(type);
            this.contextType  = toContextType(scope);
            // Variables built from template strings apply to no particular configuration list;
            // only the second constructor sets one.
            this.applicableConfigurations = null;
        }

        public BuildVariableData(String name, String value, int macroType, int macroContext,
            Set<String> applicableConfigurations)
        {
            this.name         = name;
            this.value        = value;
            this.type         = macroType;
            this.contextType  = macroContext;
            this.applicableConfigurations = applicableConfigurations;
        }

        /**
         * Any type other than exactly "file" or "dir", including null, maps to plain text.
         */
        private static int toMacroType(String type)
        {
            if (TYPE__FILE.equals(type))
            {
                return ICdtVariable.VALUE_PATH_FILE;
            }
            else if (TYPE__DIR.equals(type))
            {
                return ICdtVariable.VALUE_PATH_DIR;
            }

            return ICdtVariable.VALUE_TEXT;
        }

        // macro contexts: 4 = project, 5 = workspace
        private static int toContextType(String scope)
        {
            // Only the exact string "project" selects project context; null, "global" and any
            // other text select workspace.
            if (SCOPE__PROJECT.equals(scope))
            {
                return 4;
            }

            return 5;
        }
    }
}
