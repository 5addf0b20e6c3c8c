/*
 * ProjectTemplate holds the editable definition of a project template: build options for each
 * tool, files, path and build variables, configurations, product references and free-form
 * properties. Setters store values as given, and the add and define methods ignore null and add to
 * sets. setProperty is the generic entry point. A "type" or "products" property also updates the
 * output type or the product set before the raw string is stored, so both the typed field and the
 * raw text stay available. Getters return the live fields rather than copies, except
 * getRawProperties, which returns a read-only view.
 */
package com.ti.common.project.core.templates;

import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.products.IProduct;
import com.ti.common.project.core.products.IProductType;
import com.ti.common.project.core.products.ProductDiscoveryManager;
import com.ti.common.project.core.products.ProductReference;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of {@link IProjectTemplate}
 */
public class ProjectTemplate implements IProjectTemplate
{
    
    /**
     * Fixed at construction; it also seeds the properties map and is what toString reports.
     */
    protected final String id;
    protected final String name;
    
    protected String description;
    protected boolean isFragment;
    protected OutputType outputType;
    /**
     * Stays null until setConfigurationNames is called or the first configuration is added.
     */
    protected Set<String> configurationNames;
    protected Set<String> requiredVariables;
    protected FileData linkerCommandFile;        
    protected FileData runtimeSupportLibrary;
    protected String compilerBuildOptions;
    protected String compilerBuildOptions_c;
    protected String compilerBuildOptions_cpp;
    protected String compilerBuildOptions_asm;
    protected String linkerBuildOptions;
    protected String archiverBuildOptions;
    protected String sysConfigBuildOptions;
    protected String hexBuildOptions;
    protected boolean enableSysConfigTool;
    protected boolean enableHexTool;
    protected String preBuildStep;
    protected String postBuildStep;
    protected IProjectInitializer initializer;
    /**
     * Linked sets keep configurations, products and files in the order they were added; the hash
     * sets below keep no order.
     */
    protected final Set<ConfigurationData> configurations = new LinkedHashSet<ConfigurationData>(); 
    protected final Set<ProductReference> products = new LinkedHashSet<ProductReference>(); 
    protected final Set<FileData> files = new LinkedHashSet<FileData>();
    protected final Set<PathVariableData> pathVariables = new HashSet<PathVariableData>();
    protected final Set<BuildVariableData> buildVariables = new HashSet<BuildVariableData>();
    protected final Set<String> parentGroups = new HashSet<String>();
    /**
     * Always contains PROP__ID from construction, and keeps later properties in the order they
     * were first set.
     */
    protected final Map<String, String> properties = new LinkedHashMap<String, String>();        
    
    public ProjectTemplate(String id, String name)
    {
        this.id = id;
        // A null name falls back to the id, so getName never returns null when the id is non-null.
        this.name = (name != null) ? name : id;
        // Putting the id here lets property-based lookups find it like any other property.
        this.properties.put(PROP__ID, id);
    }
    
    public String getId()
    {
        return this.id;
    }
    
    public String getName()
    {
        return this.name;
    }
 
    @Override
    public String toString()
    {
        return this.getId();
    }
    
    public void setDescription(String description)
    {
        this.description = description;
    }
    
    public String getDescription()
    {
        return this.description;
    }
    
    public void setIsFragment(boolean isFragment) 
    {
        this.isFragment = isFragment;
    }
    
    public boolean isFragment()
    {
        return this.isFragment;
    }
    
    public void setOutputType(OutputType outputType) 
    {
        // Abstract output types are not kept: passing one clears the field to null.
        if (outputType != null && outputType.isAbstract()) {
            outputType = null;
        }
        this.outputType = outputType;
    }
    
    public OutputType getOutputType()
    {
        return this.outputType;
    }
    
    public void setConfigurationNames(Set<String> configurationNames)
    {
        // The caller's set is stored itself, so a later addConfiguration adds its names into that
        // same set.
        this.configurationNames = configurationNames;
    }
    
    public Set<String> getConfigurationNames()
    {
        return this.configurationNames;
    }
    
    public Set<ConfigurationData> getConfigurations()
    {
        return this.configurations;
    }
    
    public void setRequiredVariables(Set<String> requiredVariables)
    {
        this.requiredVariables = requiredVariables;
    }
    
    public Set<String> getRequiredVariables()
    {
        return this.requiredVariables;
    }
    
    public void setProducts(String encodedProductReferences)
    {
        this.setProducts(encodedProductReferences, null);
    }
    
    /**
     * Decodes a string such as "c6000:7.4.10;gcclib" into product references, replacing any
     * previously set. For each entry without an explicit version, the version comes from the owner
     * product or its dependencies when possible, otherwise from the highest discovered version.
     */
    public void setProducts(String encodedValue, IProduct ownerProduct)
    {
        // Cleared first, so a null or blank value leaves the template with no products.
        this.products.clear();
        // no products specified
        if (encodedValue == null || encodedValue.trim().length() == 0) {
            return;
        }

        // set specified product (and version) references
        for (String toupleToken : encodedValue.split(";")) {
            // The limit of 2 keeps everything after the first colon as the version text. For
            // example, "c6000:7.4.10" gives ["c6000", "7.4.10"], while "gcclib" gives ["gcclib"].
            String[] tokens = toupleToken.split(":", 2);
            String productTypeId = tokens[0];
            Version productVersion = Version.ZERO;
            // The labelled block lets the dependency search stop at the first dependency whose
            // type id matches.
            lookup: {
                if (ownerProduct != null) {
                    // An entry naming some other type is looked up among the owner's dependencies.
                    // If none match, the version stays Version.ZERO.
                    if (!ownerProduct.getType().getId().equals(productTypeId)) {
                        for (ProductReference productReference : ownerProduct.getDependencies()) {
                            if (productReference.typeId.equals(productTypeId)) {
                                productVersion = productReference.version;
                                break lookup;
                            }
                        }
                    }
                    else {
                        // An entry naming the owner's own type takes the owner's version.
                        productVersion = ownerProduct.getVersion();
                    }
                }
            }
            // lookup highest version
            if (productVersion == Version.ZERO) {
                // An unknown product type returns null here, and the version is left at
                // Version.ZERO.
                IProductType productType = ProductDiscoveryManager.INSTANCE.getProductType(productTypeId);
                if (productType != null) {
                    productVersion = ProductDiscoveryManager.INSTANCE.getHighestAvailableVersion(productType);
                }
            }
            // An explicit version always wins over the looked-up one. "c6000:7.4.10" yields 7.4.10
            // whatever the owner product or discovery would give.
            if (tokens.length == 2) {
                productVersion = Version.parse(tokens[1]);
            }
            this.products.add(new ProductReference(productTypeId, productVersion));
        }
    }    
    
    public Set<ProductReference> getProducts()
    {
        return this.products;
    }
    
    public void setLinkerCommandFile(FileData file)
    {
        this.linkerCommandFile = file;
    }
    
    public FileData getLinkerCommandFile()
    {
        return this.linkerCommandFile;
    }
    
    public void setRuntimeSupportLibrary(FileData file)
    {
        this.runtimeSupportLibrary = file;
    }
    
    public FileData getRuntimeSupportLibrary()
    {
        return this.runtimeSupportLibrary;
    }
    
    public void setCompilerBuildOptions(String options)
    {
        this.compilerBuildOptions = options;
    }
    
    public String getCompilerBuildOptions()
    {
        return this.compilerBuildOptions;
    }
    
    public void setCompilerBuildOptions_c(String options)
    {
        this.compilerBuildOptions_c = options;
    }

    public String getCompilerBuildOptions_c()
    {
        return this.compilerBuildOptions_c;
    }

    public void setCompilerBuildOptions_cpp(String options)
    {
        this.compilerBuildOptions_cpp = options;
    }

    public String getCompilerBuildOptions_cpp()
    {
        return this.compilerBuildOptions_cpp;
    }

    public void setCompilerBuildOptions_asm(String options)
    {
        this.compilerBuildOptions_asm = options;
    }

    public String getCompilerBuildOptions_asm()
    {
        return this.compilerBuildOptions_asm;
    }
        
    public void setLinkerBuildOptions(String options)
    {
        this.linkerBuildOptions = options;
    }
    
    public String getLinkerBuildOptions()
    {
        return this.linkerBuildOptions;
    }
    
    public void setArchiverBuildOptions(String options)
    {
        this.archiverBuildOptions = options;
    }
    
    public String getArchiverBuildOptions()
    {
        return this.archiverBuildOptions;
    }

    public void setSysConfigBuildOptions(String options)
    {
        this.sysConfigBuildOptions = options;
    }
    
    public String getSysConfigBuildOptions()
    {
        return this.sysConfigBuildOptions;
    }

    public void setHexBuildOptions(String options)
    {
        this.hexBuildOptions = options;
    }
    
    public String getHexBuildOptions()
    {
        return this.hexBuildOptions;
    }

    public void setEnableSysConfigTool(boolean enable)
    {
        this.enableSysConfigTool = enable;
    }

    public boolean getEnableSysConfigTool()
    {
        return this.enableSysConfigTool;
    }

    public void setEnableHexTool(boolean enable)
    {
        this.enableHexTool = enable;
    }

    public boolean getEnableHexTool()
    {
        return this.enableHexTool;
    }

    public void setPreBuildStep(String step)
    {
        this.preBuildStep = step;
    }
    
    public String getPreBuildStep()
    {
        return this.preBuildStep;
    }

    public void setPostBuildStep(String step)
    {
        this.postBuildStep = step;
    }
    
    public String getPostBuildStep()
    {
        return this.postBuildStep;
    } 
    
    public void addConfigurations(Set<ConfigurationData> configurations)
    {
        if (configurations == null) {
            return;
        }
        for (ConfigurationData configuration : configurations) {
            this.addConfiguration(configuration);
        }
    }

    public void addConfiguration(ConfigurationData configuration)
    {
        if (configuration == null) {
            return;
        }
        // The names set is created lazily, in insertion order, the first time a configuration
        // arrives.
        if (this.configurationNames == null) {
            this.configurationNames = new LinkedHashSet<String>();
        }
        this.configurationNames.add(configuration.name);
        this.configurations.add(configuration);
    } 
    
    public void addFiles(Set<FileData> files)
    {
        if (files == null) {
            return;
        }
        for (FileData file : files) {
            this.addFile(file);
        }
    }
    
    public void addFile(FileData file)
    {
        if (file == null) {
            return;
        }
        this.files.add(file);
    }
    
    public Set<FileData> getFiles()
    {
        return this.files;
    }
    
    public void definePathVariables(Set<PathVariableData> pathVariables)
    {
        if (pathVariables == null) {
            return;
        }
        this.pathVariables.addAll(pathVariables);
    }
    
    public void definePathVariable(PathVariableData pathVariable)
    {
        if (pathVariable == null) {
            return;
        }
        this.pathVariables.add(pathVariable);
    }

    public Set<PathVariableData> getPathVariables()
    {
        return this.pathVariables;
    }
    
    public void defineBuildVariables(Set<BuildVariableData> buildVariables)
    {
        if (buildVariables == null) {
            return;
        }
        this.buildVariables.addAll(buildVariables);
    }
    
    public void defineBuildVariable(BuildVariableData buildVariable)
    {
        if (buildVariable == null) {
            return;
        }
        this.buildVariables.add(buildVariable);
    }

    public Set<BuildVariableData> getBuildVariables()
    {
        return this.buildVariables;
    }
    
    public void setProperty(String name, String value)
    {
        this.setProperty(name, value, null);
    }
    
    /**
     * Stores a property and, for the two recognized names, updates the typed state as well. For
     * example, "type" with "rtsc" sets the output type from "rtscApplication", and "products"
     * re-decodes the product list using the given owner.
     */
    public void setProperty(String name, String value, IProduct ownerProduct)
    {
        // overrides outputType
        if ("type".equals(name)) {
            // Values other than these three leave the output type unchanged, but the raw value is
            // still stored below.
            if ("bios5".equals(value)) {
                this.setOutputType(OutputType.fromString("bios5Application"));
            }
            else if ("rtsc".equals(value)) {
                this.setOutputType(OutputType.fromString("rtscApplication"));
            }
            else if ("rtscConfiguration".equals(value)) {
                this.setOutputType(OutputType.fromString("rtscConfiguration"));
            }
        }
        // assign products (c6000:7.4.10, gcclib:1.0.0....)
        if ("products".equals(name)) {
            this.setProducts(value, ownerProduct);
        }        
        // assign raw property
        this.properties.put(name, value);
    }
    
    /**
     * Returns the stored text as given; unlike ProjectTemplateReference, no macros are resolved
     * here.
     */
    public String getProperty(String name)
    {
        return this.properties.get(name);
    }
    
    public String getRawProperty(String name)
    {
        return this.properties.get(name);
    }

    public Map<String, String> getRawProperties()
    {
        // The view is read-only but still shows properties set after it was obtained.
        return Collections.unmodifiableMap(this.properties);
    }
    
    public void addToGroup(String id)
    {
        // A hash set, so adding the same group id twice records it once.
        this.parentGroups.add(id);        
    }
    
    public Set<String> getParentGroups()
    {
        return this.parentGroups;        
    }
    
    public void setInitializer(IProjectInitializer initializer)
    {
        this.initializer = initializer;
    }
    
    public IProjectInitializer getInitializer()
    {
        return this.initializer;
    }    
}
