// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.IHoldsOptions (CDT managed build is not available
// here): an element that holds options (a tool or a tool-chain).
package org.eclipse.cdt.managedbuilder.core;

/**
 * A holder of options.
 */
public interface IHoldsOptions extends IBuildObject
{
}
