package com.ti.example;

import com.ti.common.project.core.internal.build.CTIConfigurationBuildMacroSupplier;

/**
 * The caller's configuration macro supplier, named by the example tool-chains (ExampleModel) as CDT names a
 * tool-chain's {@code configurationMacroSupplier}. It adds no macros of its own: the plug-in's base class answers
 * {@code PROJECT_ROOT}, {@code BuildDirectory}, {@code BuildArtifactFilePath}, the {@code INHERITED_*} lists, the
 * products' export macros and those of the contributed delegates ({@link ExampleBuildMacroDelegate}).
 */
public class ExampleBuildMacroSupplier extends CTIConfigurationBuildMacroSupplier
{
}
