package com.raldaro.nitro.service.sl.interfaces.credentials.mapping;

/**
 * Defines constants for the known resource mapping fields.
 * 
 */
public interface ResourceMappingConstants {

    /** Host name of target server. */
    String FIELD_ID_TARGET_HOST_NAME = "target.host.name";

    /** Host IP address of target server. */
    String FIELD_ID_TARGET_HOST_ADDRESS = "target.host.address";

    /** Port number of target server. */
    String FIELD_ID_TARGET_PORT = "target.port";

    /** Host name of source server. */
    String FIELD_ID_SOURCE_HOST_NAME = "source.host.name";

    /** Host IP address of source server. */
    String FIELD_ID_SOURCE_HOST_ADDRESS = "source.host.address";

    /** Purpose of the credential. */
    String FIELD_ID_PURPOSE = "purpose";

    /** Prefix for all credential attributes defined as resource mapping fields . */
    String PROPERTY_FIELD_ID_PREFIX = "property.";

    /** DCS username. */
    String QUERY_PROPERTY_USER_ID = "foglight.credential.user.id";

    /** DCS indicator of whether the host a local host or remote host . */
    String QUERY_PROPERTY_IS_LOCAL_HOST = "isLocalHost";

    /** DCS username provided as a resource mapping field .*/
    String FIELD_ID_USER_ID = PROPERTY_FIELD_ID_PREFIX + QUERY_PROPERTY_USER_ID;

    /** DCS indicator of whether the host a local host or remote host provided as a resource mapping field.*/
    String FIELD_ID_IS_LOCAL_HOST = PROPERTY_FIELD_ID_PREFIX + QUERY_PROPERTY_IS_LOCAL_HOST;
}
