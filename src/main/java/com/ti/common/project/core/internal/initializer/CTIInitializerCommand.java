/*
 * Defines the keys and typed accessors for the argument map handed to a project initializer.
 * Setters put values under fixed string keys and getters read them back cast to the expected type.
 * createArguments builds a new map from device, output and tool selections, while products,
 * template and the two settings flags are added through their own setters. The keys are private,
 * so writers and readers go through these methods to agree on each key and value type.
 */
package com.ti.common.project.core.internal.initializer;

import com.ti.common.core.ICommonTypes;
import com.ti.common.core.ICommonTypes.DeviceFamily;
import com.ti.common.core.ICommonTypes.DeviceVariant;
import com.ti.common.core.ICommonTypes.Endianness;
import com.ti.common.core.ICommonTypes.OutputFormat;
import com.ti.common.core.ICommonTypes.ToolChain;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.products.ProductReference;
import com.ti.common.project.core.templates.ProjectTemplateReference;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CTIInitializerCommand
{
	/**
	 * The value stored under each key must be of the type its getter casts to, or reading it
	 * throws ClassCastException.
	 */
	private static final String ARG__OUTPUT_TYPE = "CTI.OUTPUT_TYPE";
	private static final String ARG__DEVICE_FAMILY = "CTI.DEVICE_FAMILY";
	private static final String ARG__DEVICE_VARIANT = "CTI.DEVICE_VARIANT";
	private static final String ARG__DEVICE_ID = "CTI.DEVICE_ID";
	private static final String ARG__DEVICE_PART_NUMBER = "CTI.DEVICE_PART_NUMBER";
	private static final String ARG__IS_REAL_DEVICE = "CTI.IS_REAL_DEVICE";
	private static final String ARG__ENDIANNESS = "CTI.ENDIANNESS";
	private static final String ARG__TOOL_VERSION = "CTI.TOOL_VERSION";
	private static final String ARG__TOOLCHAIN = "CTI.TOOLCHAIN";
	private static final String ARG__OUTPUT_FORMAT = "CTI.OUTPUT_FORMAT";


	// Project initialization parameters ------------------------------------------------------------------------------
	private static final String ARG__PRODUCTS = "CTI.PRODUCTS";
	private static final String ARG__PROJECT_TEMPLATE = "CTI.PROJECT_TEMPLATE";
	/**
	 * These two keys use an underscore after CTI instead of a dot, which matters only to code
	 * reading the map directly.
	 */
	private static final String ARG__APPEND_SETTINGS = "CTI_APPEND_SETTINGS";
	private static final String ARG__REINITIALIZE_SETTINGS = "CTI_REINITIALIZE_SETTINGS";


	/**
	 * Used to create the arguments to be passed into the initializer of projects created using the Project Wizard.
	 */
	public static Map<String,Object> createArguments( OutputTypeReference outputType,
			DeviceFamily deviceFamily,
			DeviceVariant deviceVariant,
			String deviceId,
			String devicePartNumber,
			Boolean isRealDevice,
			Endianness endianness,
			Version toolVersion,
			OutputFormat outputFormat)
	{
		// A fresh HashMap per call; null selections become entries with null values, and the
		// getters return null for them just as for absent keys.
		Map<String,Object> args= new HashMap<>();

		args.put( CTIInitializerCommand.ARG__DEVICE_FAMILY, deviceFamily );
		args.put( CTIInitializerCommand.ARG__DEVICE_VARIANT, deviceVariant );
		args.put( CTIInitializerCommand.ARG__DEVICE_ID, deviceId );
		args.put( CTIInitializerCommand.ARG__DEVICE_PART_NUMBER, devicePartNumber );
		args.put( CTIInitializerCommand.ARG__IS_REAL_DEVICE, isRealDevice );

		// Routing the version through setToolVersion also fills in the tool chain entry derived
		// from it.
		setOutputType( outputType, args );
		setEndianness( endianness, args );
		setToolVersion( toolVersion, args );
		setOutputFormat( outputFormat, args );

		return args;
	}


	public static void setOutputType( OutputTypeReference outputType, Map<String,Object> args )
	{
		args.put( CTIInitializerCommand.ARG__OUTPUT_TYPE, outputType );
	}

	/**
	 * Returns null when the key is absent or holds null.
	 */
	public static OutputTypeReference getOutputType( Map<String,?> args )
	{
		return (OutputTypeReference) args.get( CTIInitializerCommand.ARG__OUTPUT_TYPE );
	}

	public static DeviceFamily getDeviceFamily( Map<String,?> args )
	{
		return (DeviceFamily) args.get( CTIInitializerCommand.ARG__DEVICE_FAMILY );
	}

	public static DeviceVariant getDeviceVariant( Map<String,?> args )
	{
		return (DeviceVariant) args.get( CTIInitializerCommand.ARG__DEVICE_VARIANT );
	}

	public static String getDeviceId( Map<String,?> args )
	{
		return (String) args.get( CTIInitializerCommand.ARG__DEVICE_ID );
	}

	public static String getDevicePartNumber( Map<String,?> args )
	{
		return (String) args.get( CTIInitializerCommand.ARG__DEVICE_PART_NUMBER );
	}

	/**
	 * A missing or null entry reads as false; any non-Boolean value makes the cast fail.
	 */
	public static boolean isRealDevice( Map<String,?> args )
	{
		Object isRealDevice = args.get( CTIInitializerCommand.ARG__IS_REAL_DEVICE );
		if( isRealDevice == null )
			return false;
		
		return (Boolean) isRealDevice;
	}


	public static Endianness getEndianness( Map<String,?> args )
	{
		return (Endianness) args.get( CTIInitializerCommand.ARG__ENDIANNESS );
	}

	public static void setEndianness( Endianness endianness, Map<String,Object> args )
	{
		args.put( CTIInitializerCommand.ARG__ENDIANNESS, endianness );
	}


	public static Version getToolVersion( Map<String,?> args )
	{
		return (Version) args.get( CTIInitializerCommand.ARG__TOOL_VERSION );
	}

	// also stores the tool chain of the given version
	public static void setToolVersion( Version toolVersion, Map<String,Object> args )
	{
		// The version is stored even when null, but the tool chain is written only for a non-null
		// version, so storing null into a reused map leaves an earlier tool chain in place.
		args.put( CTIInitializerCommand.ARG__TOOL_VERSION, toolVersion );
		if( toolVersion != null )
			args.put( CTIInitializerCommand.ARG__TOOLCHAIN, toolVersion.toolChain );
	}


	/**
	 * Filled only by setToolVersion, so it holds the tool chain of the last non-null version
	 * stored, or null if none was.
	 */
	public static ToolChain getToolChain( Map<String,?> args )
	{
		return (ToolChain) args.get( CTIInitializerCommand.ARG__TOOLCHAIN );
	}


	public static OutputFormat getOutputFormat( Map<String,?> args )
	{
		return (OutputFormat) args.get( CTIInitializerCommand.ARG__OUTPUT_FORMAT );
	}

	/**
	 * Stores the output format in the given arguments.
	 * @param outputFormat represents the output format type
	 * @param args the initializer arguments
	 */
	public static void setOutputFormat(ICommonTypes.OutputFormat outputFormat, Map<String, Object> args) 
	{
		args.put( CTIInitializerCommand.ARG__OUTPUT_FORMAT, outputFormat );
	}



	// Project initialization parameters ------------------------------------------------------------------------------
	public static Set<ProductReference> getProducts( Map<String,?> args )
	{
		// The cast is unchecked: element types are not verified, so a wrong element fails only
		// when used as a ProductReference.
		return (Set<ProductReference>) args.get( CTIInitializerCommand.ARG__PRODUCTS );
	}

	public static void setProducts( Set<ProductReference> products, Map<String,Object> args )
	{
		args.put( CTIInitializerCommand.ARG__PRODUCTS, products );
	}



	public static ProjectTemplateReference getProjectTemplate( Map<String,?> args )
	{
		return (ProjectTemplateReference) args.get( CTIInitializerCommand.ARG__PROJECT_TEMPLATE );
	}

	public static void setProjectTemplate( ProjectTemplateReference template, Map<String,Object> args )
	{
		args.put( CTIInitializerCommand.ARG__PROJECT_TEMPLATE, template );
	}


	/**
	 * Missing or null reads as false, so a map from createArguments, which never sets this key,
	 * means no appending.
	 */
	public static boolean getAppendSettings( Map<String,?> args )
	{
		Object appendSettings = args.get( CTIInitializerCommand.ARG__APPEND_SETTINGS );
		if( appendSettings == null )
			return false;
		
		return (Boolean) appendSettings;
	}

	/**
	 * The boolean is boxed to the Boolean type that getAppendSettings casts back to.
	 */
	public static void setAppendSettings( boolean appendSettings, Map<String,Object> args )
	{
		args.put( CTIInitializerCommand.ARG__APPEND_SETTINGS, appendSettings );
	}


	/**
	 * Same false default for an absent key as getAppendSettings.
	 */
	public static boolean getReinitializeSettings( Map<String,?> args )
	{
		Object reinitializeSettings = args.get( CTIInitializerCommand.ARG__REINITIALIZE_SETTINGS );
		if( reinitializeSettings == null )
			return false;

		return (Boolean) reinitializeSettings;
	}

	public static void setReinitializeSettings( boolean reinitializeSettings, Map<String,Object> args )
	{
		args.put( CTIInitializerCommand.ARG__REINITIALIZE_SETTINGS, reinitializeSettings );
	}
}
