// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.macros.IConfigurationBuildMacroSupplier (CDT managed build
// is not available here): the configuration macros a tool-chain supplies.
package org.eclipse.cdt.managedbuilder.macros;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * Supplies the macros of a configuration; a tool-chain names its supplier class, which needs a public no-argument
 * constructor.
 */
public interface IConfigurationBuildMacroSupplier
{
    /**
     * Returns the macro of that name for the configuration, or null if this supplier has none.
     */
    IBuildMacro getMacro(String name, IConfiguration configuration, IBuildMacroProvider provider);

    IBuildMacro[] getMacros(IConfiguration configuration, IBuildMacroProvider provider);
}
