/*
 * ProjectTemplateReference wraps a ProjectTemplate and a ProjectAttributes context, and presents
 * the template with its macros resolved through context.resolveMacros. Names, descriptions, option
 * strings, build steps, files, path and build variables, and properties are resolved on first
 * request and cached in the reference's own fields. Flags, output type, configurations, products,
 * groups and the initializer pass straight through from the template. The protected constructor
 * builds a reference on top of another reference, and every caching getter then forwards to that
 * delegate, so the chain shares a single cache. Because the caches are keyed on null, a value that
 * stays null is resolved again on each call.
 */
package com.ti.common.project.core.templates;

import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.products.ProductReference;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reference to a {@link ProjectTemplate} whose values are lazily resolved against a {@link ProjectAttributes} context
 */
public class ProjectTemplateReference implements IProjectTemplate
{
    /**
     * The underlying template; every reference in a delegate chain points at the same one.
     */
    protected final ProjectTemplate reference;
    /**
     * Null for references built from a template directly; set only by the protected constructor.
     */
    protected final ProjectTemplateReference delegate;
    /**
     * Supplies resolveMacros for every resolved value; shared along a delegate chain.
     */
    protected final ProjectAttributes context;
    
    /**
     * Lazily filled caches: each field is null until its getter first runs on a reference without
     * a delegate.
     */
    private String name;
    private String description;
    private FileData linkerCommandFile;        
    private FileData runtimeSupportLibrary;
    private String compilerBuildOptions;
    private String compilerBuildOptions_c;
    private String compilerBuildOptions_cpp;
    private String compilerBuildOptions_asm;
    private String linkerBuildOptions;
    private String archiverBuildOptions;
    private String sysConfigBuildOptions;
    private String hexBuildOptions;
    private String preBuildStep;
    private String postBuildStep;    
    private Set<FileData> files;
    private Set<PathVariableData> pathVariables;
    private Set<BuildVariableData> buildVariables;
    /**
     * Per-name cache of resolved property values.
     */
    private Map<String, String> properties = new HashMap<String, String>();
    
    public ProjectTemplateReference(ProjectTemplate template, ProjectAttributes context)
    {
        this.reference = template;
        this.delegate = null;
        this.context = context;
    }
    
    protected ProjectTemplateReference(ProjectTemplateReference template)
    {
        // Takes the template and context from the other reference, which becomes the delegate for
        // all cached values.
        this.reference = template.getReference();
        this.delegate = template;
        this.context = template.context;
    }
    
    public ProjectTemplate getReference()
    {
        return this.reference;
    }
    
    public String getId()
    {
        return this.reference.getId();
    }     
    
    public String getName()
    {
        if (delegate != null) {
            return this.delegate.getName();
        }
        if (this.name == null) {
            // Resolved once against the context; later changes to the template's name are not
            // picked up.
            this.name = this.context.resolveMacros(this.reference.getName());
        }
        return this.name;
    }

    @Override
    public String toString()
    {
        return this.reference.toString();
    }     
    
    public String getDescription()
    {
        if (delegate != null) {
            return this.delegate.getDescription();
        }
        if (this.description == null) {
            this.description = this.context.resolveMacros(this.reference.getDescription());
        }
        return this.description;
    }     
    
    public boolean isFragment()
    {
        return this.reference.isFragment();
    }
    
    public OutputType getOutputType()
    {
        return this.reference.getOutputType();
    }     
    
    public Set<String> getConfigurationNames()
    {
        return this.reference.getConfigurationNames();
    }     

    public Set<ConfigurationData> getConfigurations()
    {
        return this.reference.getConfigurations();
    }     
    
    public Set<String> getRequiredVariables()
    {
         return this.reference.getRequiredVariables();
    }    

    public Set<ProductReference> getProducts()
    {
        return this.reference.getProducts();
    }    
    
    public FileData getLinkerCommandFile()
    {
        if (delegate != null) {
            return this.delegate.getLinkerCommandFile();
        }
        // The template's file is wrapped only when it has one; otherwise the field stays null and
        // the check repeats on later calls.
        if (this.linkerCommandFile == null && this.reference.getLinkerCommandFile() != null) {
            this.linkerCommandFile = new FileDataReference(this.reference.getLinkerCommandFile(), this.context);
        }
        return this.linkerCommandFile;
    }     
    
    public FileData getRuntimeSupportLibrary()
    {
        if (delegate != null) {
            return this.delegate.getRuntimeSupportLibrary();
        }
        if (this.runtimeSupportLibrary == null && this.reference.getRuntimeSupportLibrary() != null) {
            this.runtimeSupportLibrary = new FileDataReference(this.reference.getRuntimeSupportLibrary(), this.context);
        }
        return this.runtimeSupportLibrary;
    }     
    
    public String getCompilerBuildOptions()
    {
        if (delegate != null) {
            return this.delegate.getCompilerBuildOptions();
        }
        if (this.compilerBuildOptions == null) {
            // The same resolve-once-and-cache pattern is used for each option string and build
            // step below.
            this.compilerBuildOptions = this.context.resolveMacros(this.reference.getCompilerBuildOptions());
        }
        return this.compilerBuildOptions;
    }     

    public String getCompilerBuildOptions_c()
    {
        if (delegate != null) {
            return this.delegate.getCompilerBuildOptions_c();
        }
        if (this.compilerBuildOptions_c == null) {
            this.compilerBuildOptions_c = this.context.resolveMacros(this.reference.getCompilerBuildOptions_c());
        }
        return this.compilerBuildOptions_c;
    }

    public String getCompilerBuildOptions_cpp()
    {
        if (delegate != null) {
            return this.delegate.getCompilerBuildOptions_cpp();
        }
        if (this.compilerBuildOptions_cpp == null) {
            this.compilerBuildOptions_cpp = this.context.resolveMacros(this.reference.getCompilerBuildOptions_cpp());
        }
        return this.compilerBuildOptions_cpp;
    }

    public String getCompilerBuildOptions_asm()
    {
        if (delegate != null) {
            return this.delegate.getCompilerBuildOptions_asm();
        }
        if (this.compilerBuildOptions_asm == null) {
            this.compilerBuildOptions_asm = this.context.resolveMacros(this.reference.getCompilerBuildOptions_asm());
        }
        return this.compilerBuildOptions_asm;
    }

    public String getLinkerBuildOptions()
    {
        if (delegate != null) {
            return this.delegate.getLinkerBuildOptions();
        }
        if (this.linkerBuildOptions == null) {
            this.linkerBuildOptions = this.context.resolveMacros(this.reference.getLinkerBuildOptions());
        }
        return this.linkerBuildOptions;
    }     

    public String getArchiverBuildOptions()
    {
        if (delegate != null) {
            return this.delegate.getArchiverBuildOptions();
        }
        if (this.archiverBuildOptions == null) {
            this.archiverBuildOptions = this.context.resolveMacros(this.reference.getArchiverBuildOptions());
        }
        return this.archiverBuildOptions;
    }     

    public String getSysConfigBuildOptions()
    {
        if (delegate != null) {
            return this.delegate.getSysConfigBuildOptions();
        }
        if (this.sysConfigBuildOptions == null) {
            this.sysConfigBuildOptions = this.context.resolveMacros(this.reference.getSysConfigBuildOptions());
        }
        return this.sysConfigBuildOptions;
    }     

    public String getHexBuildOptions()
    {
        if (delegate != null) {
            return this.delegate.getHexBuildOptions();
        }
        if (this.hexBuildOptions == null) {
            this.hexBuildOptions = this.context.resolveMacros(this.reference.getHexBuildOptions());
        }
        return this.hexBuildOptions;
    }     

    public boolean getEnableSysConfigTool()
    {
        // Boolean flags have no macros and are read straight from the template each time.
        return this.reference.getEnableSysConfigTool();
    }     

    public boolean getEnableHexTool()
    {
        return this.reference.getEnableHexTool();
    }     

    public String getPreBuildStep()
    {
        if (delegate != null) {
            return this.delegate.getPreBuildStep();
        }
        if (this.preBuildStep == null) {
            this.preBuildStep = this.context.resolveMacros(this.reference.getPreBuildStep());
        }
        return this.preBuildStep;
    }     
    
    public String getPostBuildStep()
    {
        if (delegate != null) {
            return this.delegate.getPostBuildStep();
        }
        if (this.postBuildStep == null) {
            this.postBuildStep = this.context.resolveMacros(this.reference.getPostBuildStep());
        }
        return this.postBuildStep;
    }     
    
    public Set<FileData> getFiles()
    {
        if (delegate != null) {
            return this.delegate.getFiles();
        }
        if (this.files == null) {
            // Built once, in the template's file order. Files added to the template afterwards do
            // not appear in this set.
            this.files = new LinkedHashSet<FileData>();
            for (FileData fd : this.reference.getFiles()) {
                files.add(new FileDataReference(fd, this.context));
            }
        }
        return this.files;
    }     
            
    public Set<PathVariableData> getPathVariables()
    {
        if (delegate != null) {
            return this.delegate.getPathVariables();
        }
        if (this.pathVariables == null) {
            // Each template path variable is copied with its name and value resolved; the set is
            // built on the first call.
            this.pathVariables = new HashSet<PathVariableData>();
            for (PathVariableData pvd : this.reference.getPathVariables()) {
                pathVariables.add(new PathVariableReference(pvd, this.context));
            }
        }
        return this.pathVariables;
    }
    
    public Set<BuildVariableData> getBuildVariables()
    {
        if (delegate != null) {
            return this.delegate.getBuildVariables();
        }
        if (this.buildVariables == null) {
            // Each template build variable is copied with its name and value resolved; the set is
            // built on the first call.
            this.buildVariables = new HashSet<BuildVariableData>();
            for (BuildVariableData bvd : this.reference.getBuildVariables()) {
                this.buildVariables.add(new BuildVariableReference(bvd, this.context));
            }            
        }
        return this.buildVariables;
    }
    
    public String getProperty(String name)
    {
        if (delegate != null) {
            return delegate.getProperty(name);
        }
        // A cache hit returns at once; a miss resolves the template's raw value and stores the
        // result.
        String value = this.properties.get(name);
        if (value == null) {
            // The assignment inside the call both caches the resolved value and sets the returned
            // value in one step.
            this.properties.put(name, value = this.context.resolveMacros(this.getRawProperty(name)));
        }
        return value;
    }    

    public String getRawProperty(String name)
    {
        // Reads the unresolved text from the template.
        return this.reference.getProperty(name);
    }    
    
    public Map<String, String> getRawProperties()
    {
        return this.reference.getRawProperties();
    }    
    
    public Set<String> getParentGroups()
    {
        return this.reference.getParentGroups();
    }    
    
    public IProjectInitializer getInitializer()
    {
        return this.reference.getInitializer();
    }    
    
    /**
     * A copy of a template file entry in which only the location and target directory are
     * resolved. Action, flags, bundle root and configurations are copied as they are.
     */
    private class FileDataReference extends FileData 
    {        
        public FileDataReference(FileData fd, ProjectAttributes context)
        {
            super(
                context.resolveMacros(fd.location),
                context.resolveMacros(fd.targetDirectory),
                fd.action, 
                fd.excludeFromBuild,  
                fd.openOnCreation, 
                fd.bundleRoot, 
                fd.applicableConfigurations);
            // These two settings are not constructor parameters, so they are copied after the
            // super call.
            this.createVirtualFolders = fd.createVirtualFolders;
            this.overwriteExisting = fd.overwriteExisting;
            // File properties are passed on without macro resolution.
            this.setProperties(fd.properties);
        }        
    }     

    private class PathVariableReference extends PathVariableData
    {
        public PathVariableReference(PathVariableData pvd, ProjectAttributes context) 
        {
            // Name and value are resolved; the project-scope flag is copied unchanged.
            super(context.resolveMacros(pvd.name), context.resolveMacros(pvd.value), pvd.isProjectScope);
        }
    }
    
    private class BuildVariableReference extends BuildVariableData
    {
        public BuildVariableReference(BuildVariableData bvd, ProjectAttributes context) 
        {
            // Name and value are resolved; type, context type and configurations are copied
            // unchanged.
            super(context.resolveMacros(bvd.name), context.resolveMacros(bvd.value), bvd.type, bvd.contextType, bvd.applicableConfigurations);
        }
    }
}
