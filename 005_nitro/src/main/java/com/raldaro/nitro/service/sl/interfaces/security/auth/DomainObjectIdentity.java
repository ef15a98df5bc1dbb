/*
 * Identifies a secured domain object by id, display name and type. The nested enum maps each type
 * to a Java class and back, so callers can resolve a type from an object's runtime class.
 */
package com.raldaro.nitro.service.sl.interfaces.security.auth;

import com.raldaro.nitro.model.topology.TopologyObject;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public interface DomainObjectIdentity {

    String getId();

    String getDisplayName();

    Type getType();

    public enum Type {
        topology(TopologyObject.class);

        /**
         * Reverse lookup from class to constant. The static block fills it once from every
         * constant. Enum constants are created before this block runs, so getJavaType already
         * returns a value there. Two constants sharing a class would leave only the later one.
         */
        private static final Map<Class<?>, Type> JAVA_TYPE_MAP;
        private Class<?> mJavaType;

        static {
            JAVA_TYPE_MAP = new HashMap<Class<?>, Type>(4);
            for (Type t : EnumSet.allOf(Type.class)) {
                JAVA_TYPE_MAP.put(t.getJavaType(), t);
            }
        }

        Type(Class<?> javaType) {
            mJavaType = javaType;
        }

        public Class<?> getJavaType() {
            return mJavaType;
        }

        /**
         * Matches the exact class only. A subclass of TopologyObject is not found, and neither is
         * null, so both throw IllegalArgumentException instead of returning null.
         */
        public static Type fromJavaClass(Class<?> javaType) {
            Type result = JAVA_TYPE_MAP.get(javaType);
            if (null == result) {
                throw new IllegalArgumentException("Cannot convert to domain type enum from class:" + javaType);
            }
            return result;
        }
    }
}
