package com.raldaro.common.util.regexp;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A regular expression in the classic (egrep / Tcl) syntax: <code>. * + ? | ( ) ^ $</code> and
 * bracket expressions, in which a leading <code>]</code> and any backslash stand for
 * themselves. {@link #match} searches anywhere in a string. Substitutions take <code>&amp;</code>
 * for the whole match and <code>\1</code>..<code>\9</code> for groups; <code>\&amp;</code> and
 * <code>\\</code> give a literal &amp; and backslash.
 */
public class Regexp implements Serializable {

    private static final long serialVersionUID = -4312683011920497215L;

    private final String mPattern;

    private transient Pattern mCompiled;

    /**
     * @throws IllegalArgumentException if the expression is malformed.
     */
    public Regexp(String pattern) {
        if (pattern == null) {
            throw new IllegalArgumentException("pattern is null");
        }
        mPattern = pattern;
        mCompiled = compile(pattern);
    }

    private Pattern compiled() {
        if (mCompiled == null) {
            mCompiled = compile(mPattern);
        }
        return mCompiled;
    }

    private static Pattern compile(String pattern) {
        try {
            return Pattern.compile(translate(pattern));
        } catch (PatternSyntaxException e) {
            throw new IllegalArgumentException("Invalid regular expression '" + pattern + "': "
                                               + e.getDescription());
        }
    }

    /**
     * Rewrites bracket expressions into the java.util.regex form; outside brackets the syntax
     * is shared.
     */
    static String translate(String p) {
        StringBuffer out = new StringBuffer(p.length() + 8);
        int i = 0;
        int n = p.length();
        while (i < n) {
            char c = p.charAt(i);
            if (c == '\\' && i + 1 < n) {
                out.append(c).append(p.charAt(i + 1));
                i += 2;
            } else if (c == '[') {
                int j = i + 1;
                out.append('[');
                if (j < n && p.charAt(j) == '^') {
                    out.append('^');
                    j++;
                }
                boolean first = true;
                while (j < n && (first || p.charAt(j) != ']')) {
                    char d = p.charAt(j);
                    if (d == '[' && j + 1 < n && p.charAt(j + 1) == ':') {
                        int end = p.indexOf(":]", j + 2);
                        if (end > 0) {
                            out.append("\\p{").append(posixClass(p.substring(j + 2, end)))
                               .append('}');
                            j = end + 2;
                            first = false;
                            continue;
                        }
                    }
                    if (d == '\\' || d == '[' || d == ']' || d == '&' || d == '^') {
                        out.append('\\');
                    }
                    out.append(d);
                    first = false;
                    j++;
                }
                if (j >= n) {
                    throw new IllegalArgumentException("Unmatched [ in regular expression '" + p
                                                       + "'");
                }
                out.append(']');
                i = j + 1;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    private static String posixClass(String name) {
        if ("alpha".equals(name)) {
            return "Alpha";
        } else if ("digit".equals(name)) {
            return "Digit";
        } else if ("alnum".equals(name)) {
            return "Alnum";
        } else if ("space".equals(name)) {
            return "Space";
        } else if ("upper".equals(name)) {
            return "Upper";
        } else if ("lower".equals(name)) {
            return "Lower";
        } else if ("punct".equals(name)) {
            return "Punct";
        } else if ("xdigit".equals(name)) {
            return "XDigit";
        }
        throw new IllegalArgumentException("Unknown character class [:" + name + ":]");
    }

    /**
     * @return the expression as written.
     */
    public String getPattern() {
        return mPattern;
    }

    /**
     * Searches the string for the first match.
     * 
     * @return null if there is none, else the whole match at index 0 and the groups after it
     *         (null for a group that took no part).
     */
    public String[] match(String s) {
        Matcher m = compiled().matcher(s);
        if (!m.find()) {
            return null;
        }
        String[] result = new String[m.groupCount() + 1];
        for (int i = 0; i < result.length; i++) {
            result[i] = m.group(i);
        }
        return result;
    }

    /**
     * Replaces the first match in the string.
     * 
     * @return the new string, or null if nothing matched.
     */
    public String sub(String s, String substitution) {
        Matcher m = compiled().matcher(s);
        if (!m.find()) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(s, 0, m.start());
        appendSubstitution(sb, m, substitution);
        sb.append(s, m.end(), s.length());
        return sb.toString();
    }

    /**
     * Replaces every match in the string.
     * 
     * @return the new string (the string itself if nothing matched).
     */
    public String subAll(String s, String substitution) {
        Matcher m = compiled().matcher(s);
        StringBuffer sb = new StringBuffer(s.length());
        int last = 0;
        while (m.find()) {
            sb.append(s, last, m.start());
            appendSubstitution(sb, m, substitution);
            last = m.end();
        }
        if (last < s.length()) {
            sb.append(s, last, s.length());
        }
        return sb.toString();
    }

    private static void appendSubstitution(StringBuffer sb, Matcher m, String substitution) {
        int n = substitution.length();
        for (int i = 0; i < n; i++) {
            char c = substitution.charAt(i);
            if (c == '&') {
                sb.append(m.group());
            } else if (c == '\\' && i + 1 < n) {
                char d = substitution.charAt(++i);
                if (d >= '0' && d <= '9') {
                    int g = d - '0';
                    if (g <= m.groupCount() && m.group(g) != null) {
                        sb.append(m.group(g));
                    }
                } else {
                    sb.append(d);
                }
            } else {
                sb.append(c);
            }
        }
    }

    public boolean equals(Object o) {
        return (o instanceof Regexp) && mPattern.equals(((Regexp)o).mPattern);
    }

    public int hashCode() {
        return mPattern.hashCode();
    }

    public String toString() {
        return mPattern;
    }
}
