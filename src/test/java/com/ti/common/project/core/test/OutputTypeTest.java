package com.ti.common.project.core.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.templates.ProjectTemplate;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Output types contributed by the example fragment are found by id; a type named only as a super type is abstract. */
@RunWith(EquinoxRunner.class)
public class OutputTypeTest
{
    @Test
    public void contributedOutputTypesAndReferencesResolve()
    {
        OutputType executable = OutputType.fromString("executable");
        assertEquals("Executable", executable.name);
        assertFalse(executable.isAbstract());
        assertEquals(Collections.singleton("binary"), executable.superTypeIds);
        OutputType rtsc = OutputType.fromString("rtscApplication");
        assertTrue(rtsc.isTemplateDriven);
        assertEquals(Collections.singleton("executable"), rtsc.superTypeIds);
        // Unknown ids and null both resolve to null instead of throwing.
        assertNull(OutputType.fromString("noSuchType"));
        assertNull(OutputType.fromString(null));

        assertSame(executable, new OutputTypeReference("executable").getOutputType());
        assertNull(new OutputTypeReference("noSuchType").getOutputType());

        // "binary" is only a super type: abstract, and a template does not take it
        assertTrue(OutputType.fromString("binary").isAbstract());
        ProjectTemplate template = new ProjectTemplate("t", null);
        template.setOutputType(OutputType.fromString("binary"));
        // Setting an abstract type is ignored, leaving the template with no output type.
        assertNull(template.getOutputType());
        // The template's "type" property "rtsc" resolves to the rtscApplication output type.
        template.setProperty("type", "rtsc");
        assertSame(rtsc, template.getOutputType());
    }
}
