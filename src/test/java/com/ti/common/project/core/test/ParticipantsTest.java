/*
 * Asks the plug-in for each kind of contribution and checks that the example fragment's
 * implementation is among them. It then drives the headless creation and inspection participants
 * end to end. Creation gets a proxy command that reports the Debug configuration of a new project,
 * and it must write the heap size into that configuration's linker option. Inspection must print
 * the configuration's products once listing has been requested.
 */
package com.ti.common.project.core.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.services.IProjectCreationCommand;
import com.ti.common.project.core.products.ProductReference;
import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.example.ExampleDelegateFactory;
import com.ti.example.ExampleModel;
import com.ti.example.ExampleParticipants;

import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Every contributed participant and delegate is created from its contribution and returned. */
@RunWith(EquinoxRunner.class)
public class ParticipantsTest
{
    /**
     * Returns the first contribution of the given type. Optional.get throws NoSuchElementException
     * when there is none, so a call whose result is ignored still fails the test.
     */
    private static <T> T only(Collection<?> contributions, Class<T> type)
    {
        return type.cast(contributions.stream().filter(type::isInstance).findFirst().get());
    }

    @Test
    public void contributionsAreCreatedAndReturned() throws Exception
    {
        CommonProjectCorePlugin plugin = CommonProjectCorePlugin.getDefault();
        only(plugin.getDelegateFactories(), ExampleDelegateFactory.class);
        only(plugin.getBuildDelegates(), ExampleParticipants.Build.class);
        only(plugin.getConfigurationEnvironmentSupplierDelegates(null), ExampleParticipants.Environment.class);
        only(plugin.createProjectSpecParserParticipants(), ExampleParticipants.SpecParser.class);
        // Migration participants are looked up by name; only "Compiler" has one here, so "Linker"
        // gives null.
        assertTrue(plugin.getLegacyProjectMigrationParticipant("Compiler") instanceof ExampleParticipants.CompilerMigration);
        assertNull(plugin.getLegacyProjectMigrationParticipant("Linker"));

        // headless creation: a new participant per call; its arguments
        ExampleParticipants.Creation creation = only(plugin.createHeadlessProjectCreationParticipants(), ExampleParticipants.Creation.class);
        // A second call must return a new participant, not the same instance.
        assertNotSame(creation, only(plugin.createHeadlessProjectCreationParticipants(), ExampleParticipants.Creation.class));
        // The hex value "0x400" must be rejected, while the decimal "1024" is accepted.
        assertFalse(creation.validateArguments(Collections.singletonMap("heapSize", Collections.singletonList("0x400")), null, null));
        Map<String, List<String>> args = Collections.singletonMap("heapSize", Collections.singletonList("1024"));
        assertTrue(creation.validateArguments(args, null, null));
        IConfiguration debug = CTIProjectCoreUtils.getActiveBuildConfiguration(ExampleModel.createProject("participants", ExampleModel.PROJECT_TYPE));
        // The proxy answers every method of the command with a one-element set holding the Debug
        // configuration, so processArguments finds that configuration whatever it asks for.
        IProjectCreationCommand command = (IProjectCreationCommand) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { IProjectCreationCommand.class }, (proxy, method, arguments) -> Collections.singleton(debug));
        assertTrue(creation.processArguments(args, command, null));
        // getOption returns an array, and its second element is read as the option.
        assertEquals("1024", ((IOption) CTIProjectCoreUtils.getOption(debug, ExampleModel.LINKER.getId() + ".heap_size")[1]).getValue());

        // headless inspection
        ExampleParticipants.Inspection inspection = only(plugin.createHeadlessProjectInspectionParticipants(), ExampleParticipants.Inspection.class);
        StringBuilder output = new StringBuilder();
        // Before processArguments receives "listProducts", listing must write nothing and return
        // false. The final output check confirms that nothing was written at that point.
        assertFalse(inspection.listProducts(debug, output));
        inspection.processArguments(Collections.singletonMap("listProducts", Collections.<String>emptyList()));
        CTIProjectCoreUtils.setProducts(debug, Collections.singleton(new ProductReference("com.ti.example.sdk", Version.parse("1.2.0"))));
        assertTrue(inspection.listProducts(debug, output));
        assertEquals("Debug\n\tcom.ti.example.sdk 1.2.0\n", output.toString());
    }
}
