/*
 * Extends the service callbacks with a set of missing required products, which can be recorded,
 * tested for and read back.
 */
package com.ti.common.project.core.services;

import com.ti.common.project.core.products.ProductReference;

import java.util.Set;

public interface IServiceCallback2
    extends IServiceCallback
{
    public void addMissingRequiredProduct(ProductReference requiredProduct);
    public boolean hasMissingRequiredProducts();
    public Set<ProductReference> getMissingRequiredProducts();
}
