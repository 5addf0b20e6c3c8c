/*
 * Supplies the compiler-flags and linker-flags build macros of a configuration from the flags that
 * the build security and verbosity policies give for its tool-chain kind. The base class calls
 * initializeResolvers to register the resolver, and getCommonResolverArgument to look up the
 * configuration's tool-chain. resolve casts its toolChain argument to that tool-chain kind and
 * builds a list macro from the collected flags.
 */
package com.ti.example;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.internal.build.BuildSecurityPolicy;
import com.ti.common.project.core.internal.build.BuildVerbosityPolicy;
import com.ti.common.project.core.internal.build.CTIConfigurationBuildMacroSupplier;
import com.ti.common.project.core.internal.build.CTIConfigurationBuildMacroSupplier.LazyResolver;
import com.ti.common.project.core.internal.build.IConfigurationBuildMacroSupplierDelegate;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;

/**
 * The caller's macro delegate, contributed to {@code com.ti.common.project.core.configurationBuildMacroSupplierDelegates}:
 * {@code COMPILER_FLAGS} and {@code LINKER_FLAGS} list the flags the build security and verbosity policies add for the
 * configuration's tool-chain.
 */
public class ExampleBuildMacroDelegate extends IConfigurationBuildMacroSupplierDelegate.Impl
{
    @Override
    protected void initializeResolvers()
    {
        // One resolver answers both macro names, and resolve tells them apart by comparing the
        // requested name with the compiler-flags constant.
        registerResolver(new LazyResolver(CTIConfigurationBuildMacroSupplier.MACRO__COMPILER_FLAGS,
            CTIConfigurationBuildMacroSupplier.MACRO__LINKER_FLAGS)
        {
            @Override
            public IBuildMacro resolve(String name, IConfiguration configuration, Object toolChain)
            {
                ICommonTypes.ToolChain kind = (ICommonTypes.ToolChain) toolChain;
                List<String> flags = new ArrayList<String>();
                // Any name other than compiler flags is handled as linker flags. Linker flags get
                // only the security policy's flags, because the verbosity policy is asked only for
                // compiler flags.
                if (CTIConfigurationBuildMacroSupplier.MACRO__COMPILER_FLAGS.equals(name))
                {
                    // Security flags are added before verbosity flags, so the macro lists its
                    // values in that order.
                    addAll(flags, BuildSecurityPolicy.INSTANCE.appendCompilerFlags(kind));
                    addAll(flags, BuildVerbosityPolicy.INSTANCE.appendCompilerFlags(kind));
                }
                else
                    addAll(flags, BuildSecurityPolicy.INSTANCE.appendLinkerFlags(kind));
                // When neither policy returns flags, this still yields a list macro, with no
                // values.
                return CTIConfigurationBuildMacroSupplier.createListMacro(name, flags.toArray(new String[flags.size()]));
            }
        });
    }

    /**
     * Skips a null list, so a policy that returns null for a tool-chain kind adds nothing instead
     * of causing a failure.
     */
    private static void addAll(List<String> flags, List<String> more)
    {
        if (more != null)
            flags.addAll(more);
    }

    /** The configuration's tool-chain kind; null (no macros) when it is not known. */
    @Override
    protected Object getCommonResolverArgument(IConfiguration configuration)
    {
        return CTIProjectCoreUtils.getToolChain(configuration);
    }
}
