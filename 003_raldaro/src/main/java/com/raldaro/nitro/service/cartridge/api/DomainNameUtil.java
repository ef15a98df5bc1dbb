/*
 * Validates and combines dot-separated domain names, treating null or empty as the root domain. It
 * also filters domain-aware entities by the domains of a topology object. Methods that take names
 * mostly validate them first and throw IllegalArgumentException on bad input. filterByDomain
 * collects the object's domain names, then keeps the entities whose domain is one of those or lies
 * below one.
 */
package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.DomainInfo;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.topology.util.DomainHelper;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;

public class DomainNameUtil {
    public static final String SEPARATOR = ".";

    /**
     * Null or empty is valid. Otherwise each dot becomes "0" so only letters and digits remain to
     * check, and a dot may not lead, trail or repeat: "a.b1" passes, while "a..b", ".a" and "a-b"
     * fail. Because && binds tighter than ||, a null or empty name short-circuits before replace
     * is reached.
     */
    public static boolean isValidDomainName(String domainName) {
        return StringUtils.isEmpty(domainName)
               || StringUtils.isAlphanumeric(domainName.replace(SEPARATOR, "0")) && !domainName.startsWith(SEPARATOR)
               && !domainName.endsWith(SEPARATOR) && domainName.indexOf(SEPARATOR + SEPARATOR) < 0;
    }

    /**
     * Requires a non-null name; an empty name also counts as top level.
     */
    public static boolean isTopLevelDomain(String domainName) {
        assert domainName != null;
        return !domainName.contains(SEPARATOR);
    }

    /**
     * whether domain2 is a sub-domain of domain1
     */
    public static boolean isSubDomain(String domain1, String domain2) {
    	if (!isValidDomainName(domain1)) {
    		throw new IllegalArgumentException("Invalid domain name: " + domain1);
    	}
    	if (!isValidDomainName(domain2)) {
    		throw new IllegalArgumentException("Invalid domain name: " + domain2);
    	}
    	// Nothing lies under an empty domain2, and the empty root domain1 contains every non-empty
    	// domain.
    	if (StringUtils.isEmpty(domain2)) {
    		return false;
    	}
    	if (StringUtils.isEmpty(domain1)) {
    		return !StringUtils.isEmpty(domain2);
    	}
    	// Strictly below: "a.b" is under "a", but "ab" is not because the remainder "b" lacks the
    	// leading dot, and "a" is not under itself.
    	return domain2.startsWith(domain1) && domain2.substring(domain1.length()).startsWith(SEPARATOR);
    }

    /**
     * whether domain2 is either the sub domain of or the same domain to domain1
     */
    public static boolean isSameOrSubDomain(String domain1, String domain2) {
    	if (isSubDomain(domain1, domain2)) {
    		return true;
    	}
    	// Null and empty both mean the root, so ("", null) gives true here, where equals would not
    	// match.
    	if (isEmptyDomain(domain1)) {
    		return isEmptyDomain(domain2);
    	}
    	return domain1.equals(domain2);
    }

    /**
     * convert a domain name into domain names which separated by "."
     */
    public static String[] toIndividualDomainNames(String domainName) {
    	if (!isValidDomainName(domainName)) {
    		throw new IllegalArgumentException("Invalid domain name: " + domainName);
    	}
    	List<String> names = new ArrayList<String>();

    	// The dot rules checked above leave no empty tokens: "a.b.c" gives {"a","b","c"}, and an
    	// empty name gives an empty array.
    	StringTokenizer tokenizer = new StringTokenizer(domainName, SEPARATOR);
    	while (tokenizer.hasMoreTokens()) {
    		names.add(tokenizer.nextToken());
    	}
    	return names.toArray(new String[names.size()]);
    }

    /**
     * Builds root-first prefixes, inserting each at the front as the last segment is cut off:
     * "a.b.c" gives [a, a.b, a.b.c]. A name with no dot, or an empty one, gives a one-element
     * list.
     */
    public static List<String> getDomainNamesHierachy(String domainName) {
    	if (!isValidDomainName(domainName)) {
    		throw new IllegalArgumentException("Invalid domain name: " + domainName);
    	}

    	List<String> names = new ArrayList<String>();

    	names.add(domainName);
    	int sep = domainName.lastIndexOf(SEPARATOR);
    	while (sep >= 0) {
    		domainName = domainName.substring(0, sep);

    		names.add(0, domainName);

    		sep = domainName.lastIndexOf(SEPARATOR);
    	}
    	return names;
    }

    /**
     * Empty sides are dropped instead of leaving a stray dot: ("a","b") gives "a.b", ("","b")
     * gives "b", and ("a","") gives "a".
     */
    public static String getSubDomain(String superDomain, String subDomain) {
    	if (!isValidDomainName(superDomain)) {
    		throw new IllegalArgumentException("Invalid domain name: " + superDomain);
    	}
    	if (!isValidDomainName(subDomain)) {
    		throw new IllegalArgumentException("Invalid domain name: " + subDomain);
    	}
    	if (StringUtils.isEmpty(superDomain)) {
    		return subDomain;
    	}
    	if (StringUtils.isEmpty(subDomain)) {
    		return superDomain;
    	}
    	return superDomain + SEPARATOR + subDomain;
    }

    public static boolean isEmptyDomain(String domainName) {
    	return StringUtils.isEmpty(domainName);
    }

    /**
     * Takes the object's domain names from the first match in this order: its controlledDomains
     * when its type is TopologyGroup or a subtype, its own fullyQualifiedName when it is a domain,
     * or else its topologyDomain when that is set. Matches are appended to output, or to a new
     * list when output is null.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static <T extends DomainInfo> Collection<T> filterByDomain(TopologyServiceMBean topologyService,
                                                                      TopologyObject object, T[] input, Collection<T> output) {
    	Set<String> domainNames = CollectionFactory.getSet();
    	TopologyType groupType = topologyService.peekType("TopologyGroup");
    	if (groupType != null && groupType.isAssignableFrom(object.getTopologyType())) {
    		Collection<TopologyObject> domains = (Collection<TopologyObject>) (Collection) object.get("controlledDomains");
    		for (TopologyObject domain : domains) {
    			domainNames.add((String) domain.get("fullyQualifiedName"));
    		}
    	} else if (DomainHelper.isTopologyDomain(object)) {
    		domainNames.add((String) object.get("fullyQualifiedName"));
    	} else {
    		TopologyObject domain = (TopologyObject) object.get("topologyDomain");
    		if (domain != null) {
    			domainNames.add((String) domain.get("fullyQualifiedName"));
    		}
    	}

    	if (output == null) {
    		output = new ArrayList<T>();
    	}

    	// If no domain names were found, nothing is added. Entities with an empty domain never
    	// match, and the break stops at the first matching domain so each entity is added at most
    	// once.
    	if (!domainNames.isEmpty()) {
    		for (T entity : input) {
    			for (String domainName : domainNames) {
    				if (!isEmptyDomain(entity.getDomainName()) && isSameOrSubDomain(domainName, entity.getDomainName())) {
    					output.add(entity);
    					break;
    				}
    			}
    		}
    	}

    	return output;
    }
    
    /**
     * Joins without validation and always inserts the dot: ("a","b") gives "a.b".
     */
    public static String constructDomainName(String superDomainName, String name){
        return superDomainName + SEPARATOR + name;
    }
}
