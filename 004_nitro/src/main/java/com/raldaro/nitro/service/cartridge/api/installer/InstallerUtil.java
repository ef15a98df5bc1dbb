package com.raldaro.nitro.service.cartridge.api.installer;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.PlatformName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public final class InstallerUtil {
	
	private static final LogCategory CAT = LogCategory.getInstance(InstallerUtil.class);
	
	// ***
	// *** Platform matching
	// ***
	
	private static final String REGEXP_PREFIX = "/";
	private static final String REGEXP_POSTFIX = "/";
	private static final String LIST_SEPARATOR = ",";
	
	/**
	 * Read once when the class loads, so setting the system property later has no effect. When
	 * true, every platform match succeeds.
	 */
	private static final boolean sFilteringDisabled = Boolean.getBoolean("foglight.cartridge.installer.filtering.disabled");
	
	/**
	 * Check if the passed target matches the declared info string (based on a regexp or exact value match).
	 * 
	 * @param targetValue the detected value.
	 * @param declaredValue an expression, to be evaluated as a regular expression if regexp is true, otherwise compared for exact value.
	 * Whitespaces and letter case difference don't matter.
	 * @param regexp if true, declaredValue will be interpreted as a regexp; if equal to false, declaredValue is a comma-separated list of values.
	 * @return true if the target value matches the declared info string; in case of a null value or blank expressions, the result is the same as
	 * if it matches. Always true if filtering is disabled.
	 */
	private static boolean matchInfoString(String targetValue, String declaredValue, boolean regexp) {
		if (sFilteringDisabled) {
			return true;
		}
		
		// A missing or blank value on either side counts as a match, so an installer that declares
		// nothing fits every platform.
		if (targetValue == null || declaredValue == null) {
			return true;
		}

		// Locale.ENGLISH keeps lowercasing independent of the default locale, for example the
		// Turkish dotless i.
		targetValue = targetValue.trim().toLowerCase(Locale.ENGLISH);
		declaredValue = declaredValue.trim().toLowerCase(Locale.ENGLISH);

		if (targetValue.length() == 0 || declaredValue.length() == 0) {
			return true;
		}

		if (regexp) {
			Pattern re = buildRE(declaredValue);
			return re.matcher(targetValue).matches();
		}
		
		// Example: declared "Linux, Solaris" matches target "solaris" once both are lowercased and
		// each item is trimmed.
		String[] declaredList = declaredValue.split(LIST_SEPARATOR);
		for (String item : declaredList) {
			if (item.trim().equals(targetValue)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns true if the passed expression means "match all".
	 */
	private static boolean isMatchAll(String expr) {
		return (expr == null) || (expr.trim().length() == 0); 
	}
	
	/**
	 * Validates a comma-separated list of OS names against the canonical OS names.
	 * 
	 * @param osNameList a comma-separated list of OS names.
	 * @return an empty list if every declared name is supported (or the list is blank), otherwise the list of supported OS names.
	 */
	public static List<String> validateOSName(String osNameList) {
		List<String> osNames = PlatformName.getCanonicalOSNames();
		return checkList(osNameList, osNames);
	}

	/**
	 * Validates a comma-separated list of architecture names against the canonical architecture names.
	 * 
	 * @param archList a comma-separated list of architecture names.
	 * @return an empty list if every declared name is supported (or the list is blank), otherwise the list of supported architecture names.
	 */
	public static List<String> validateArch(String archList) {
		List<String> archNames = PlatformName.getCanonicalArchNames();
		return checkList(archList, archNames);
	}

	/**
	 * To be used to check the lists of declared OS names and architectures. Returns an empty list if the declared list
	 * is blank or all of its elements are in the reference list; otherwise returns the reference list.
	 */
	private static List<String> checkList(String declaredList, List<String> ref) {
		if (isMatchAll(declaredList)) {
			return Collections.<String>emptyList();
		}
		
		String[] declaredListArray = declaredList.split(LIST_SEPARATOR); 
		// This happens when the list holds only separators, such as "," or ",,", because split
		// drops trailing empty strings.
		if (declaredListArray.length == 0) {
			return ref;
		}
		
		for (String declared : declaredListArray) {
			// Unlike matching, this check is case-sensitive; each entry is only trimmed, so it
			// must use the canonical spelling exactly.
			if (!ref.contains(declared.trim())) {
				return ref;
			}
		}

		return Collections.<String>emptyList();
	}

	/**
	 * Returns true if the given regexp declaration will create a valid regexp. An invalid declaration is still
	 * usable for matching: it is then matched literally.
	 */
	public static boolean validateDeclaredRE(String declaredExpr) {
		// Null or blank means match-all and is valid. Only a "/"-prefixed value can fail, because
		// other values are quoted.
		if (declaredExpr == null || declaredExpr.trim().length() == 0) {
			return true;
		}
		try {
			buildREInternal(declaredExpr);
			return true;
		} catch (IllegalArgumentException e) {
			CAT.logOnce("badRE", declaredExpr, e);
			return false;
		}
	}

	/**
	 * Returns a Pattern object using standardized step to compile the regular expressions.
	 * IF THE REGEXP IS INVALID, THIS METHOD FAILSOFT AND RETURNS A SIMPLE PATTERN THAT MATCHES THE INVALID REGEXP STRING
	 * SPECIFIED.
	 */
	private static Pattern buildRE(String declaredRE) {
		try {
			return buildREInternal(declaredRE);
		} catch (IllegalArgumentException e) {
			// Fall back to matching the declared text literally.
			CAT.logOnce("badRE", declaredRE, e);
			return Pattern.compile(Pattern.quote(declaredRE));
		}
	}	

	/**
	 * Returns a Pattern object using standardized step to compile the regular expressions. BE AWARE THAT THIS
	 * METHOD MAY FAIL WITH THE CORRESPONDING JAVA.UTIL.REGEX.PATTERN EXCEPTION IF THE REGEXP IS INVALID.
	 */
	private static Pattern buildREInternal(String declaredRE) {
		// If the regexp isn't explicitly identified as such, we will
		// perform a prefix match.
		if (!declaredRE.startsWith(REGEXP_PREFIX)) {
			return Pattern.compile("^" + Pattern.quote(declaredRE) + ".*", Pattern.DOTALL);
		}
		
		// Strip the leading slash and the trailing one, if present.
		declaredRE = declaredRE.substring(REGEXP_PREFIX.length());
		// The trailing slash is optional. "/abc" and "/abc/" both compile to "abc", and "/" alone
		// compiles to an empty pattern.
		if (declaredRE.endsWith(REGEXP_POSTFIX)) {
			declaredRE = declaredRE.substring(0, declaredRE.length() - REGEXP_POSTFIX.length());
		}
		
		// This may throw PatternSyntaxException, a subclass of IllegalArgumentException, which is
		// what the callers catch.
		return Pattern.compile(declaredRE);
	}
	
	/**
	 * Return true if the given installer's type is one of the given installer types.
	 * 
	 * @param installer the candidate Installer object.
	 * @param installerTypes the accepted installer types.
	 * @return true if the installer has a type contained in installerTypes.
	 */
	public static boolean matches(com.raldaro.nitro.service.agent.spi.Installer installer, Set<String> installerTypes) {
		String type = installer.getType();
		// A null type never matches, and the set lookup is case-sensitive.
		if (type != null && installerTypes.contains(type)) {
			return true;
		}
		return false;
	}

	/**
	 * Return true if os, os version and arch match; for os and arch, we compare the values exactly. For
	 * osVersion, we consider it is a regexp.
	 */
	public static boolean matches(com.raldaro.nitro.service.agent.spi.Installer installer, String os, String osVersion, String arch) {
		// os and arch are matched against comma-separated lists, and osVersion as an expression.
		// Each part passes on its own when either side is null or blank.
		return matchInfoString(os, installer.getOs(), false) &&
		matchInfoString(osVersion, installer.getOsVersion(), true) &&
		matchInfoString(arch, installer.getArch(), false);
	}

	/**
	 * Return the list of Installer objects compatible with the given os, os version and architecture.
	 */
	public static List<com.raldaro.nitro.service.agent.spi.Installer> filter(List<com.raldaro.nitro.service.agent.spi.Installer> installers, String os, String osVersion, String arch) {
		List<com.raldaro.nitro.service.agent.spi.Installer> res = new ArrayList<com.raldaro.nitro.service.agent.spi.Installer>();
		for (com.raldaro.nitro.service.agent.spi.Installer i : installers) {
			if (matches(i, os, osVersion, arch)) {
				res.add(i);
			}
		}
		// The result keeps the input order and cannot be modified. An empty input gives an empty
		// list.
		return Collections.unmodifiableList(res);
	}
	

    /**
     * The spec is space-separated tokens of the form name[:namespace[:version[:build]]]. Doubled
     * spaces give empty tokens, which are skipped. For example, "a:ns:1.0" gives version 1.0 and a
     * null build.
     */
    public static Collection<InstallerInfo.AgentTypeInfo> parseAgentTypesSpec(String spec) {
    	if(spec == null)
    		return Collections.emptyList();

        String[] typesSpecs = spec.split(" ");
        Collection<InstallerInfo.AgentTypeInfo> res = new ArrayList<InstallerInfo.AgentTypeInfo>(typesSpecs.length);
        for(String typesSpec : typesSpecs) {
        	if(!typesSpec.isEmpty()) {
	            // split drops trailing empty parts, so "a:ns:" keeps only name and namespace.
	            // "a::1" gives an empty namespace.
	            String[] comp = typesSpec.split(":");
	            int idx = 0;
	            String name = idx < comp.length ? comp[idx++] : null;
	            String namespace = idx < comp.length ? comp[idx++] : null;
	            String version = idx < comp.length ? comp[idx++] : null;
	            String build = idx < comp.length ? comp[idx++] : null;
	            // More than four parts or an empty name rejects the whole spec with
	            // IllegalArgumentException.
	            if(idx != comp.length || name == null || name.isEmpty())
	            	throw new IllegalArgumentException("Invalid agent type specification: " + typesSpec);
	            res.add(new InstallerInfo.AgentTypeInfo(name, namespace, version, build));
        	}
        }
        return Collections.unmodifiableCollection(res);
    }
}
