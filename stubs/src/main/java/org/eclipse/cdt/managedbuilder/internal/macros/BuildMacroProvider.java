// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.internal.macros.BuildMacroProvider (CDT managed build is
// not available here): resolves ${NAME} through the configuration's macro supplier and the user variables.
package org.eclipse.cdt.managedbuilder.internal.macros;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.cdt.managedbuilder.macros.IConfigurationBuildMacroSupplier;
import org.eclipse.cdt.utils.cdtvariables.CdtVariableResolver;
import org.eclipse.cdt.utils.cdtvariables.IVariableSubstitutor;

/**
 * The build macro provider; see {@link IBuildMacroProvider} for the lookup order.
 */
public class BuildMacroProvider implements IBuildMacroProvider
{
    /**
     * contextType is ignored in this stub, and the configuration comes only from the runtime type
     * of contextData, whereas CDT uses contextType to interpret the data. Lookup here covers only
     * the tool-chain's supplier and the user variables, unlike CDT, which also consults its other
     * macro suppliers such as environment and built-in macros.
     */
    @Override
    public String resolveValue(String value, String nonexistentMacrosValue, String listDelimiter, int contextType,
            Object contextData) throws BuildMacroException
    {
        try
        {
            return CdtVariableResolver.resolveToString(value,
                    new Substitutor(configurationOf(contextData), nonexistentMacrosValue, listDelimiter));
        }
        catch (CdtVariableException x)
        {
            throw x instanceof BuildMacroException ? (BuildMacroException) x : new BuildMacroException(x);
        }
    }

    /**
     * In this stub the value is fully resolved, the same as resolveValue, unlike CDT, which writes
     * macros that make can expand as $(NAME) in the makefile.
     */
    @Override
    public String resolveValueToMakefileFormat(String value, String nonexistentMacrosValue, String listDelimiter,
            int contextType, Object contextData) throws BuildMacroException
    {
        return resolveValue(value, nonexistentMacrosValue, listDelimiter, contextType, contextData);
    }

    @Override
    public String[] resolveStringListValues(String[] values, String nonexistentMacrosValue, String listDelimiter,
            int contextType, Object contextData) throws BuildMacroException
    {
        try
        {
            return CdtVariableResolver.resolveStringListValues(values,
                    new Substitutor(configurationOf(contextData), nonexistentMacrosValue, listDelimiter), false);
        }
        catch (CdtVariableException x)
        {
            throw x instanceof BuildMacroException ? (BuildMacroException) x : new BuildMacroException(x);
        }
    }

    /**
     * Returns the configuration a context leads to: a configuration, a tool-chain's or resource info's configuration,
     * a tool's through its parent, or that of a FileContextData's holder (else its option's holder); null otherwise.
     */
    private static IConfiguration configurationOf(Object context)
    {
        if (context instanceof FileContextData)
        {
            FileContextData data = (FileContextData) context;
            context = data.getParent() != null || data.getOption() == null ? data.getParent()
                    : data.getOption().getOptionHolder();
        }
        if (context instanceof ITool)
        {
            context = ((ITool) context).getParent();
        }
        if (context instanceof IToolChain)
        {
            return ((IToolChain) context).getParent();
        }
        if (context instanceof IResourceInfo)
        {
            return ((IResourceInfo) context).getParent();
        }
        return context instanceof IConfiguration ? (IConfiguration) context : null;
    }

    /** Resolves macro names for one configuration, resolving macro values in turn. */
    private final class Substitutor implements IVariableSubstitutor
    {
        private final IConfiguration configuration;
        private final String nonexistentValue;
        private final String listDelimiter;
        private final Set<String> resolving = new HashSet<>();

        Substitutor(IConfiguration configuration, String nonexistentValue, String listDelimiter)
        {
            this.configuration = configuration;
            this.nonexistentValue = nonexistentValue;
            this.listDelimiter = listDelimiter;
        }

        private ICdtVariable find(String name) throws CdtVariableException
        {
            ICdtVariable variable = null;
            if (configuration != null)
            {
                IToolChain toolChain = configuration.getToolChain();
                IConfigurationBuildMacroSupplier supplier = toolChain == null ? null
                        : toolChain.getBuildMacroSupplier();
                variable = supplier == null ? null : supplier.getMacro(name, configuration, BuildMacroProvider.this);
                if (variable == null)
                {
                    variable = ((Configuration) configuration).getUserVariables().getMacro(name);
                }
            }
            if (variable == null)
            {
                variable = CCorePlugin.getUserVarSupplier().getWorkspaceVariablesCopy().getMacro(name);
            }
            if (variable == null && nonexistentValue == null)
            {
                throw new CdtVariableException("Undefined macro: " + name); //$NON-NLS-1$
            }
            if (variable != null && !resolving.add(name))
            {
                throw new CdtVariableException("Macro refers to itself: " + name); //$NON-NLS-1$
            }
            return variable;
        }

        @Override
        public String resolveToString(String name) throws CdtVariableException
        {
            ICdtVariable variable = find(name);
            if (variable == null)
            {
                return nonexistentValue;
            }
            try
            {
                return variable.getValueType() % 2 == 0
                        ? String.join(listDelimiter, CdtVariableResolver.resolveStringListValues(
                                variable.getStringListValue(), this, false))
                        : CdtVariableResolver.resolveToString(variable.getStringValue(), this);
            }
            finally
            {
                resolving.remove(name);
            }
        }

        @Override
        public String[] resolveToStringList(String name) throws CdtVariableException
        {
            ICdtVariable variable = find(name);
            if (variable == null)
            {
                return new String[] { nonexistentValue };
            }
            try
            {
                return variable.getValueType() % 2 == 0
                        ? CdtVariableResolver.resolveStringListValues(variable.getStringListValue(), this, false)
                        : new String[] { CdtVariableResolver.resolveToString(variable.getStringValue(), this) };
            }
            finally
            {
                resolving.remove(name);
            }
        }
    }
}
