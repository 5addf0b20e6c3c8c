package com.ti.common.project.core.initializer;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.URIUtil;

/**
 * A set of project attributes used by project and configuration initializers.
 * <p>
 * The project attributes that follow are roughly grouped by their meaning to a
 * CCS project builder.
 * <p>
 * The most valuable means for users to unambiguously identify the attributes of
 * a CCS project (and thus, the builder's ability to reliably initialize it)
 * consists of the following attributes:
 * <ul>
 * <li>MANDATORY: {@link #deviceFamily}, {@link #devicePartNumber}</li>
 * <li>RECOMMENDED: {@link #deviceVariant} {@link #outputType},
 * {@link #toolChain}, {@link #toolVersion}</li>
 * </ul>
 * The table below indicates the meaning of project attributes to CCS project
 * initializers:
 * <p>
 * <table border="1">
 * <tr align="center">
 * <td><b>Attribute</b></td>
 * <td><b>Meaning for Supplier</b></td>
 * <td><b>Meaning for Builder</b></td>
 * </tr>
 * <tr align="center">
 * <td><b>{@link #deviceFamily}</b></td>
 * <td>Remote targets: null<br/>
 * Virtual targets: null<br/>
 * <p>
 * Functional Units: non-null<br/>
 * <small>[not currently supported]</small>
 * <p>
 * Standard targets: non-null<br/>
 * <small>[used to obtain device's GLOBAL_start address]</small>
 * </td>
 * <td>Remote target: ignored<br/>
 * Virtual target: ignored<br/>
 * <p>
 * Functional Units: N/A<br/>
 * <p>
 * Standard targets (not Virtual): required<br/>
 * <small>[used to establish device settings path]</small>
 * </td>
 * </tr>
 * <tr align="center">
 * <td><b>{@link #deviceVariant}</b></td>
 * <td>Same as <i>deviceFamily</i></td>
 * <td>Same as <i>deviceFamily</i></td>
 * </tr>
 * <tr align="center">
 * <td><b>{@link #devicePartNumber} </b></td>
 * <td>Remote targets: recommended<br/>
 * <small>[this is what the supplier would have used to determine the value
 * of&nbsp;<i>deviceFamily</i>,&nbsp;<i>deviceVariant</i>]</small><br/>
 * Virtual targets: null<br/>
 * <p>
 * Functional Units: non-null<br/>
 * <p>
 * Board/Chip upgrades: non-null
 * </td>
 * <td>Remote target: used to unambiguously identify device<br/>
 * <small>[e.g., correct TMS570LC4357Z5 vs TMS570LC4357Z7]</small><br/>
 * Virtual target: ignored<br/>
 * <p>
 * Functional Units: N/A<br/>
 * <p>
 * Board/Chip upgrades: required
 * <p>
 * Standard targets (not Virtual): required
 * </td>
 * </tr>
 * <tr align="center">
 * <td><b>{@link #deviceId}</b></td>
 * <td>Remote targets: required<br/>
 * <small>[enables 'detect-device' actions at run-time]</small>
 * </td>
 * <td>Remote target: ignored<br/>
 * <p>
 * Functional Units: required<br/>
 * <small>[used to establish device settings path]</small>
 * </td>
 * </tr>
 * <tr align="center">
 * <td><b>{@link #isDeviceReal}</b></td>
 * <td>Remote targets: required<br/>
 * Virtual targets: required<br/>
 * <p>
 * Functional Devices: N/A</td>
 * <td>Remote target: ignored<br/>
 * Virtual target: ignored<br/>
 * <p>
 * Functional Units: N/A<br/>
 * <p>
 * Standard targets (not Virtual): required<br/>
 * </td>
 * </tr>
 * <tr align="center">
 * <td><b>{@link #outputType} </b></td>
 * <td>Executable: recommended<br/>
 * <i>libs&amp;dlls: non-null</i><br/>
 * <small>[default == executable]</small></td>
 * <td>Remote targets: ignored<br/>
 * <p>
 * Functional Units: N/A<br/>
 * <p>
 * Standard target: recommended<br/>
 * <small>[default == executable]</small></td>
 * </tr>
 * <tr align="center">
 * <td><b>{@link #endianness} </b></td>
 * <td>Remote targets: derived<br/>
 * <p>
 * Functional Units: N/A<br/>
 * <p>
 * Standard targets: null
 * </td>
 * <td>Remote targets: required<br/>
 * <small>[internal representation consistent with suppliers]</small><br/>
 * <p>
 * Functional Units: N/A<br/>
 * <p>
 * Standard targets: required<br/>
 * <small>[internal representation consistent with suppliers]</small></td>
 * </tr>
 * <tr align="center">
 * <td><b>{@link #toolChain} </b></td>
 * <td>Remote targets: recommended<br/>
 * <small>[a specific codegen tool-chain family, such as TI-CGT]</small><br/>
 * Functional Units: recommended<br/>
 * <small>[a specific compatible/recommended codegen tool-chain family, such as
 * TI-CGT]</small><br/>
 * Standard and Virtual targets: defaults to <code>null</code></td>
 * <td>Remote targets: defaults to based on <i>deviceFamily</i><br/>
 * Functional Units: required<br/>
 * <small>[specific compatible/recommended codegen tool-chain family,
 * such as TI-CGT]</small><br/>
 * <p>
 * Standard and Virtual targets: N/A</td>
 * </tr>
 * <tr align="center">
 * <td><b>{@link #toolVersion} </b></td>
 * <td>Remote targets: recommended<br/>
 * <small>[a specific codegen tool-chain version, such
 * as&nbsp;"v7.4.1.LTS"]</small><br/>
 * Functional Units: recommended<br/>
 * <small>[a specific compatible/recommended codegen tool-chain version,
 * such as&nbsp;"v7.4.1.LTS"]</small><br/>
 * Standard and Virtual targets: defaults to <code>null</code></td>
 * <td>Remote targets: defaults to based on <i>deviceFamily</i><br/>
 * Functional Units: required<br/>
 * <small>[a specific compatible/recommended codegen tool-chain version,
 * such as&nbsp;"v7.4.1.LTS"]</small><br/>
 * <p>
 * Standard and Virtual targets: N/A</td>
 * </tr>
 * </table>
 */
public class ProjectAttributes extends BaseProjectAttributes {

	/**
	 * Each key includes its enclosing '$' signs, because resolveMacros looks up the candidate
	 * substring with both delimiters in place. A key written without them would never match.
	 */
	public static final String MACRO__DEVICE_FAMILY			= "$DeviceFamily$"; //$NON-NLS-1$
	public static final String MACRO__DEVICE_FAMILY__LC		= "$DeviceFamily_lc$"; //$NON-NLS-1$
	public static final String MACRO__DEVICE_VARIANT		= "$DeviceVariant$"; //$NON-NLS-1$
	public static final String MACRO__DEVICE_VARIANT__LC	= "$DeviceVariant_lc$"; //$NON-NLS-1$
	/**
	 * The DEVICE_ID keys are filled from devicePartNumber, not from deviceId.
	 */
	public static final String MACRO__DEVICE_ID				= "$DeviceId$"; //$NON-NLS-1$
	public static final String MACRO__DEVICE_ID__LC			= "$DeviceId_lc$"; //$NON-NLS-1$
	public static final String MACRO__ENDIANNESS			= "$Endianness$"; //$NON-NLS-1$
	public static final String MACRO__TOOLCHAIN				= "$ToolChain$"; //$NON-NLS-1$
	public static final String MACRO__OUTPUT_TYPE			= "$OutputType$"; //$NON-NLS-1$
	public static final String MACRO__OUTPUT_FORMAT			= "$OutputFormat$"; //$NON-NLS-1$

	//******** UNIQUE ATTRIBUTES ********
	/**
     * The toolchain version
     *
     * @nooverride this field is not intended to be overridden by clients.
     */
	public final Version							toolVersion;
	/**
	 * Slave project(s) to create.
	 * <p>
     * For TI-own use only!
     *
	 * @nooverride this field is not intended to be overridden by clients.
	 */
    public Set<String>								createSlaveProjects;
	/**
	 * Indicates an initializer should skip default device settings.
	 * <p>
	 * For TI-own use only!
	 *
	 * @nooverride this field is not intended to be overridden by clients.
	 */
    public boolean ignoreDefaultDeviceSettings;
	/**
	 * Indicates an initializer should skip default CCS IDE settings.
	 * <p>
	 * For TI-own use only!
	 *
	 * @nooverride this field is not intended to be overridden by clients.
	 */
    public boolean ignoreDefaultCCSSettings;

	//******** MACROS ********
	/**
	 * A map of macro-to-value entries containing this instance's properties
	 * (if any).
	 * <p>
	 * Values cannot be null, support is provided for:
	 * <ul>
	 * <li>{@link #MACRO__DEVICE_FAMILY} (deviceFamily)</li>
	 * <li>{@link #MACRO__DEVICE_FAMILY__LC} (deviceFamily in lower case)</li>
	 * <li>{@link #MACRO__DEVICE_VARIANT} (deviceVariant)</li>
	 * <li>{@link #MACRO__DEVICE_VARIANT__LC} (deviceVariant in lower case)</li>
	 * <li>{@link #MACRO__DEVICE_ID} (devicePartNumber)</li>
	 * <li>{@link #MACRO__DEVICE_ID__LC} (devicePartNumber in lower case)</li>
	 * <li>{@link #MACRO__ENDIANNESS} (endianness)</li>
	 * <li>{@link #MACRO__TOOLCHAIN} (toolChain)</li>
	 * <li>{@link #MACRO__OUTPUT_TYPE} (outputType)</li>
	 * <li>{@link #MACRO__OUTPUT_FORMAT} (outputFormat)</li>
	 * </ul>
	 */
	private final Map<String, String>				macros = new HashMap<>();

	//******** STATICS ********
	/**
	 * Generates an instance of this class using project attributes obtained
	 * from the specified build configuration, if they exist.
	 * <p>
	 * Clients can use this helper constructor in order to isolate a build
	 * configuration from minor changes to the meaning of its project
	 * attributes.
	 *
	 * @param configuration
	 *            a build configuration model object, cannot be <code>null</code>
	 * @return an instance of {@link ProjectAttributes}
	 */
	public static ProjectAttributes createFrom(final IConfiguration configuration) {

		// Construction is handed to the plug-in's interface factory, so that factory decides how
		// configuration values map onto attributes.
		return CommonProjectCorePlugin.getDefault().getProjectCoreInterfaceFactory().createProjectAttributes(configuration);
	}

	/**
	 * Generates an instance of this class using the specified build
	 * configuration initializer attributes and values, if they exist.
	 * <p>
	 * Clients can use this helper constructor in order to isolate a build
	 * configuration initializer command from minor changes to the meaning of
	 * its project attributes.
	 *
	 * @param initializerCommand
	 *            the command structure used to initialize a build
	 *            configuration, cannot be <code>null</code>
	 * @return an instance of {@link ProjectAttributes}
	 */
	public static ProjectAttributes createFrom(final Map<String, ?> initializerCommand) {

		// Same delegation as above: the factory decides which command entries are read and how
		// they are interpreted.
		return CommonProjectCorePlugin.getDefault().getProjectCoreInterfaceFactory().createProjectAttributes(initializerCommand);
	}

	/**
	 * Generates an instance of this class using the specified project
	 * attributes.
	 * <p>
	 * Clients can use this helper in order to refine project attributes needed
	 * to fully identify a build configuration for further initialization.
	 *
	 * @param endianness
	 *            the endianness for the device (<code>null</code> is a
	 *            supported value)
	 * @param toolVersion
	 *            the toolchain version
	 * @param outputFormat
	 *            the output format for the device (<code>null</code> is a
	 *            supported value)
	 * @return an instance of {@link ProjectAttributes}
	 */
	public static ProjectAttributes createPartial(
			final ICommonTypes.Endianness endianness,
			final Version toolVersion,
			final ICommonTypes.OutputFormat outputFormat) {

		// Only endianness, tool version and output format are set. With no device family, variant
		// or part number, those macros stay absent and their patterns remain unresolved. The tool
		// chain still follows from toolVersion.
		return new ProjectAttributes(
												   null, // outputType
												   null, // deviceFamily
												   null, // deviceVariant
												   null, // deviceId
												   null, // devicePartNumber
												   null, // isRealDevice
												   endianness,
												   toolVersion,
												   outputFormat,
												   null);// deviceProperties
	}

	//******** CONSTRUCTOR *******
	/**
	 * Constructs this object's state from the specified arguments.
	 * <p>
	 * Note that <code>null</code> or empty String values imply that the
	 * corresponding project attribute's value is undefined.
	 *
	 * @param outputType
	 *            type of output for the configuration, (<code>null</code> is a
	 *            supported value)
	 * @param deviceFamily
	 *            the targeted device's family, (<code>null</code> is a
	 *            supported value, <code>emptyString == null</code>)
	 * @param deviceVariant
	 *            the targeted device's variant, (<code>null</code> is a
	 *            supported value, <code>emptyString == null</code>)
	 * @param deviceId
	 *            the targeted device's ID, (<code>null</code> is a supported
	 *            value)
	 * @param devicePartNumber
	 *            the targeted device's part number, (<code>null</code> is a
	 *            supported value)
	 * @param isRealDevice
	 *            <code>true</code> if the device is guaranteed to be physically
	 *            present, <code>false</code> if the device could exist as a
	 *            virtual or partial device
	 * @param endianness
	 *            the endianness for the device (<code>null</code> is a
	 *            supported value)
	 * @param toolVersion
	 *            the toolchain version
	 * @param outputFormat
	 *            the output format for the device (<code>null</code> is a
	 *            supported value)
	 * @param deviceProperties
	 *            the device properties map (empty and <code>null</code> maps are
	 *            supported), maps strings to strings
	 *
	 * @noreference this constructor is not intended to be referenced by clients.
	 */
	public ProjectAttributes(
							final OutputType outputType,
							final ICommonTypes.DeviceFamily deviceFamily,
							final ICommonTypes.DeviceVariant deviceVariant,
							final String deviceId,
							final String devicePartNumber,
							final Boolean isRealDevice,
							final ICommonTypes.Endianness endianness,
							final Version toolVersion,
							final ICommonTypes.OutputFormat outputFormat,
							final Map<String, String> deviceProperties) {

		// The tool chain is not a separate argument and is taken from toolVersion. A null
		// toolVersion therefore leaves toolChain null, and no $ToolChain$ macro is produced.
		super(
			 outputType,
			 deviceFamily,
			 deviceVariant,
			 deviceId,
			 devicePartNumber,
			 isRealDevice,
			 endianness,
			 toolVersion != null ?
					 toolVersion.toolChain :
					 	 null,
			 outputFormat,
			 deviceProperties);

		this.toolVersion = toolVersion;

		// Macros are built from the fields as stored by the base constructor, and only for
		// non-null values; a missing attribute leaves its $...$ pattern untouched. Lower-case
		// variants use Locale.ENGLISH so the result does not depend on the default locale, where
		// Turkish, for example, lowers 'I' to a dotless 'ı'.
		if (this.deviceFamily != null) {

			macros.put(MACRO__DEVICE_FAMILY, this.deviceFamily.toString());
			macros.put(MACRO__DEVICE_FAMILY__LC, this.deviceFamily.toString().toLowerCase(Locale.ENGLISH));
		}

		if (this.deviceVariant != null) {

			macros.put(MACRO__DEVICE_VARIANT, this.deviceVariant.toString());
			macros.put(MACRO__DEVICE_VARIANT__LC, this.deviceVariant.toString().toLowerCase(Locale.ENGLISH));
		}

		if (this.devicePartNumber != null) {

			// $DeviceId$ carries the part number; deviceId itself contributes no macro.
			macros.put(MACRO__DEVICE_ID, this.devicePartNumber);
			macros.put(MACRO__DEVICE_ID__LC, this.devicePartNumber.toLowerCase(Locale.ENGLISH));
		}

		if (this.outputType != null) {

			macros.put(MACRO__OUTPUT_TYPE, this.outputType.toString());
		}

		if (this.endianness != null) {

			macros.put(MACRO__ENDIANNESS, this.endianness.toString());
		}

		// This is the inherited field, set from toolVersion.toolChain by the super call.
		if (toolChain != null) {

			macros.put(MACRO__TOOLCHAIN, toolChain.toString());
		}

		if (this.outputFormat != null) {

			macros.put(MACRO__OUTPUT_FORMAT, this.outputFormat.toString());
		}
	}

	//******** PUBLIC INSTANCE METHODS ********
	/**
	 * Scans a CDT project path specification for <i>macro-like</i> patterns of
	 * the form <code>$<b><i>macro-name</i></b>$</code>, where the whole pattern
	 * is a key whose value has been contributed via a property within this
	 * instance.
	 * <p>
	 * <code>$...$</code> patterns that do not form a recognized macro are left
	 * unchanged.
	 *
	 * @param resourcePathSpec
	 *            the full path of a resource in the workspace
	 *            (<code>null</code> yields <code>null</code>)
	 * @return the project path specification for the specified path with any
	 *         recognized macros replaced by their corresponding values
	 * @see ProjectAttributes#resolveMacros(URI)
	 */
	public IPath resolveMacros(
			final IPath resourcePathSpec) {

		if (macros == null) {

			return resourcePathSpec;
		}
		else if (resourcePathSpec == null) {

			return null;
		}
		else {

			// The path is turned into an OS string and parsed back, so separators follow the
			// running platform.
			return Path.fromOSString(
					resolveMacros(
								   resourcePathSpec.toOSString()));
		}
	}

	/**
	 * Scans a CDT project resource specification for <i>macro-like</i> patterns
	 * of the form <code>$<b><i>macro-name</i></b>$</code>, where the whole
	 * pattern is a key whose value has been contributed via a property within
	 * this instance.
	 * <p>
	 * <code>$...$</code> patterns that do not form a recognized macro are left
	 * unchanged.
	 *
	 * @param resourceSpec
	 *            the full URI of a resource in the workspace
	 *            (<code>null</code> yields <code>null</code>)
	 * @return the project resource specification for the specified resource with
	 *         any recognized macros replaced by their corresponding values
	 * @see ProjectAttributes#resolveMacros(IPath)
	 */
	public URI resolveMacros(
			final URI resourceSpec) {

		if (macros == null) {

			return resourceSpec;
		}
		else if (resourceSpec == null) {

			return null;
		}
		else {

			// Macros are matched on the unencoded string, and the result is turned back into a URI
			// by asURI.
			return CTIProjectCoreUtils.asURI(resolveMacros(URIUtil.toUnencodedString(resourceSpec)));
		}
	}

	/**
	 * Replaces each recognized <code>$<b><i>macro-name</i></b>$</code> pattern
	 * in the specified string by its value; unrecognized patterns are kept.
	 *
	 * @param rawInputString
	 *            the string to scan (<code>null</code> yields <code>null</code>)
	 * @return the string with recognized macros resolved
	 */
	public String resolveMacros(
			final String rawInputString) {

		if (macros == null) {

			return rawInputString;
		}
		else if (rawInputString == null) {

			return null;
		}

		// Each call examines only the first pair of '$' signs, and the rest of the string is
		// handled by recursion, one level per candidate. Stack depth therefore grows with the
		// number of '$' signs in the input.
		final int beginning = rawInputString.indexOf('$');

		if (beginning == -1) {

			return rawInputString;
		}

		final int end = rawInputString.indexOf('$', beginning + 1);

		// A lone '$' with no closing partner is kept as is, together with everything after it.
		if (end == -1) {

			return rawInputString;
		}

		// The candidate includes both '$' delimiters, matching the form of the macro keys.
		final String unmappedMacro = rawInputString.substring(beginning, end + 1);
		final String mappedMacro = macros.get(unmappedMacro);

		if (mappedMacro == null) {

			// An unknown candidate keeps everything before its closing '$' and rescans from that
			// '$', since it may open the next macro. Example: "x$a$DeviceFamily$" keeps "x$a",
			// then resolves "$DeviceFamily$".
			return rawInputString.substring(0, end) + resolveMacros(rawInputString.substring(end));
		}

		final StringBuilder sb = new StringBuilder();

		sb.append(rawInputString.substring(0, beginning));
		sb.append(mappedMacro);
		// Scanning resumes after the closing '$', and the inserted value is not rescanned. A value
		// that itself contains '$' is never expanded a second time.
		sb.append(resolveMacros(rawInputString.substring(end + 1)));

		return sb.toString();
	}

	//******** OVERRIDDEN OBJECT METHODS ********
	@Override
	public boolean equals(Object obj) {

		// super.equals runs before the type check and so receives any object, null included. The
		// macros map is not compared because it is derived from the constructor arguments.
		if (obj == this) {

			return true;
		}
		else if (super.equals(obj) == false) {

			return false;
		}
		else if (obj instanceof ProjectAttributes == false) {

			return false;
		}

		final ProjectAttributes that = (ProjectAttributes) obj;

		// createSlaveProjects is compared with Set.equals, so element order does not count. Two
		// null sets are equal; a null set and an empty set are not.
		return
				areEqual(this.toolVersion, that.toolVersion) &&
				areEqual(this.createSlaveProjects, that.createSlaveProjects) &&
				(this.ignoreDefaultDeviceSettings == that.ignoreDefaultDeviceSettings) &&
				(this.ignoreDefaultCCSSettings == that.ignoreDefaultCCSSettings);
	}

	@Override
	public int hashCode() {

		// Hashes the same fields that equals compares, so equal instances get equal hash codes.
		// Null fields add nothing.
		int hC = super.hashCode();

		if (toolVersion != null) {

			hC ^= toolVersion.hashCode();
		}

		if (this.createSlaveProjects != null) {

			hC ^= this.createSlaveProjects.hashCode();
		}

		// 1231 and 1237 are the values Boolean.hashCode gives for true and false. The second flag
		// uses a different pair so that swapping the two flags changes the hash: 1231^1239 is 24,
		// while 1237^1233 is 4.
		hC ^= this.ignoreDefaultDeviceSettings ? 1231 : 1237;
		hC ^= this.ignoreDefaultCCSSettings ? 1233 : 1239;

		return hC;
	}

	//******** PRIVATE METHODS ********
	private static boolean areEqual(
			final Object lhs,
			final Object rhs) {

		// Null-safe: two nulls are equal, a null and a non-null are not, and otherwise lhs.equals
		// decides.
		return (lhs != null) ? lhs.equals(rhs) : lhs == rhs;
	}
}
