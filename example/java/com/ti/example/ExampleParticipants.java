/*
 * Groups the participants and delegates the project core loads from contributions. Only the
 * creation and inspection participants carry logic. Creation checks a heap-size argument and
 * writes it into the linker option of each affected configuration. Inspection lists products per
 * configuration once its flag has been seen. The remaining nested classes add nothing to their
 * bases or interfaces.
 */
package com.ti.example;

import com.ti.common.project.core.internal.build.IBuildDelegate;
import com.ti.common.project.core.internal.build.IConfigurationEnvironmentSupplierDelegate;
import com.ti.common.project.core.internal.legacy.ILegacyProjectMigrationParticipant;
import com.ti.common.project.core.internal.services.AHeadlessProjectCreationParticipant;
import com.ti.common.project.core.internal.services.AHeadlessProjectInspectionParticipant;
import com.ti.common.project.core.internal.services.AProjectSpecParserParticipant;
import com.ti.common.project.core.internal.services.IProjectCreationCommand;
import com.ti.common.project.core.products.ProductReference;
import com.ti.common.project.core.services.IServiceCallback;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * The caller's contributed participants and delegates, each as small as its contract allows.
 */
public final class ExampleParticipants
{
    private ExampleParticipants()
    {
    }

    /** Headless creation: "-heapSize bytes" (legacy "-heap") sets the linker heap size of the configurations created. */
    public static class Creation extends AHeadlessProjectCreationParticipant
    {
        /**
         * The argument name without its leading dash; the help text and the error message add the
         * dash.
         */
        public static final String HEAP_SIZE = "heapSize";

        @Override
        public String mapLegacyArgument(String name)
        {
            // Only heap is renamed, and every other legacy name passes through unchanged.
            return "heap".equals(name) ? HEAP_SIZE : name;
        }

        @Override
        public int getNumRequiredParameters(String arg)
        {
            // heapSize takes one following value, as in -heapSize 4096. Any other argument is
            // counted as taking none.
            return HEAP_SIZE.equals(arg) ? 1 : 0;
        }

        @Override
        public boolean validateArguments(Map<String, List<String>> args, IProjectCreationCommand command,
            IServiceCallback serviceCallback)
        {
            String size = getStringArg(HEAP_SIZE, args);
            // Fails only when the flag is present and its value is missing or not all digits. For
            // example, 4096 passes while 4k and -1 fail. Without the flag, nothing is checked.
            if (getFlagArg(HEAP_SIZE, args) && (size == null || !size.matches("\\d+")))
            {
                printError("-" + HEAP_SIZE + " needs a size in bytes, not " + size, null);
                return false;
            }
            return true;
        }

        @Override
        public boolean processArguments(Map<String, List<String>> args, IProjectCreationCommand command,
            IServiceCallback serviceCallback)
        {
            // With no size given, the configurations are left as they are.
            String size = getStringArg(HEAP_SIZE, args);
            if (size != null)
                for (IConfiguration configuration : command.getAffectedConfigurations())
                    CTIProjectCoreUtils.setBuildOption(configuration, ExampleModel.LINKER.getId() + ".heap_size", size);
            return true;
        }

        @Override
        public Set<ITool> getApplicableTools()
        {
            // Only the linker, whose heap size option this participant writes.
            return Collections.<ITool>singleton(ExampleModel.LINKER);
        }

        @Override
        public void printHelp()
        {
            printLine(TAB + "-" + HEAP_SIZE + " <bytes>" + TAB + "linker heap size");
        }
    }

    /** Headless inspection: "-listProducts" lists the products of each configuration, indented under its name. */
    public static class Inspection extends AHeadlessProjectInspectionParticipant
    {
        private boolean listProducts;

        @Override
        public boolean processArguments(Map<String, List<String>> args)
        {
            // Records whether the flag was given, for the later per-configuration calls; the
            // arguments are always accepted.
            listProducts = getFlagArg("listProducts", args);
            return true;
        }

        @Override
        public boolean listProducts(IConfiguration configuration, StringBuilder output)
        {
            // Returns false and writes nothing when the flag was not given.
            if (!listProducts)
                return false;
            output.append(configuration.getName()).append('\n');
            for (ProductReference product : CTIProjectCoreUtils.getProducts(configuration))
                output.append(TAB(1)).append(product.typeId).append(' ').append(product.version).append('\n');
            return true;
        }
    }

    /** A project-spec parser participant (the base class asks for nothing more). */
    public static class SpecParser extends AProjectSpecParserParticipant
    {
    }

    /** The legacy migration participant of the example compiler. */
    public static class CompilerMigration implements ILegacyProjectMigrationParticipant
    {
    }

    /** A build delegate with the default hooks. */
    public static class Build extends IBuildDelegate.Impl
    {
    }

    /** An environment supplier delegate. */
    public static class Environment implements IConfigurationEnvironmentSupplierDelegate
    {
    }
}
