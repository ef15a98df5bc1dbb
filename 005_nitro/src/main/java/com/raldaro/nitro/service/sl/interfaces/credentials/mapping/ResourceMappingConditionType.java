/*
 * Kinds of comparison a resource mapping condition can apply to its model value.
 */
package com.raldaro.nitro.service.sl.interfaces.credentials.mapping;

public enum ResourceMappingConditionType {
    STRING_EXACT_MATCH,
    STRING_REGEX_MATCH,
    IP_BLOCK_CIDR,
    IP_RANGE,
    IDNA_EQUIVALENT
}
