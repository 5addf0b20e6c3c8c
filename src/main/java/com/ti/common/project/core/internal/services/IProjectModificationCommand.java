package com.ti.common.project.core.internal.services;

import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.products.ProductReference;
import com.ti.common.project.core.templates.IProjectTemplate;
import com.ti.common.project.core.templates.ProjectTemplateReference;

import java.net.URI;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;

/**
 * A request to change a project: its configurations, output type, products, template and queued
 * extensions. IProjectCreationCommand extends it to create a project, so these accessors also
 * apply to new projects.
 */
public interface IProjectModificationCommand
    extends IServiceCommand
{
    /**
     * Returns the project being modified.
     */
    IProject getProject();

    /**
     * Returns set of configurations to which command applies.
     */
    Set<IConfiguration> getAffectedConfigurations();

    /**
     * Sets the output type
     */
    void setOutputType(OutputTypeReference outputTypeRef);

    /**
     * Returns the output type to be used by the command.
     */
    OutputTypeReference getOutputType();

    /**
     * Sets the products that pertain to this command.
     */
    void setProducts(Set<ProductReference> productRefs);

    /**
     * Returns set of product references pertaining to this command.
     */
    Set<ProductReference> getProducts();

    /**
     * Sets the project template to use.
     */
    void setTemplate(ProjectTemplateReference templateRef);

    /**
     * Returns the project template reference to be applied.
     */
    ProjectTemplateReference getTemplate();

    /**
     * Queues a project modification extension for execution.
     * 
     */
    void addExtension(IProjectModificationCommandExtension extension);

    /**
     * Returns the queue of project modification extensions.
     * 
     */
    List<IProjectModificationCommandExtension> getExtensions();

    /**
     * Returns the project creation command that overrides this command.
     */
    IProjectCreationCommand getOverridingCommand();

    /**
     * Resolves location of the file per template.
     */
    URI resolveLocation(IProjectTemplate.FileData fileData, boolean relative);

}
