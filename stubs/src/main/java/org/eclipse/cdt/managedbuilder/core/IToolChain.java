// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.IToolChain (CDT managed build is not available here):
// the tools of a configuration (or of a folder).
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.managedbuilder.macros.IConfigurationBuildMacroSupplier;

/**
 * A tool-chain.
 */
public interface IToolChain extends IHoldsOptions
{
    IConfiguration getParent();

    ITool[] getTools();

    /**
     * Returns the configuration macro supplier named by the tool-chain, or null if it names none.
     */
    IConfigurationBuildMacroSupplier getBuildMacroSupplier();
}
