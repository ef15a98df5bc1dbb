/*
 * Validates installer platform declarations against the canonical OS and architecture names, and
 * filters installers by a detected OS name, version and architecture. OS name and architecture are
 * comma lists checked by membership, while the OS version is a literal prefix or a /regex/; in
 * matching, a null or blank value on either side matches anything. A JVM system property turns
 * matching off, so that every installer matches. Space-separated agent-type specs from component
 * attributes are also parsed here.
 */
package com.raldaro.nitro.service.cartridge.api.installer;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.PlatformName;
import com.raldaro.nitro.service.agent.spi.Installer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Aimed to compare installer's platform attributes with provided real platform word
 */
public final class InstallerUtil {

    private static final LogCategory CAT = LogCategory.getInstance(InstallerUtil.class);
    
    private static final String REGEXP_PREFIX   = "/";
    private static final String REGEXP_POSTFIX   = "/";
    private static final String LIST_SEPARATOR  = ",";
    
    /** When this is true, platform matching accepts every {@link Installer}. */
    private static final boolean sFilteringDisabled = Boolean.getBoolean("foglight.cartridge.installer.filtering.disabled");

    private static boolean matchInfoString(String detected, String declared, boolean regex) {

        // The switch is read once when the class loads, so setting the property afterwards has no
        // effect.
        if (sFilteringDisabled) {
            return true;
        }
        
        if (detected == null || declared == null)
            return true;
        
        // Both sides are trimmed and lower-cased with the English locale, so a declared "Linux "
        // matches a detected "linux"; regex text is lower-cased too.
        detected = detected.trim().toLowerCase(Locale.ENGLISH);
        declared = declared.trim().toLowerCase(Locale.ENGLISH);

        if (detected.length() == 0 || declared.length() == 0)
            return true;
        
        if (regex) {
            // A declared pattern that fails to compile does not fail the match: buildRE logs it
            // and falls back to matching the declared text literally.
            Pattern re = buildRE(declared);
            return re.matcher(detected).matches();
        } else {
            // A declared "linux, solaris" matches a detected "solaris" because each item is
            // trimmed; the detected value must equal one whole item.
            String[] declaredList = declared.split(LIST_SEPARATOR);
            
            for( String str: declaredList )
                if (str.trim().equals(detected))
                    return true;
        
            return false;        
        }
    }

    private static boolean isMatchAll(String declared) {
        return declared == null || declared.trim().length() == 0;
    }

    public static List<String> validateOSName(String declared) {
        List<String> names = PlatformName.getCanonicalOSNames();
        return checkList(declared, names);
    }
    
    public static List<String> validateArch(String declared) {
        List<String> names = PlatformName.getCanonicalArchNames();
        return checkList(declared, names);
    }

    /**
     * Returns an empty list when the declaration is acceptable and the full list of valid names
     * when it is not, so callers test isEmpty. Unlike matching, items are compared
     * case-sensitively, so "linux,foo" fails when "foo" is not a canonical name.
     */
    private static List<String> checkList(String declared, List<String> names) {
        if (isMatchAll(declared))
            return Collections.emptyList();
        String[] declaredList = declared.split(LIST_SEPARATOR);

        // A non-blank value made only of separators, such as ",,", splits into no items and is
        // rejected.
        if (declaredList.length == 0)
            return names;
        
        for (String str: declaredList)
            if (!names.contains(str.trim()))
                return names;
        
        return Collections.emptyList();
    }
    
    /**
     * A null or blank value is valid; the literal-prefix form always compiles because it is
     * quoted, so only a /regex/ with a syntax error returns false.
     */
    public static boolean validateDeclaredRE(String declared) {
        if (declared != null && declared.trim().length() != 0) {
            try {
                buildREInternal(declared);
            } catch (IllegalArgumentException ex) {
                CAT.logOnce("badRE", declared, ex);
                return false;
            }
        }
        return true;
    }

    private static Pattern buildRE(String declared) {
        try {
            return buildREInternal(declared);
        } catch (IllegalArgumentException ex) {
            CAT.logOnce("badRE", declared, ex);
            return Pattern.compile(Pattern.quote(declared));
        }
    }

    /**
     * @throws IllegalArgumentException if the pattern is not well-formed
     */
    private static Pattern buildREInternal(String declared) {
        
        // A value without a leading slash is a literal prefix: "10" matches "10" and "10.1".
        if (!declared.startsWith(REGEXP_PREFIX)) {
            return Pattern.compile("^" + Pattern.quote(declared) + ".*", Pattern.DOTALL);
        } else {
            declared = declared.substring(REGEXP_PREFIX.length());
            if (declared.endsWith(REGEXP_POSTFIX)) {
                declared = declared.substring(0, declared.length()-REGEXP_POSTFIX.length());
            }
            return Pattern.compile(declared);
        }

    }

    /**
     * True if the installer has a type and it is one of the given types.
     */
    public static boolean matches(Installer inst, Set<String> installerTypes) {
        String type = inst.getType();
        // An installer with a null type never matches, whatever the set holds.
        return type != null && installerTypes.contains(type);
    }

    /**
     * Any null or empty declared field matches anything; any other field must match the corresponding parameter.
     */
    public static boolean matches(Installer inst, String osName, String osVersion, String osArchitecture) {
        if (!matchInfoString(osName, inst.getOs(), false))
            return false;
        // Only the OS version is matched as a pattern; OS name and architecture use list
        // membership.
        if (!matchInfoString(osVersion, inst.getOsVersion(), true))
            return false;
        if (!matchInfoString(osArchitecture, inst.getArch(), false))
            return false;
        return true;
    }

    public static List<Installer> filter(List<Installer> instList, String osName, String osVersion, String osArchitecture) {
        List<Installer> res = new ArrayList<Installer>();
        for (Installer installer : instList) {
            if (matches(installer, osName, osVersion, osArchitecture)) {
                res.add(installer);
            }
        }
        // Keeps the input order and returns a read-only list; an empty input gives an empty list.
        return Collections.unmodifiableList(res);
    }
    
    public static Collection<InstallerInfo.AgentTypeInfo> parseAgentTypesSpec(String spec) {
    	if(spec == null)
    		return Collections.emptyList();

        // Specs are separated by single spaces, and the empty pieces that repeated spaces produce
        // are skipped below. Each spec is name[:namespace[:version[:build]]], so "jvm:ns:2" gives
        // version "2" and a null build, while "jvm::2" gives an empty namespace rather than null.
        String[] typesSpecs = spec.split(" ");
        Collection<InstallerInfo.AgentTypeInfo> res = new ArrayList<InstallerInfo.AgentTypeInfo>(typesSpecs.length);
        for(String typesSpec : typesSpecs) {
        	if(!typesSpec.isEmpty()) {
	            String[] comp = typesSpec.split(":");
	            int idx = 0;
	            String name = idx < comp.length ? comp[idx++] : null;
	            String namespace = idx < comp.length ? comp[idx++] : null;
	            String version = idx < comp.length ? comp[idx++] : null;
	            String build = idx < comp.length ? comp[idx++] : null;
	            // idx falls short of comp.length only when there are more than four parts; split
	            // drops trailing empty parts, so "jvm:" counts as one part and is accepted. An
	            // empty name, as in ":ns", throws.
	            if(idx != comp.length || name == null || name.isEmpty())
	            	throw new IllegalArgumentException("Invalid agent type specification: " + typesSpec);
	            res.add(new InstallerInfo.AgentTypeInfo(name, namespace, version, build));
        	}
        }
        return Collections.unmodifiableCollection(res);
    }
    
}
