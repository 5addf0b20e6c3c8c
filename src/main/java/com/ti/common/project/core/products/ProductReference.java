/*
 * Names a product by type ID and version, and looks up its product type and installed product
 * through ProductDiscoveryManager.INSTANCE only when first asked, caching what it finds. Equality,
 * hashing and ordering use the ID returned by resolveProductTypeId rather than the raw typeId,
 * together with the version and the inherited flag. getError, getWarning and getInfo check in
 * turn, from strictest to loosest, for no match, a match whose version is not equivalent, and a
 * match whose version is not identical.
 */
package com.ti.common.project.core.products;

import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCoreMessages;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.osgi.util.NLS;

/**
 * A reference to a product, including its type ID and version
 */
public final class ProductReference implements Comparable<ProductReference>
{
  /**
   * Returns the given set of ProductReference sorted by product type ID then by version in decreasing order (i.e. newest first).
   * @param set
   * @return
   */
  public static Set<ProductReference> sort(Set<ProductReference> set)
  {
    // compareTo defines the order, and the LinkedHashSet keeps it; for example, two references of
    // one type at 2.0 and 1.0 come back with 2.0 first. A new set is returned and the argument is
    // left as it was.
    List<ProductReference> list = new LinkedList<ProductReference>(set);
    Collections.sort(list);
    return new LinkedHashSet<ProductReference>(list);
  }
  
  public final String typeId;
  public final Version version;
  private IProductType type;
  private IProduct product;
  /**
   * False unless setIsInherited is called; it takes part in equals, hashCode and compareTo, so
   * setting it changes identity and should happen before the reference is stored in a hashed set.
   */
  private boolean isInherited;

  public ProductReference(String typeId, Version version)
  {
    this.typeId = typeId;
    this.version = version;
  }

  /**
   * Type and product are cached up front, so getType and getProduct skip the discovery lookup for
   * references built this way.
   */
  public ProductReference(IProduct product)
  {
    this.typeId = product.getType().getId();
    this.version = product.getVersion();
    this.type = product.getType();
    this.product = product;
  }

  public void setIsInherited()
  {
    isInherited = true;
  }

  public boolean isInherited()
  {
    return isInherited;
  }

  @Override
  public String toString()
  {
    return typeId + ':' + version.toString() + (isInherited ? " [inherited]" : ""); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public String toDisplayString()
  {
    String productTypeString = typeId;

	IProductType type = getType();
	if(type != null)
		productTypeString = type.getName();
    return NLS.bind(CommonProjectCoreMessages.productReference_displayString, productTypeString, version);
  }

  @Override
  public int hashCode()
  {
    // Uses the same three parts as equals. The type ID is resolved again on each call, so the hash
    // follows the discovery manager's current state.
    return getResolvedTypeId().hashCode() ^ version.hashCode() ^ Boolean.valueOf(isInherited).hashCode();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (!(obj instanceof ProductReference))
      return false;
    ProductReference other = (ProductReference) obj;
    if (getResolvedTypeId().equals(other.getResolvedTypeId()) && version.equals(other.version) && isInherited == other.isInherited)
      return true;
    return false;
  }

  public int compareTo(ProductReference other)
  {
    int result = getResolvedTypeId().compareTo(other.getResolvedTypeId());
    if (result == 0)
      result = other.version.compareTo(version);
    if (result == 0)
      result = isInherited == other.isInherited ? 0 : (isInherited ? -1 : 1);
    return result;
  }

  public String getName() {
    IProductType type = getType();
    if(type != null)
      return type.getName();
    return NLS.bind(CommonProjectCoreMessages.productReference_unknown, typeId);
  }
  
  public IProduct getProduct() {
    // A null lookup result is not cached, so later calls try again; with no resolvable type, the
    // product stays null.
    if(product == null) {
      IProductType productType = getType();
      if(productType != null)
        this.product = ProductDiscoveryManager.INSTANCE.getProduct(productType, version);
    }
    return product;
  }

  public IProductType getType()
  {
    // As with the product, a failed lookup leaves type null and is retried on the next call.
    if (type == null)
      type = ProductDiscoveryManager.INSTANCE.getProductType(typeId);
    return type;
  }

  public String getResolvedTypeId() {
    return ProductDiscoveryManager.INSTANCE.resolveProductTypeId(typeId);
  }
  
  public String getProductTypeDisplayName() {
    IProductType productType = getType();
    if(productType == null)
      return typeId;
    else
      return productType.getName();
  }

  /**
   * Returns an error message if this reference does not have a product match, otherwise the matched product's own error, if any.
   * @return
   */
  public String getError()
  {
    IProductType productType = getType();
    if(productType == null)
      return NLS.bind(CommonProjectCoreMessages.productReference_msg_noCompatibleProduct, typeId, version);

    IProduct product = getProduct();
    if(product == null)
      return NLS.bind(CommonProjectCoreMessages.productReference_msg_noCompatibleProduct, productType.getName(), version);

    return product.getError();
  }

  /**
   * Returns a warning message if this reference has a match whose version is not equivalent to the requested version,
   * otherwise the matched product's own warning, if any. Returns null if there is no match.
   * @return
   */
  public String getWarning()
  {
    IProduct product = getProduct();
    if(product == null)
      return null;

    // A match that is equivalent but not equal gives no warning here, yet getInfo still reports
    // it, because that method compares with equals.
    if(!product.getVersion().isEquivalentTo(version))
      return NLS.bind(CommonProjectCoreMessages.productReference_msg_noEquivalentProduct, new Object[] { getType().getName(), version, product.getVersion() });

    return product.getWarning();
  }

  public String getInfo()
  {
    IProduct product = getProduct();
    if(product == null)
      return null;

    if(!product.getVersion().equals(version))
      return NLS.bind(CommonProjectCoreMessages.productReference_msg_noIdenticalProduct, new Object[] { getType().getName(), version, product.getVersion() });

    return null;
  }
}
