package com.ti.common.project.core.variables;

import com.ti.common.project.core.products.IProduct;
import com.ti.common.project.core.products.ProductReference;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * Provides resolution of all path variables referring to a product installation directory.
 * <p>
 * Resolution of complex relative paths is supported to an extent by simply replacing the sub-segment. The full relative path segment are required to be all under the resolved path.
 */
@SuppressWarnings("restriction")
public class ProductPathVariableResolver extends APathVariableResolver {

    @Override
    protected boolean requiresAccessToProjectModel() {
        // Every value depends on the build configuration, so names and values stay empty until the
        // project is fully loaded.
        return (true);
    }

    @Override
    protected String[] doGetVariableNames(String variable, IResource resource) {
        List<String> variableNames = new LinkedList<String>();

        // Retrieve the active build configuration for the target project
        IProject project = resource.getProject();
        IConfiguration configuration = CTIProjectCoreUtils.getActiveBuildConfiguration(project);

        if (configuration != null) {
            // Process each product associated with the build configuration
            for (ProductReference productRef : CTIProjectCoreUtils.getProducts(configuration)) {
                IProduct product = productRef.getProduct();

                if (product != null) {
                    // Names are reported in canonical form, which is the form doGetValue compares
                    // against. The same name may be listed more than once when several products
                    // share it.
                    variableNames.add(canonicalizeVariableName(product.getType().getRootMacroName()));
                    for (String deprecatedRootMacroName : product.getType().getDeprecatedRootMacroNames()) {
                        variableNames.add(canonicalizeVariableName(deprecatedRootMacroName));
                    }
                    for (String exportMacroName : product.getExportLocations().keySet()) {
                        variableNames.add(canonicalizeVariableName(exportMacroName));
                    }
                    for (String deprecatedExportMacroName : product.getDeprecatedExportLocations().keySet()) {
                        variableNames.add(canonicalizeVariableName(deprecatedExportMacroName));
                    }
                }
            }
        }

        return (variableNames.toArray(new String[variableNames.size()]));
    }

    @Override
    protected String doGetValue(String variable, IResource resource) {
        // Retrieve the active build configuration for the target project
        IProject project = resource.getProject();
        IConfiguration configuration = CTIProjectCoreUtils.getActiveBuildConfiguration(project);

        if (configuration != null) {
            // Process each product associated with the build configuration
            for (ProductReference productRef : CTIProjectCoreUtils.getProducts(configuration)) {
                IProduct product = productRef.getProduct();

                if (product != null) {
                    // Any failure for one product, such as a canonical path IOException, moves on
                    // to the next product.
                    try {
                        // Return corresponding product root directory as a canonical URI
                        if (variable.equals(canonicalizeVariableName(product.getType().getRootMacroName()))) {
                            // Returned as a URI string of the canonical path, not as a plain file
                            // path.
                            return (CTIProjectCoreUtils.asURI(product.getLocation().toFile().getCanonicalPath()).toString());
                        } else {
                            // Test if it's a deprecated macro
                            for (String deprecatedRootMacroName : product.getType().getDeprecatedRootMacroNames()) {
                                if (variable.equals(canonicalizeVariableName(deprecatedRootMacroName))) {
                                    return (CTIProjectCoreUtils.asURI(product.getLocation().toFile().getCanonicalPath()).toString());
                                }
                            }

                            // Test if it's an export macro
                            IPath exportLocation = product.getExportLocations().get(variable);

                            // The exact key lookup only hits when the stored key already equals
                            // the canonical name. Otherwise each key is canonicalized and compared
                            // below.
                            if (exportLocation != null) {
                                // Return corresponding product export location as a canonical URI
                                return (CTIProjectCoreUtils.asURI(exportLocation.toFile().getCanonicalPath()).toString());
                            } else {
                                // Test if it's a case-insensitive export macro
                                for (Map.Entry<String, IPath> e : product.getExportLocations().entrySet()) {
                                    if (variable.equals(canonicalizeVariableName(e.getKey()))) {
                                        return (CTIProjectCoreUtils.asURI(e.getValue().toFile().getCanonicalPath()).toString());
                                    }
                                }

                                // Test if it's a deprecated export macro
                                IPath deprecatedExportLocation = product.getDeprecatedExportLocations().get(variable);

                                if (deprecatedExportLocation != null) {
                                    // Return corresponding product export location as a canonical URI
                                    return (CTIProjectCoreUtils.asURI(deprecatedExportLocation.toFile().getCanonicalPath()).toString());
                                } else {
                                    // Test if it's a case-insensitive deprecated export macro
                                    for (Map.Entry<String, IPath> de : product.getDeprecatedExportLocations().entrySet()) {
                                        // Deprecated export macros are tried only after the
                                        // current root, deprecated root and export macros of the
                                        // same product.
                                        if (variable.equals(canonicalizeVariableName(de.getKey()))) {
                                            return (CTIProjectCoreUtils.asURI(de.getValue().toFile().getCanonicalPath()).toString());
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Ignore exception and try with next product
                    }
                }
            }
        }

        // Unable to resolve variable
        return (NO_VALUE);
    }

    /**
     * Canonicalize a macro name to adhere to TI's convention for product macros. This function prepends "COM_" or "COM_TI_" to a macro name unless either the name starts with "COM_TI_"
     * or it is found to match an existing internal macro name (e.g. "ENERGIA_ROOT"). The name is converted to upper case.
     * <p>
     * This function can be used to maintain backwards compatibility with macros that are used to identify the installation directories of our products.
     *
     * @param name a macro name
     * @return a non-empty macro name, or the input string
     */
    public static String canonicalizeVariableName(String name) {
        // Null is passed through unchanged.
        if (name == null) {
            return (name);
        } else if (name.startsWith("ENERGIA_") || name.equals("BIOS_CG_ROOT") || name.equals("XDC_CG_ROOT") || name.equals("XDCROOT")) {
            // These names are returned as they are, without a prefix and without upper-casing.
            return (name);
        } else {
            // "TI_FOO" becomes "COM_TI_FOO", and "xdais_root" becomes "COM_TI_XDAIS_ROOT". The
            // prefix tests are case-sensitive, so "com_ti_foo" becomes "COM_TI_COM_TI_FOO".
            if (name.startsWith("TI_")) {
                name = "COM_" + name;
            } else if (!name.startsWith("COM_TI_")) {
                name = "COM_TI_" + name;
            }

            // A fixed locale keeps upper-casing independent of the default locale. In a Turkish
            // locale, for example, 'i' would become a dotted capital I.
            return (name.toUpperCase(Locale.ENGLISH));
        }
    }
}
