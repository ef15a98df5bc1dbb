package com.raldaro.common.util;

import com.raldaro.common.log.LogCategory;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Names and addresses of the local host. "Valid" addresses are those of the network interfaces
 * that are up, loopback and link-local addresses left out.
 */
public final class HostUtils {

    private static final LogCategory CAT = LogCategory.getInstance(HostUtils.class);

    private HostUtils() {
    }

    /**
     * Returns the most useful name of this host: its fully qualified name if one can be found,
     * else its plain name, else the first valid IP address, else "localhost".
     */
    public static String getBestHostName() {
        try {
            InetAddress local = InetAddress.getLocalHost();
            String canonical = local.getCanonicalHostName();
            if (canonical != null && !isIPAddress(canonical) && !canonical.startsWith("localhost")) {
                return canonical;
            }
            String name = local.getHostName();
            if (name != null && !isIPAddress(name) && !name.startsWith("localhost")) {
                return name;
            }
        } catch (UnknownHostException e) {
            CAT.ignoreException("Could not resolve the local host name", e);
        }
        for (InetAddress addr : getValidInetAddresses()) {
            String name = addr.getCanonicalHostName();
            if (name != null && !isIPAddress(name)) {
                return name;
            }
        }
        Set<String> ips = getValidIpAddresses();
        if (!ips.isEmpty()) {
            return ips.iterator().next();
        }
        return "localhost";
    }

    /**
     * @return the valid addresses of this host.
     */
    public static Set<InetAddress> getValidInetAddresses() {
        Set<InetAddress> result = new LinkedHashSet<InetAddress>();
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface ni = interfaces.nextElement();
                try {
                    if (!ni.isUp()) {
                        continue;
                    }
                } catch (SocketException e) {
                    CAT.ignoreException("Could not query interface " + ni.getName(), e);
                    continue;
                }
                Enumeration<InetAddress> addrs = ni.getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    if (!addr.isLoopbackAddress() && !addr.isLinkLocalAddress()) {
                        result.add(addr);
                    }
                }
            }
        } catch (SocketException e) {
            CAT.ignoreException("Could not list the network interfaces", e);
        }
        return result;
    }

    /**
     * @return the valid IP addresses of this host as text.
     */
    public static Set<String> getValidIpAddresses() {
        Set<String> result = new LinkedHashSet<String>();
        for (InetAddress addr : getValidInetAddresses()) {
            result.add(addr.getHostAddress());
        }
        return result;
    }

    /**
     * @return the names of this host: the local host name and the names of its valid addresses,
     *         both plain and fully qualified.
     */
    public static Set<String> getValidHostNames() {
        Set<String> result = new LinkedHashSet<String>();
        try {
            InetAddress local = InetAddress.getLocalHost();
            addName(result, local.getHostName());
            addName(result, local.getCanonicalHostName());
        } catch (UnknownHostException e) {
            CAT.ignoreException("Could not resolve the local host name", e);
        }
        for (InetAddress addr : getValidInetAddresses()) {
            addName(result, addr.getHostName());
            addName(result, addr.getCanonicalHostName());
        }
        return result;
    }

    private static void addName(Set<String> names, String name) {
        if (name != null && name.length() > 0 && !isIPAddress(name)) {
            names.add(name);
        }
    }

    /**
     * @return true if the text is an IPv4 address in dotted form or an IPv6 address literal.
     */
    public static boolean isIPAddress(String s) {
        if (s == null || s.length() == 0) {
            return false;
        }
        if (s.indexOf(':') >= 0) {
            String body = s;
            if (body.startsWith("[") && body.endsWith("]")) {
                body = body.substring(1, body.length() - 1);
            }
            int percent = body.indexOf('%');
            if (percent >= 0) {
                body = body.substring(0, percent);
            }
            for (int i = 0; i < body.length(); i++) {
                char c = body.charAt(i);
                if (!(c == ':' || c == '.' || Character.digit(c, 16) >= 0)) {
                    return false;
                }
            }
            return true;
        }
        String[] parts = s.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i];
            if (p.length() == 0 || p.length() > 3) {
                return false;
            }
            for (int j = 0; j < p.length(); j++) {
                if (!Character.isDigit(p.charAt(j))) {
                    return false;
                }
            }
            if (Integer.parseInt(p) > 255) {
                return false;
            }
        }
        return true;
    }
}
