package com.raldaro.nitro.service.topology.util;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.topology.CoreSchemaConstants;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.util.JmxHelper;

import java.util.HashSet;
import java.util.Set;

import javax.management.ObjectName;

import org.jboss.mx.util.MBeanServerLocator;
import org.jboss.mx.util.ObjectNameFactory;

/**
 * Keeps the topology domains in step with the cartridges and components that declare them.
 * <p>
 * A domain is a topology object of type {@value CoreSchemaConstants#TYPE_TOPOLOGYDOMAIN} (a
 * sub-domain, named "super.sub", one of type {@value CoreSchemaConstants#TYPE_TOPOLOGYSUBDOMAIN}
 * pointing to its super domain), found by its fully qualified name. Its contributor count is the
 * number of deployed cartridges and components that declare it; a domain with contributors is
 * active. The topology service is the MBean {@value #TOPOLOGY_SERVICE_NAME} of the server.
 */
public final class DomainHelper implements CoreSchemaConstants {

    private static final LogCategory CAT = LogCategory.getInstance(DomainHelper.class);

    private static final String SEPARATOR = ".";

    static final String TOPOLOGY_SERVICE_NAME = "com.raldaro.nitro:service=Topology";

    private static final ObjectName TOPOLOGY_SERVICE = ObjectNameFactory.create(TOPOLOGY_SERVICE_NAME);

    private DomainHelper() {
    }

    /**
     * Tells whether the object is a topology domain (or sub-domain).
     */
    public static boolean isTopologyDomain(TopologyObject object) {
        if (object == null) {
            return false;
        }
        TopologyType domainType = service().peekType(TYPE_TOPOLOGYDOMAIN);
        return domainType != null && domainType.isAssignableFrom(object.getTopologyType());
    }

    /**
     * Counts one more contributor of the domain, creating the domain (and its missing super
     * domains) when it does not exist yet, and marks it active.
     */
    public static synchronized void addDomainContributor(String domainName) {
        TopologyServiceMBean service = service();
        TopologyObject domain = getOrCreateDomain(service, domainName);
        domain = service.beginUpdate(domain);
        domain.set(PROP_TOPOLOGYDOMAIN_CONTRIBUTORCOUNT, Integer.valueOf(getContributorCount(domain) + 1));
        domain.set(PROP_TOPOLOGYDOMAIN_ACTIVE, Boolean.TRUE);
        service.endUpdate(domain);
    }

    /**
     * Counts one contributor less of the domain; a domain left without contributors becomes
     * inactive. An unknown domain is ignored.
     */
    public static synchronized void removeDomainContributor(String domainName) {
        TopologyServiceMBean service = service();
        TopologyObject domain = findDomain(service, domainName);
        if (domain == null) {
            CAT.debug("Domain not found when removing a contributor: " + domainName);
            return;
        }
        int count = Math.max(0, getContributorCount(domain) - 1);
        domain = service.beginUpdate(domain);
        domain.set(PROP_TOPOLOGYDOMAIN_CONTRIBUTORCOUNT, Integer.valueOf(count));
        domain.set(PROP_TOPOLOGYDOMAIN_ACTIVE, Boolean.valueOf(count > 0));
        service.endUpdate(domain);
    }

    /**
     * Deletes the domain and its sub-domains when none of them has contributors and none was
     * created by a user (custom). A domain still in use is kept.
     */
    public static synchronized void cleanupUnusedDomain(String domainName) {
        TopologyServiceMBean service = service();
        TopologyObject domain = findDomain(service, domainName);
        if (domain == null) {
            return;
        }
        Set<TopologyObject> toDelete = new HashSet<TopologyObject>();
        for (TopologyObject candidate : getAllDomains(service)) {
            String name = getFullyQualifiedName(candidate);
            if (name == null || !(name.equals(domainName) || name.startsWith(domainName + SEPARATOR))) {
                continue;
            }
            if (getContributorCount(candidate) > 0 || isCustom(candidate)) {
                CAT.debug("Domain " + domainName + " is still in use, not removed");
                return;
            }
            toDelete.add(candidate);
        }
        service.deleteObjects(toDelete);
    }

    private static TopologyServiceMBean service() {
        return (TopologyServiceMBean) JmxHelper.getMBeanImpl(MBeanServerLocator.locateJBoss(), TOPOLOGY_SERVICE);
    }

    private static TopologyObject getOrCreateDomain(TopologyServiceMBean service, String domainName) {
        TopologyObject domain = findDomain(service, domainName);
        if (domain != null) {
            return domain;
        }
        int sep = domainName.lastIndexOf(SEPARATOR);
        TopologyObject superDomain = null;
        TopologyObject created;
        if (sep < 0) {
            created = service.createObject(service.getType(TYPE_TOPOLOGYDOMAIN));
        } else {
            superDomain = getOrCreateDomain(service, domainName.substring(0, sep));
            created = service.createObject(service.getType(TYPE_TOPOLOGYSUBDOMAIN));
            created.set(PROP_TOPOLOGYSUBDOMAIN_SUPERDOMAIN, superDomain);
        }
        String name = domainName.substring(sep + 1);
        created.set(PROP_TOPOLOGYDOMAIN_NAME, name);
        created.set(PROP_TOPOLOGYDOMAIN_DISPLAYNAME, name);
        created.set(PROP_TOPOLOGYDOMAIN_FULLYQUALIFIEDNAME, domainName);
        created.set(PROP_TOPOLOGYDOMAIN_CONTRIBUTORCOUNT, Integer.valueOf(0));
        created.set(PROP_TOPOLOGYDOMAIN_ACTIVE, Boolean.FALSE);
        created.set(PROP_TOPOLOGYDOMAIN_CUSTOM, Boolean.FALSE);
        return service.endUpdate(created);
    }

    private static TopologyObject findDomain(TopologyServiceMBean service, String domainName) {
        for (TopologyObject domain : getAllDomains(service)) {
            if (domainName.equals(getFullyQualifiedName(domain))) {
                return domain;
            }
        }
        return null;
    }

    private static Set<TopologyObject> getAllDomains(TopologyServiceMBean service) {
        Set<TopologyObject> result = new HashSet<TopologyObject>();
        TopologyType domainType = service.peekType(TYPE_TOPOLOGYDOMAIN);
        if (domainType == null) {
            return result;
        }
        Set<TopologyType> types = new HashSet<TopologyType>();
        types.add(domainType);
        TopologyType subDomainType = service.peekType(TYPE_TOPOLOGYSUBDOMAIN);
        if (subDomainType != null) {
            types.add(subDomainType);
        }
        for (TopologyType type : types) {
            result.addAll(service.getObjectsOfType(type));
        }
        return result;
    }

    private static String getFullyQualifiedName(TopologyObject domain) {
        Object name = domain.get(PROP_TOPOLOGYDOMAIN_FULLYQUALIFIEDNAME);
        return name == null ? null : name.toString();
    }

    private static int getContributorCount(TopologyObject domain) {
        Object count = domain.get(PROP_TOPOLOGYDOMAIN_CONTRIBUTORCOUNT);
        return count instanceof Number ? ((Number) count).intValue() : 0;
    }

    private static boolean isCustom(TopologyObject domain) {
        return Boolean.TRUE.equals(domain.get(PROP_TOPOLOGYDOMAIN_CUSTOM));
    }
}
