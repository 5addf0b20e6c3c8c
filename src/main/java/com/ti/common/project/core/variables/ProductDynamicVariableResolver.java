package com.ti.common.project.core.variables;

import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.build.BuildPreferences;
import com.ti.common.project.core.internal.settings.AConfigurationSettings;
import com.ti.common.project.core.products.IProduct;
import com.ti.common.project.core.products.IProductType;
import com.ti.common.project.core.products.ProductDiscoveryManager;
import com.ti.common.project.core.products.ProductReference;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ListIterator;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IDynamicVariableResolver;

/**
 * Resolves product dynamic variables
 */

public class ProductDynamicVariableResolver implements IDynamicVariableResolver {

    /**
     * Variable names are matched exactly and case-sensitively.
     */
    private static final String VAR__PRODUCT_ROOT = "ccs_product_root"; //$NON-NLS-1$
    private static final String VAR__FIND_FILE = "ccs_find_file"; //$NON-NLS-1$

    private static final String STR__EMPTY = "";

    @Override
    public String resolveValue(IDynamicVariable var, String arg) throws CoreException {
        String varName = var.getName();

        // Any exception from either lookup is logged and swallowed. The caller then gets null,
        // just as for a variable name this resolver does not handle.
        try {
            if (VAR__PRODUCT_ROOT.equals(varName)) {
                return (getProductRoot(arg));
            } else if (VAR__FIND_FILE.equals(varName)) {
                return (findFile(arg));
            }
        } catch (Exception exc) {
            CommonProjectCorePlugin.log(exc);
        }

        // Anything else we don't resolve no error
        return null;
    }

    /**
     * Resolves the absolute path of a file name relative to product directories
     *
     * @param fileName the file name
     * @return absolute path or empty (i.e. "") if the file name cannot be resolved
     */
    private String findFile(String fileName) throws IOException {

        // A missing argument resolves to "" rather than null.
        if (fileName == null) {
            return (STR__EMPTY);
        }

        // Tested on the whole argument, so a wildcard character inside a trailing project name
        // also selects wildcard expansion.
        boolean wild = isWild(fileName);

        // first check to see if the file is already absolute
        if (new File(fileName).isAbsolute()) {
            // Tries wildcard expansion first. When it matches nothing, the result is "" and the
            // name is then tried literally.
            String path = STR__EMPTY;
            if (wild) {
                // With an empty root, a pattern that starts with a separator is expanded from the
                // file system root.
                path = wildcard(STR__EMPTY, fileName);
            }
            if (path.isEmpty()) {
                path = fileName;
            }
            File file = new File(path);
            if (file.exists()) {
                // Separators are normalized to '/' in the returned path, e.g. C:\ti\x.h becomes
                // C:/ti/x.h.
                return (file.getCanonicalPath().replace('\\', '/'));
            }

            return (STR__EMPTY);
        }

        // If the file is not absolute see if it is in the source lookup
        // path
        // set starting variable declarations
        Set<IPath> sourceLookupPath = null;
        String projectName = null;

        // Parse out the project name if we are using it.
        int colonIndex = fileName.lastIndexOf(":");
        // The project name follows the last colon: "inc/foo.h:myproj" looks up "inc/foo.h" in
        // project myproj. With "foo.h:" the project name is empty, so the preference lookup path
        // is used.
        if (colonIndex >= 0) {
            projectName = fileName.substring(colonIndex + 1);
            fileName = fileName.substring(0, colonIndex);
        }
        if (projectName != null && projectName.length() > 0) {
            // This is a project specific lookup.
            // Get the project and its build configuration
            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
            if (project != null) {
                IConfiguration configuration = CTIProjectCoreUtils.getActiveBuildConfiguration(project);
                if (configuration != null) {
                    // Get the source lookup path if the configuration
                    // settings provide it
                    AConfigurationSettings settings = CTIProjectCoreUtils.getConfigurationSettings(configuration);
                    if (settings != null) {
                        sourceLookupPath = settings.getProductSourceLookupPath();
                    }
                }
            }
        } else {
            // Use the preference store version of the source lookup
            // path.
            sourceLookupPath = BuildPreferences.INSTANCE.getProductSourceLookupPath();
        }

        // The return will come here if a source lookup path is found.
        String sep = System.getProperty("file.separator", "/");

        // With no lookup path the result is "". Roots are tried in the set's iteration order, and
        // the first existing file wins.
        if (sourceLookupPath != null) {
            for (IPath p : sourceLookupPath) {
                String path = STR__EMPTY;
                if (wild) {
                    // The wildcard is expanded relative to each lookup root in turn.
                    path = wildcard(p.toOSString(), fileName);
                }
                if (path.isEmpty()) {
                    // this should be a regular file name
                    path = p.toOSString() + sep + fileName;
                }
                File file = new File(path);
                if (file.exists()) {
                    return (file.getCanonicalPath().replace('\\', '/'));
                }
            }
        }
        return (STR__EMPTY);
    }

    /**
     * Gets the absolute path of root of the product named or typed by arg
     *
     * @param arg either the name of the product or type
     * @return absolute path or empty (i.e. "") if the product cannot be resolved
     */
    private String getProductRoot(String arg) throws IOException {

        // A missing argument resolves to "".
        if (arg == null) {
            return (STR__EMPTY);
        }

        // determine the product type

        IProductType productType = ProductDiscoveryManager.INSTANCE.getProductType(arg);
        // The argument is tried first as a product type id, then as an exact, case-sensitive root
        // macro name. The first type whose root macro name matches is used.
        if (productType == null) {
            // Not the product id, lets see if this is root
            // macro
            //

            // Search by linear search. Currently we do not track a
            // root macro to product
            // type map.
            for (IProductType type : ProductDiscoveryManager.INSTANCE.getProductTypes()) {
                if (type.getRootMacroName().equals(arg)) {
                    productType = type;
                    break;
                }
            }

            if (productType == null) {
                return (STR__EMPTY);
            }
        }

        // First see if there is a product in the workspace
        for (ProductReference productRef : BuildPreferences.INSTANCE.getProducts()) {
            // Products referenced in the build preferences take priority. References whose product
            // is unavailable are skipped.
            IProduct product = productRef.getProduct();
            if (product != null) {
                if (productType.equals(product.getType())) {
                    // Unlike findFile, the separators are left in OS form here.
                    return (product.getLocation().toFile().getCanonicalPath());
                }
            }
        }

        // Didn't find one to return, lets get the newest found in the
        // ccs products. This could be smarter
        IProduct product = ProductDiscoveryManager.INSTANCE.getProduct(productType, ProductDiscoveryManager.INSTANCE.getHighestAvailableVersion(productType));
        // Falls back to the discovered product with the highest available version of the type.
        if (product != null) {
            return (product.getLocation().toFile().getCanonicalPath());
        }

        return (STR__EMPTY);
    }

    /**
     * Checks to see if the string contains characters used for wild card pattern expression
     */
    private boolean isWild(String fileName) {
        if (fileName.matches(".*[\\*\\[\\]<>\\?].*")) { //$NON-NLS-1$
            return (true);
        }
        return (false);
    }

    /**
     * Expands a wild card string.
     *
     * @param roots a list of root elements for expansion. For the first iteration this is generally [""].
     * @param start index into patterns to start from. For the first iteration this is 0.
     * @param patterns an array of path element entries in the wild card string. This is the wild card string split on path separators.
     * @return a list of strings matching the wild card pattern
     */
    private ArrayList<String> wfind(ArrayList<String> roots, int start, String[] patterns) {
        // Stops when all elements are consumed or nothing is left to extend. An empty list then
        // propagates as no match.
        if ((start >= patterns.length) || (roots.size() == 0)) {
            return (roots);
        }
        String pattern = patterns[start];

        if (isWild(pattern)) {
            ArrayList<String> newRoots = new ArrayList<String>();

            for (ListIterator<String> e = roots.listIterator(); e.hasNext();) {
                // Wildcard elements before the last must match directories. The last one may match
                // files or directories.
                boolean isDir = start < patterns.length - 1;
                newRoots.addAll(wls(e.next(), pattern, isDir));
            }
            roots = newRoots;
        } else {
            for (ListIterator<String> e = roots.listIterator(); e.hasNext();) {
                // Literal elements are appended without checking existence. The caller filters out
                // non-existing results.
                String elem = e.next();
                // Append the literal path element to each root
                e.set((elem.isEmpty() ? pattern : elem + File.separator + pattern));
            }
        }

        return (wfind(roots, start + 1, patterns));
    }

    /**
     * Expands a wild card pattern to one specific file name that matches. Only the first file found by alphabetical ordering is the one returned.
     *
     * @param root The root directory to match off of. This should be in OS canonical form without any file system specific path separator characters. For the Window's case "C:" will match off the
     *            current drive.
     * @param patternString a string that is a wild card pattern.
     * @return The absolute path if the pattern matches a file, otherwise ""
     */
    private String wildcard(String root, String patternString) {
        String[] elems = patternString.split("[/\\\\]");
        ArrayList<String> start = new ArrayList<String>();
        // A pattern with an empty first element (i.e. "/abs/...") starts at the file system root
        boolean fromFileSystemRoot = root.isEmpty() && elems.length > 0 && elems[0].isEmpty();
        // Starts at the separator and skips the empty first element, so an absolute pattern is not
        // joined as "" + separator + "opt".
        start.add(fromFileSystemRoot ? File.separator : root);
        start = wfind(start, fromFileSystemRoot ? 1 : 0, elems);

        String[] result = start.toArray(new String[0]);
        // The catch is outside the loop. One IOException stops canonicalization, and the remaining
        // entries keep their raw form.
        try {
            for (int i = 0; i < result.length; i++) {
                result[i] = new File(result[i]).getCanonicalPath();
            }
        } catch (IOException e) {
            // we can ignore errors, if we couldn't
            // canonicalize the elements, they didn't exist
            // so we should ignore them
        }

        // Sorting makes the choice deterministic, but the order is lexical, not by version:
        // "tools_1.10" sorts before "tools_1.2".
        Arrays.sort(result);
        for (String candidate : result) {
            // Needed because literal path elements were appended without checking that they exist.
            if (new File(candidate).exists()) {
                return candidate;
            }
        }
        return STR__EMPTY;
    }

    /**
     * This converts a wild card pattern to a regular expression for purposes of pattern matching using Java regular expression dialect.
     */
    private String wild2regex(String wild) {
        StringBuilder regex = new StringBuilder();
        // setCount is non-zero inside a [...] character class. altCount is the depth of open <...>
        // groups.
        int setCount = 0;
        int altCount = 0;
        final int len = wild.length();

        for (int i = 0; i < len; i++) {
            final char c = wild.charAt(i);
            switch (c) {
                // Patterns are matched against single file names, so .* never spans a separator.
                case '*':
                    // * means .*
                    regex.append('.');
                    regex.append(c);
                    break;

                case '?':
                    // ? means .
                    // NOTE - this may not be completely compatible with other
                    // implementations of regular expressions in other languages
                    regex.append('.');
                    break;

                // Outside <...> the comma stays literal. "<a,b>.c" becomes "(?:a|b)\.c".
                case ',':
                    // , is an alternation operator very similar to | in regexp when inside < >
                    regex.append(altCount > 0 ? '|' : c);
                    break;

                case '<':
                    // < starts an open parenthesis (the purpose of "(?:" is to prevent back references)
                    regex.append("(?:");
                    ++altCount;
                    break;

                // A '>' with no open group is kept as a literal character.
                case '>':
                    // > closes a parenthesis
                    if (altCount > 0) {
                        --altCount;
                        regex.append(")");
                        break;
                    }
                    regex.append(c);
                    break;

                // These regex operators have no wildcard meaning and are escaped so they match
                // literally.
                case '$':
                case '|':
                case '(':
                case ')':
                case '+':
                case '.':
                    // need to escape any of the regex operators that don't match wild operators that we care about
                    regex.append('\\');
                    regex.append(c);
                    break;

                case '^':
                    // An unescaped ^ can only appear at the start of a character class [...] indicating "not". An
                    // unescaped ^ may cause the regex compiler to fail if it detects that the result of compilation
                    // cannot possibly match something. So the prescription is "If character class, output the ^
                    // else escape".
                    if (setCount == 0) {
                        regex.append('\\');
                    }
                    regex.append(c);
                    break;

                // "[!abc]" becomes "[^abc]", matching any character except a, b or c.
                case '!':
                    // A "!" directly following the "[" of a character class is turned into a "^" (i.e. "anti-match").
                    // Otherwise it is kept as is.
                    regex.append((setCount == 1 && '[' == wild.charAt(i - 1)) ? '^' : '!');
                    break;

                // Handling of open and close sets, using an open set level counter
                // to follow the state of the character class.

                case '[':
                    if (setCount > 0) {
                        regex.append('\\'); // escape a nested open range correctly
                    }
                    ++setCount;
                    regex.append(c);
                    break;

                case ']':
                    if (setCount > 0) {
                        // A ']' followed by another ']' is escaped and the class stays open:
                        // "[a]]" becomes "[a\]]", matching 'a' or ']'.
                        if (len > i + 1 && wild.charAt(i + 1) == ']') { // don't
                                                                        // escape
                                                                        // double
                                                                        // range
                            regex.append('\\'); // escape a nested close range
                                                // correctly
                            regex.append(c);
                        } else {
                            // Closing resets all nesting levels at once, not just one.
                            setCount = 0;
                            regex.append(c);
                        }
                    } else {
                        regex.append(c);
                    }
                    break;

                case '\\':
                    // This code enforces '\' => the next character is being escaped
                    regex.append(c);
                    // The escaped character is copied unchanged. A trailing lone backslash is
                    // doubled, so the regex ends with an escaped backslash.
                    if (++i < len) {
                        // escape a regexp operator like \(
                        regex.append(wild.charAt(i));
                    } else {
                        // this is an unescaped trailing \ in the regexp, let the java
                        // regexp compiler signal it if its invalid
                        regex.append(c);
                    }
                    break;

                default:
                    regex.append(c);
                    break;

            }
        }
        return regex.toString();
    }

    /**
     * Expands a wild card string a single level.
     *
     * @param root the root directory to match off of. This should be in OS canonical form without any file system specific path separator characters. For the Window's case "C:" will match off the
     *            current drive.
     * @param wildString a string that is a wild card pattern.
     * @param isDir determines if the wildcard matches directories or contained files
     * @return one level of wildcard matches in root
     */
    private ArrayList<String> wls(String root, String wildString, final boolean isDir) {
        // The regex is built once per call and not per file name.
        final String regexString = wild2regex(wildString);
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String file) {
                try {
                    // String.matches requires the whole file name to match the pattern.
                    if (!file.matches(regexString)) {
                        return false;
                    }
                    if (!isDir || new File(dir + File.separator + file).isDirectory()) {
                        return true;
                    }
                    return false;
                } catch (Exception e) {
                    // An invalid pattern throws on each file checked, so this warning is printed
                    // once per file name in the directory.
                    System.out.println("MacroResolver: warning: file pattern '" + wildString + "' is an invalid wildcard expression.  " + "No file name will be matched.");

                    // No matches on invalid patterns
                    return false;
                }
            }
        };

        File file = new File(root);

        ArrayList<String> matches = new ArrayList<String>();

        // File.list returns null when root is not a readable directory, which gives an empty match
        // list.
        String[] matchingNames = file.list(filter);
        if (matchingNames != null) {
            for (int i = 0; i < matchingNames.length; i++) {
                // File.list order is unspecified. wildcard sorts the results afterwards.
                matches.add(root + File.separator + matchingNames[i]);
            }
            return matches;
        }
        return matches;
    }

}
