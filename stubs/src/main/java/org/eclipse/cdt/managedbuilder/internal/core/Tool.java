// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.internal.core.Tool (CDT managed build is not available
// here): a tool with its own options and attributes, inheriting the rest from its super-class tool.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import org.eclipse.cdt.managedbuilder.core.IAdditionalInput;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IInputType;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOutputType;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * A tool. A tool created with a null parent is an extension tool (a definition that project tools derive from); a
 * tool created with a ToolChain or a file info as parent is added to it. Unset attributes come from the super-class.
 */
public class Tool implements ITool
{
    private static final String DEFAULT_PATTERN = "${COMMAND} ${FLAGS} ${OUTPUT_FLAG}${OUTPUT_PREFIX}${OUTPUT} ${INPUTS}"; //$NON-NLS-1$
    private static final Pattern VALUE_REFERENCE = Pattern.compile("\\$\\{value\\}", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$

    private final IBuildObject parent;
    private final ITool superClass;
    private final String id;
    private final String name;
    final List<IOption> options = new CopyOnWriteArrayList<>();
    private final List<IInputType> inputTypes = new CopyOnWriteArrayList<>();
    private final List<IOutputType> outputTypes = new CopyOnWriteArrayList<>();
    private String toolCommand;
    private String commandLinePattern;
    private String[] inputExtensions;
    private boolean customBuildStep;

    /**
     * @param parent a ToolChain or file info to add the tool to, or null for an extension tool
     * @param superClass the tool this one derives from, or null
     * @param name the name, or null to take the super-class's
     */
    public Tool(IBuildObject parent, ITool superClass, String id, String name)
    {
        this.parent = parent;
        this.superClass = superClass;
        this.id = id;
        this.name = name;
        if (parent instanceof ToolChain)
        {
            ((ToolChain) parent).tools.add(this);
        }
        else if (parent instanceof FileInfo)
        {
            ((FileInfo) parent).tools.add(this);
        }
    }

    /**
     * Replaces ${value} in the command with the value, or appends the value to the command (the value alone for a null
     * command).
     */
    public String evaluateCommand(String command, String value)
    {
        if (command == null)
        {
            return value;
        }
        Matcher m = VALUE_REFERENCE.matcher(command);
        return m.find() ? m.replaceAll(Matcher.quoteReplacement(value)) : command + value;
    }

    /**
     * Stores the value in this tool's own option for the given option (an option of this tool, or one it inherits, in
     * which case a child option is created here). Returns that option, or null if the value does not fit the type:
     * Boolean for BOOLEAN, String for STRING and ENUMERATED (the id), List of String for list types.
     */
    public IOption setOptionValue(IOption option, Object value)
    {
        if (!((Option) option).accepts(value))
        {
            return null;
        }
        Option own = null;
        for (IOption o : options)
        {
            for (IOption s = o; s != null && own == null; s = s.getSuperClass())
            {
                if (s == option)
                {
                    own = (Option) o;
                }
            }
        }
        if (own == null)
        {
            own = new Option(this, (Option) option);
        }
        own.setValue(value);
        return own;
    }

    /**
     * Sets the extensions of the files the tool takes.
     */
    public void setInputExtensions(String... extensions)
    {
        inputExtensions = extensions;
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public String getName()
    {
        return name != null || superClass == null ? name : superClass.getName();
    }

    @Override
    public IBuildObject getParent()
    {
        return parent;
    }

    @Override
    public IResourceInfo getParentResourceInfo()
    {
        if (parent instanceof ToolChain)
        {
            return ((ToolChain) parent).getParentFolderInfo();
        }
        return parent instanceof IResourceInfo ? (IResourceInfo) parent : null;
    }

    @Override
    public ITool getSuperClass()
    {
        return superClass;
    }

    @Override
    public boolean isExtensionElement()
    {
        IResourceInfo info = getParentResourceInfo();
        return info == null || info.getParent().getOwner() == null;
    }

    @Override
    public IOption[] getOptions()
    {
        List<IOption> result = new ArrayList<>(superClass == null ? List.of() : Arrays.asList(superClass.getOptions()));
        for (IOption option : options)
        {
            int i = IntStream.range(0, result.size()).filter(j -> root(result.get(j)) == root(option)).findFirst()
                    .orElse(-1);
            if (i >= 0)
            {
                result.set(i, option);
            }
            else
            {
                result.add(option);
            }
        }
        return result.toArray(new IOption[result.size()]);
    }

    private static IOption root(IOption option)
    {
        return option.getSuperClass() == null ? option : root(option.getSuperClass());
    }

    @Override
    public IOption getOptionBySuperClassId(String optionId)
    {
        for (IOption option : getOptions())
        {
            for (IOption o = option; o != null; o = o.getSuperClass())
            {
                if (o.getId().equals(optionId))
                {
                    return option;
                }
            }
        }
        return null;
    }

    @Override
    public String getToolCommand()
    {
        return toolCommand != null || superClass == null ? toolCommand : superClass.getToolCommand();
    }

    @Override
    public void setToolCommand(String command)
    {
        toolCommand = command;
    }

    @Override
    public String getOutputPrefix()
    {
        return ""; //$NON-NLS-1$ no tool definition here has an output prefix
    }

    @Override
    public String getCommandLinePattern()
    {
        if (commandLinePattern != null || superClass == null)
        {
            return commandLinePattern != null ? commandLinePattern : DEFAULT_PATTERN;
        }
        return superClass.getCommandLinePattern();
    }

    @Override
    public void setCommandLinePattern(String pattern)
    {
        commandLinePattern = pattern;
    }

    @Override
    public boolean getCustomBuildStep()
    {
        return customBuildStep;
    }

    @Override
    public void setCustomBuildStep(boolean customBuildStep)
    {
        this.customBuildStep = customBuildStep;
    }

    @Override
    public boolean buildsFileType(String extension)
    {
        for (ITool t = this; t != null; t = t.getSuperClass())
        {
            String[] extensions = t instanceof Tool ? ((Tool) t).inputExtensions : null;
            if (extensions != null)
            {
                return Arrays.asList(extensions).contains(extension);
            }
        }
        return false;
    }

    @Override
    public IInputType[] getInputTypes()
    {
        return inputTypes.isEmpty() && superClass != null ? superClass.getInputTypes()
                : inputTypes.toArray(new IInputType[0]);
    }

    @Override
    public IInputType createInputType(IInputType superType, String typeId, String typeName, boolean isExtensionElement)
    {
        InputType type = new InputType(typeId, typeName);
        inputTypes.add(type);
        return type;
    }

    @Override
    public IOutputType[] getOutputTypes()
    {
        return outputTypes.isEmpty() && superClass != null ? superClass.getOutputTypes()
                : outputTypes.toArray(new IOutputType[0]);
    }

    @Override
    public IOutputType createOutputType(IOutputType superType, String typeId, String typeName,
            boolean isExtensionElement)
    {
        OutputType type = new OutputType(typeId, typeName);
        outputTypes.add(type);
        return type;
    }

    /** An input type with its additional inputs. */
    private static final class InputType implements IInputType
    {
        private final String id;
        private final String name;
        private final List<IAdditionalInput> additionalInputs = new CopyOnWriteArrayList<>();

        InputType(String id, String name)
        {
            this.id = id;
            this.name = name;
        }

        @Override
        public String getId()
        {
            return id;
        }

        @Override
        public String getName()
        {
            return name;
        }

        @Override
        public IAdditionalInput[] getAdditionalInputs()
        {
            return additionalInputs.toArray(new IAdditionalInput[0]);
        }

        @Override
        public IAdditionalInput createAdditionalInput(String paths)
        {
            AdditionalInput input = new AdditionalInput(paths.split(";")); //$NON-NLS-1$
            additionalInputs.add(input);
            return input;
        }
    }

    /** Additional inputs; the kind starts as CDT's default, 3 (inputs that are also dependencies). */
    private static final class AdditionalInput implements IAdditionalInput
    {
        private final String[] paths;
        private int kind = 3;

        AdditionalInput(String[] paths)
        {
            this.paths = paths;
        }

        @Override
        public String[] getPaths()
        {
            return paths.clone();
        }

        @Override
        public int getKind()
        {
            return kind;
        }

        @Override
        public void setKind(int kind)
        {
            this.kind = kind;
        }
    }

    /** An output type with its output names. */
    private static final class OutputType implements IOutputType
    {
        private final String id;
        private final String name;
        private String[] names = new String[0];

        OutputType(String id, String name)
        {
            this.id = id;
            this.name = name;
        }

        @Override
        public String getId()
        {
            return id;
        }

        @Override
        public String getName()
        {
            return name;
        }

        @Override
        public String[] getOutputNames()
        {
            return names.clone();
        }

        @Override
        public void setOutputNames(String outputNames)
        {
            names = outputNames.isEmpty() ? new String[0] : outputNames.split(";"); //$NON-NLS-1$
        }
    }
}
