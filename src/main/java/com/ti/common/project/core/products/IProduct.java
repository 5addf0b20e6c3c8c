package com.ti.common.project.core.products;

import com.ti.common.project.core.Version;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

/**
 * IProduct represents a product (an installed instance of an {@link IProductType}) and provides information about that product.
 * @noimplement Clients should not implement this interface.
 */
public interface IProduct
{

  // Special exported variable names, representing cross-product contributions
  public static final String EXP__INCLUDE_PATH = "INCLUDE_PATH"; //$NON-NLS-1$
  /**
   * The EXP__ names are passed as the export kind when each *MacroName method builds its macro
   * name.
   */
  public static final String EXP__LIBRARY_PATH = "LIBRARY_PATH"; //$NON-NLS-1$
  public static final String EXP__LIBRARIES = "LIBRARIES"; //$NON-NLS-1$
  public static final String EXP__SYMBOLS = "SYMBOLS"; //$NON-NLS-1$

  // A comparator that sorts first by product type, then by version in descending order.
  public static final Comparator<IProduct> COMPARATOR = new Comparator<IProduct>()
  {
    public int compare(IProduct o1, IProduct o2)
    {
      // Types are ordered by IProductType.COMPARATOR, which looks both types up again by ID. Two
      // instances that share an ID therefore fall through to the version comparison.
      int result = IProductType.COMPARATOR.compare(o1.getType(), o2.getType());
      if (result == 0)
        result = o2.getVersion().compareTo(o1.getVersion());
      return result;
    }
  };
  
  // A descriptor for a help toc file contained in a product, marking whether it is the primary toc file.
  public static class HelpTocFileDescriptor
  {
    public final IPath location;
    public final boolean isPrimary;
    
    public HelpTocFileDescriptor(IPath location, boolean isPrimary)
    {
      this.location = location;
      this.isPrimary = isPrimary;
    }
  }
  
  /**
   * Returns true if the product represents an installable product, false otherwise.
   * @return
   */
  boolean requiresInstallation();

  /**
   * Returns the product type associated with this product instance.
   * @return
   */
  IProductType getType();

  /**
   * Returns the version of this product instance.
   * @return
   */
  Version getVersion();

  /**
   * Returns the location that this product instance is installed at, or null if not installed.
   * @return
   */
  IPath getLocation();

  /**
   * Returns the set of absolute paths used as root locations for product-specific tools.
   * @return non-null
   */
  Set<IPath> getToolLocations();

  /**
   * Returns the set of absolute paths to be added to the compiler include path, if any
   * @return
   */
  Set<String> getCompilerIncludePath();

  /**
   * Returns the macro to be used as the product's compiler include path contribution, if any.
   * @return build macro name or null if not applicable
   */
  String getCompilerIncludePathMacroName();

  /**
   * Returns the set of absolute paths to be added to the linker library path, if any
   * @return
   */
  Set<String> getLinkerLibraryPath();

  /**
   * Returns the macro to be used as the product's linker library path contribution, if any.
   * @return build macro name or null if not applicable
   */
  String getLinkerLibraryPathMacroName();

  /**
   * Returns the set of absolute paths of the libraries to be added to the linker libraries list, if any
   * @return
   */
  Set<String> getLinkerLibraries();

  /**
   * Returns the macro to be used as the product's linker libraries list contribution, if any.
   * @return build macro name or null if not applicable
   */
  String getLinkerLibrariesMacroName();

  /**
   * Returns the set of compiler preprocessor symbols to be added to the compiler symbols list, if any
   * @return
   */
  Set<String> getCompilerSymbols();

  /**
   * Returns the macro to be used as the product's compiler symbols list contribution, if any.
   * @return build macro name or null if not applicable
   */
  String getCompilerSymbolsMacroName();

  /**
   * Returns the map of build macro names to location paths, as defined by the product type.
   * @return non-null
   */
  Map<String,IPath> getExportLocations();

  /**
   * Returns the map of deprecated build macro names to location paths, for use by clients that
   * still rely on precedents set by older tools.
   * @return non-null
   */
  Map<String,IPath> getDeprecatedExportLocations();

  /**
   * Returns the mapping of deprecated variable names to their newer equivalents, for use by clients
   * that still rely on precedents set by older tools while still needing migration help for new projects.
   * @param includeBuildVariables -- include build-layer variables (such as compiler paths) in the map
   * @return non-null
   */
  Map<String,String> getDeprecatedVariableMapping(boolean includeBuildVariables);

  /**
   * Returns the set of build macro names contributed to scanner discovery, if any
   * @return
   */
  Set<String> getContributedMacroNames();

  /**
   * Returns the map of custom properties defined by the product type.
   * @return non-null
   */
  Map<String,String> getProperties();

  /**
   * Returns the list of absolute paths to the product's help toc files, potentially including primary file, or null if n/a.
   * <br>
   * <b>This method may be used for inspection by clients only.</b>
   * <br>
   * @return list of HelpTocFileDescriptor, or null if not applicable.
   */
  List<HelpTocFileDescriptor> getHelpTocFiles();

  /**
   * Returns the list of absolute paths to the product's docs roots, or null if n/a
   * @return  list of paths, or null if not applicable.
   */
  List<IPath> getDocsLocations();

  /**
   * Returns the set of products to which the product type declares a dependency.
   * @return non-null
   */
  Set<ProductReference> getDependencies();

  /**
   * Returns an error message for this product, if applicable, or null otherwise.
   * @return
   */
  public String getError();

  /**
   * Returns a warning message for this product, if applicable, or null otherwise.
   * @return
   */
  public String getWarning();

  /**
   * Sets an instance-level adapter for this product instance. Clients should not invoke this method.
   * @param adapter
   */
  public void setAdapter(Adapter adapter);

  /**
   * Returns the adapter attached to this product instance, or null if not set.
   * <br>
   * <b>Clients should not invoke this method as it may only be needed by the product discovery manager.</b>
   * <br>
   * @return
   */
  public Adapter getAdapter();

  /**
   * An abstract adapter for fine-tuning or other customization of an IProduct instance.
   * All IProduct methods delegate to the wrapped product; subclasses may override the following hooks,
   * which {@link Impl} consults when the adapter is attached:
   * <ul>
   * <li>{@link #doGetToolLocations()}
   * <li>{@link #doGetContributedMacroNames()}
   * </ul>
   */
  public static abstract class Adapter implements IProduct
  {
    /**
     * Every IProduct call except getDependencies is final and goes straight to this wrapped
     * product. Only the do* hooks and getDependencies can change what the adapter reports.
     */
    protected final IProduct delegate;

    public Adapter(IProduct delegate)
    {
      this.delegate = delegate;
    }

    public final IProductType getType()
    {
      return delegate.getType();
    }

    public final Version getVersion()
    {
      return delegate.getVersion();
    }

    public final IPath getLocation()
    {
      return delegate.getLocation();
    }

    /**
     * This returns the wrapped product's value. The doGetToolLocations override only takes effect
     * once this adapter has been attached to the wrapped product with setAdapter.
     */
    public final Set<IPath> getToolLocations()
    {
      return delegate.getToolLocations();
    }

    public final Set<String> getCompilerIncludePath()
    {
      return delegate.getCompilerIncludePath();
    }

    public final String getCompilerIncludePathMacroName()
    {
      return delegate.getCompilerIncludePathMacroName();
    }

    public final Set<String> getCompilerSymbols()
    {
      return delegate.getCompilerSymbols();
    }

    public final String getCompilerSymbolsMacroName()
    {
      return delegate.getCompilerSymbolsMacroName();
    }

    public final Set<String> getLinkerLibraryPath()
    {
      return delegate.getLinkerLibraryPath();
    }

    public final String getLinkerLibraryPathMacroName()
    {
      return delegate.getLinkerLibraryPathMacroName();
    }

    public final Set<String> getLinkerLibraries()
    {
      return delegate.getLinkerLibraries();
    }

    public final String getLinkerLibrariesMacroName()
    {
      return delegate.getLinkerLibrariesMacroName();
    }

    public final Map<String, IPath> getExportLocations()
    {
      return delegate.getExportLocations();
    }

    public final Map<String, IPath> getDeprecatedExportLocations()
    {
      return delegate.getDeprecatedExportLocations();
    }

    public final Map<String, String> getDeprecatedVariableMapping(boolean includeBuildVariables)
    {
      return delegate.getDeprecatedVariableMapping(includeBuildVariables);
    }

    public final Set<String> getContributedMacroNames()
    {
      return delegate.getContributedMacroNames();
    }

    public final Map<String, String> getProperties()
    {
      return delegate.getProperties();
    }

    public final List<HelpTocFileDescriptor> getHelpTocFiles()
    {
      return delegate.getHelpTocFiles();
    }

    public final List<IPath> getDocsLocations()
    {
      return delegate.getDocsLocations();
    }

    public Set<ProductReference> getDependencies()
    {
      return delegate.getDependencies();
    }

    public final String getError()
    {
      return delegate.getError();
    }

    public final String getWarning()
    {
      return delegate.getWarning();
    }

    /**
     * This attaches to the wrapped product, not to this object, so the wrapped product's hooked
     * getters then consult the given adapter.
     */
    public final void setAdapter(Adapter adapter)
    {
      delegate.setAdapter(adapter);
    }

    public final Adapter getAdapter()
    {
      return delegate.getAdapter();
    }

    public final boolean requiresInstallation()
    {
      return delegate.requiresInstallation();
    }

    /**
     * hashCode and equals go to the wrapped product, so an adapter and the product it wraps share
     * a hash code. The adapter also compares equal to any product the wrapped product equals.
     */
    public final int hashCode()
    {
      return delegate.hashCode();
    }

    public final boolean equals(Object obj)
    {
      return delegate.equals(obj);
    }
    
    public final String toString()
    {
      return delegate.toString();
    }

    /**
     * Returning null means "no override", and Impl then falls back to its own toolLocations. A
     * non-null set is returned to callers as is, without an unmodifiable wrapper.
     */
    protected Set<IPath> doGetToolLocations() {
      return null;
    }

    /**
     * Returning null means "no override", and Impl builds the macro set itself. A non-null set is
     * returned unchanged.
     */
    protected Set<String> doGetContributedMacroNames() {
      return null;
    }
  }

  /**
   * Partial implementation of interface IProduct class. This may be used by clients extending this IProduct.
   * For customized implementation of an IProduct instance, consider using IProduct.Adapter instead.
   */
  public static abstract class Impl implements IProduct
  {
    protected final IProductType type;
    protected final Version version;
    protected final IPath location;
    protected Set<IPath> toolLocations;
    protected Set<String> compilerIncludePath;
    protected Set<String> compilerSymbols;
    protected Set<String> linkerLibraryPath;
    protected Set<String> linkerLibraries;
    protected Map<String,IPath> exportLocations;
    protected Map<String,IPath> deprecatedExportLocations;
    protected Map<String, String> properties;
    protected List<HelpTocFileDescriptor> helpTocFiles;
    protected List<IPath> docsLocations;
    protected Set<ProductReference> dependencies;
    protected IStatus status;
    private Adapter adapter;

    protected Impl(IProductType type, Version version, IPath location)
    {
      this.type = type;
      this.version = version;
      this.location = location;
    }
    
    public final IProductType getType()
    {
      return type;
    }

    public final Version getVersion()
    {
      return version;
    }

    public final IPath getLocation()
    {
      return location;
    }

    /**
     * An attached adapter's non-null hook value takes precedence over the stored set. This method
     * is final, so subclasses can change tool locations only through an Adapter.
     */
    public final Set<IPath> getToolLocations()
    {
      if(adapter != null) {
        Set<IPath> value = adapter.doGetToolLocations();
        if(value != null) {
          return value;
        }
      }
      // A null field is replaced by an empty set the first time it is read, so callers never
      // receive null.
      if (toolLocations == null)
        toolLocations = Collections.emptySet();
      return Collections.unmodifiableSet(toolLocations);
    }

    public Set<String> getCompilerIncludePath()
    {
      if (compilerIncludePath == null)
        compilerIncludePath = Collections.emptySet();
      return Collections.unmodifiableSet(compilerIncludePath);
    }

    /**
     * Types whose ID starts with "energia" contribute no include-path macro and get null here.
     */
    public String getCompilerIncludePathMacroName()
    {
      // Energia products contribute no build macro.
      if(getType().getId().startsWith("energia")) { //$NON-NLS-1$
        return null;
      }
      else {
        return ProductDiscoveryManager.generateExportMacroName(this, EXP__INCLUDE_PATH, false);
      }
    }

    public Set<String> getCompilerSymbols()
    {
      if (compilerSymbols == null)
        compilerSymbols = Collections.emptySet();
      return Collections.unmodifiableSet(compilerSymbols);
    }

    public String getCompilerSymbolsMacroName()
    {
      // Energia products contribute no build macro.
      if(getType().getId().startsWith("energia")) { //$NON-NLS-1$
        return null;
      }
      else {
        return ProductDiscoveryManager.generateExportMacroName(this, EXP__SYMBOLS, false);
      }
    }

    public Set<String> getLinkerLibraryPath()
    {
      if (linkerLibraryPath == null)
        linkerLibraryPath = Collections.emptySet();
      return Collections.unmodifiableSet(linkerLibraryPath);
    }

    public String getLinkerLibraryPathMacroName()
    {
      // Energia products contribute no build macro.
      if(getType().getId().startsWith("energia")) { //$NON-NLS-1$
        return null;
      }
      else {
        return ProductDiscoveryManager.generateExportMacroName(this, EXP__LIBRARY_PATH, false);
      }
    }

    public Set<String> getLinkerLibraries()
    {
      if (linkerLibraries == null)
        linkerLibraries = Collections.emptySet();
      return Collections.unmodifiableSet(linkerLibraries);
    }

    public String getLinkerLibrariesMacroName()
    {
      // Energia products contribute no build macro.
      if(getType().getId().startsWith("energia")) { //$NON-NLS-1$
        return null;
      }
      else {
        return ProductDiscoveryManager.generateExportMacroName(this, EXP__LIBRARIES, false);
      }
    }


    /**
     * Export locations are discovered once, on first access, and the discovered map is then cached
     * and reused.
     */
    public final Map<String,IPath> getExportLocations()
    {
      if (exportLocations == null)
        exportLocations = ProductDiscoveryManager.discoverProductExportLocations(this);
      return Collections.unmodifiableMap(exportLocations);
    }

    public final Map<String,IPath> getDeprecatedExportLocations()
    {
      if (deprecatedExportLocations == null)
        deprecatedExportLocations = Collections.emptyMap();
      return Collections.unmodifiableMap(deprecatedExportLocations);
    }

    /**
     * A new map is built on every call, so changing the result does not affect the product.
     */
    public final Map<String, String> getDeprecatedVariableMapping(boolean includeBuildVariables)
    {
      Map<String,String> map = new HashMap<String,String>();

      // Every deprecated root macro name maps to the type's current root macro name.
      for(String deprecatedRootMacroName : getType().getDeprecatedRootMacroNames())
        map.put(deprecatedRootMacroName, getType().getRootMacroName());

      // Map each deprecated export name to the current export name sharing its location
      Map<IPath,String> reversedExportLocationMap = new HashMap<IPath,String>();
      // If two export names share a location, whichever comes last in iteration order wins the
      // reverse lookup.
      for(Map.Entry<String,IPath> e : getExportLocations().entrySet())
        reversedExportLocationMap.put(e.getValue(), e.getKey());

      // A deprecated location that no current export shares maps to null. For example, deprecated
      // OLD_X at /a with only NEW_Y at /b gives OLD_X -> null.
      for(Map.Entry<String,IPath> e : getDeprecatedExportLocations().entrySet())
        map.put(e.getKey(), reversedExportLocationMap.get(e.getValue()));

      return map;
    }

    /**
     * As with tool locations, an adapter's non-null hook result replaces the computed set
     * entirely.
     */
    public Set<String> getContributedMacroNames()
    {
      if(adapter != null) {
        Set<String> value = adapter.doGetContributedMacroNames();
        if(value != null) {
          return value;
        }
      }
      Set<String> macroNames = new HashSet<String>();
      macroNames.add(getType().getRootMacroName());
      // For types with the "energia" prefix, the four *MacroName methods return null, so this set
      // can contain null.
      macroNames.add(getCompilerIncludePathMacroName());
      macroNames.add(getLinkerLibraryPathMacroName());
      macroNames.add(getLinkerLibrariesMacroName());
      macroNames.add(getCompilerSymbolsMacroName());
      macroNames.addAll(getExportLocations().keySet());
      // Only the deprecated names (the keys) are contributed. Their current equivalents are
      // already covered by the root macro and the export names.
      macroNames.addAll(getDeprecatedVariableMapping(true).keySet());
      return macroNames;
    }

    public final Map<String, String> getProperties()
    {
      if (properties == null)
        properties = Collections.emptyMap();
      return Collections.unmodifiableMap(properties);
    }

    /**
     * Null means not applicable, which is distinct from an empty list. Dependencies, in contrast,
     * are never null.
     */
    public List<HelpTocFileDescriptor> getHelpTocFiles()
    {
      if (helpTocFiles != null)
        return Collections.unmodifiableList(helpTocFiles);
      return null;
    }

    public List<IPath> getDocsLocations()
    {
      if (docsLocations != null)
        return Collections.unmodifiableList(docsLocations);
      return null;
    }
    
    public Set<ProductReference> getDependencies()
    {
      if(dependencies != null)
      {
        return Collections.unmodifiableSet(dependencies);
      }
      return Collections.emptySet();
    }
    
    /**
     * Only ERROR severity produces an error message. A status of any other severity, such as INFO
     * or OK, yields null from both getError and getWarning.
     */
    public final String getError()
    {
      if (status != null && status.getSeverity() == IStatus.ERROR)
        return status.getMessage();
      return null;
    }

    public final String getWarning()
    {
      if (status != null && status.getSeverity() == IStatus.WARNING)
        return status.getMessage();
      return null;
    }

    public final void setAdapter(Adapter adapter)
    {
      this.adapter = adapter;
    }

    public final Adapter getAdapter()
    {
      return adapter;
    }

    /**
     * Identity is type plus version. Location, status and adapter are ignored, so two installs of
     * the same version compare equal.
     */
    public int hashCode()
    {
      return type.hashCode() ^ version.hashCode();
    }

    public boolean equals(Object obj)
    {
      if(obj == this)
        return true;
      if(obj == null)
        return false;
      // Any IProduct is accepted, including an Adapter. Equality is decided through its getType
      // and getVersion.
      if(!(obj instanceof IProduct))
        return false;

      IProduct other = (IProduct) obj;
      if(type.equals(other.getType()) && version.equals(other.getVersion()))
        return true;
      return false;
    }

    public String toString()
    {
      return type.toString() + ':' + version.toString();
    }
  }
}
