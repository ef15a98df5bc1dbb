package com.raldaro.common.log;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Every message key that a class of the build logs with (<code>log</code>, <code>logOnce</code>,
 * <code>config</code> or <code>getMessage</code> of a {@link LogCategory} field) has a text and a
 * level in the <code>LogResources</code> bundle of its category's package, as
 * {@link LogResourceBundle} looks them up. The calls are read from the sources that
 * <code>nitro/pom.xml</code> compiles (the part folders less its excludes); a category is named
 * after the class that declares the field.
 */
public class LogResourcesTest {

    private static final Pattern CALL = Pattern.compile(
        "\\b(\\w+)\\s*\\.\\s*(?:log|logOnce|config|getMessage)\\s*\\(\\s*\"([^\"]*)\"");

    private static final Pattern FIELD = Pattern.compile("\\bLogCategory\\s+(\\w+)\\s*[=;]");

    private static final Pattern SCOPE = Pattern.compile("\\b(?:class|interface|enum)\\s+(\\w+)|[{}]");

    private static final Pattern PACKAGE = Pattern.compile("\\bpackage\\s+([\\w.]+)\\s*;");

    /** A class body in a source file: its offsets, binary name and LogCategory fields. */
    private static final class Scope {
        int mStart, mEnd;
        String mName;
        final Set<String> mFields = new HashSet<String>();
    }

    @Test
    public void everyLoggedKeyHasTextAndLevel() throws Exception {
        File classes = new File(LogCategory.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File root = classes.getParentFile().getParentFile().getParentFile();
        Set<String> excluded = new HashSet<String>();
        Matcher m = Pattern.compile("<exclude>([^<]+)</exclude>").matcher(read(new File(root, "nitro/pom.xml")));
        while (m.find()) {
            excluded.add(m.group(1).trim());
        }
        List<File> sources = new ArrayList<File>();
        for (File part : root.listFiles()) {
            if (part.getName().matches("0\\d\\d_.*")) {
                collect(new File(part, "src/main/java"), sources);
            }
        }
        Set<String> missing = new TreeSet<String>();
        int calls = 0;
        for (File source : sources) {
            String path = root.toPath().relativize(source.toPath()).toString().replace(File.separatorChar, '/');
            String text = read(source);
            if (excluded.contains(path) || !CALL.matcher(text).find()) {
                continue;
            }
            String code = blankCommentsAndStrings(text);
            Matcher pkg = PACKAGE.matcher(code);
            String prefix = pkg.find() ? pkg.group(1) + "." : "";
            List<Scope> scopes = scopes(code);
            for (Matcher call = CALL.matcher(text); call.find();) {
                Scope scope = declaringScope(scopes, call.group(1), call.start());
                if (code.charAt(call.start()) == ' ' || scope == null) {
                    continue;
                }
                calls++;
                String problem = check(prefix + scope.mName, call.group(2));
                if (problem != null) {
                    missing.add(problem + " (" + path + ")");
                }
            }
        }
        assertTrue("no log calls with a key found under " + root, calls > 0);
        StringBuilder sb = new StringBuilder();
        for (String s : missing) {
            sb.append("\n  ").append(s);
        }
        assertTrue(missing.size() + " keys of " + calls + " log calls lack a text or level:" + sb, missing.isEmpty());
    }

    /** @return null if the key has a text that is a valid MessageFormat and a LogLevel. */
    private static String check(String category, String token) {
        LogResourceBundle bundle = LogResourceBundle.getInstance(category);
        ResourceBundle resources = bundle.getResourceBundle();
        String shortName = category.substring(category.lastIndexOf('.') + 1);
        String text = bundle.getMessageToken(shortName, token);
        String level = bundle.getLevelToken(shortName, token);
        String where = bundle.getBundleName() + ": ";
        if (resources == null || !resources.containsKey(text) || !resources.containsKey(level)) {
            return where + (resources != null && resources.containsKey(text) ? level : text);
        }
        if (LogLevel.valueOf(resources.getString(level)) == null) {
            return where + level + ": no such level";
        }
        try {
            new MessageFormat(resources.getString(text));
        } catch (RuntimeException e) {
            return where + text + ": " + e;
        }
        return null;
    }

    /** The innermost class body around the offset that declares the field (any, if null). */
    private static Scope declaringScope(List<Scope> scopes, String field, int offset) {
        Scope found = null;
        for (Scope s : scopes) {
            if (s.mStart < offset && offset < s.mEnd && (field == null || s.mFields.contains(field))
                && (found == null || s.mStart > found.mStart)) {
                found = s;
            }
        }
        return found;
    }

    private static List<Scope> scopes(String code) {
        List<Scope> scopes = new ArrayList<Scope>();
        List<Scope> open = new ArrayList<Scope>();
        List<Integer> depths = new ArrayList<Integer>();
        String pending = null;
        int depth = 0;
        for (Matcher m = SCOPE.matcher(code); m.find();) {
            if (m.group(1) != null) {
                pending = m.group(1);
            } else if (m.group().equals("{")) {
                depth++;
                if (pending != null) {
                    Scope s = new Scope();
                    s.mStart = m.start();
                    s.mName = open.isEmpty() ? pending : open.get(open.size() - 1).mName + "$" + pending;
                    open.add(s);
                    depths.add(depth);
                    pending = null;
                }
            } else {
                if (!open.isEmpty() && depths.get(depths.size() - 1) == depth) {
                    Scope s = open.remove(open.size() - 1);
                    depths.remove(depths.size() - 1);
                    s.mEnd = m.start();
                    scopes.add(s);
                }
                depth--;
            }
        }
        for (Matcher m = FIELD.matcher(code); m.find();) {
            Scope s = declaringScope(scopes, null, m.start());
            if (s != null) {
                s.mFields.add(m.group(1));
            }
        }
        return scopes;
    }

    /** The source with comments and the contents of string and char literals as blanks. */
    private static String blankCommentsAndStrings(String text) {
        char[] c = text.toCharArray();
        for (int i = 0; i < c.length; i++) {
            int end = i;
            if (text.startsWith("//", i)) {
                end = text.indexOf('\n', i);
            } else if (text.startsWith("/*", i)) {
                end = text.indexOf("*/", i + 2) + 2;
            } else if (c[i] == '"' || c[i] == '\'') {
                for (end = i + 1; end < c.length && c[end] != c[i]; end++) {
                    if (c[end] == '\\') {
                        end++;
                    }
                }
                i++;
            }
            end = end < i ? c.length : Math.min(end, c.length);
            for (; i < end; i++) {
                if (c[i] != '\n') {
                    c[i] = ' ';
                }
            }
        }
        return new String(c);
    }

    private static void collect(File dir, List<File> sources) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                collect(files[i], sources);
            } else if (files[i].getName().endsWith(".java")) {
                sources.add(files[i]);
            }
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
