package com.raldaro.nitro.service.sl.interfaces.config;

/**
 * Pre-defined attributes that can be applied to ASP (as well as Event Settings) fields and used by the
 * {@link IAspFieldMetadata#hasAttribute(AspFieldAttribute)} method.
 *
 */
public enum AspFieldAttribute
{
    /**
     * Attribute that signals that the field should only be specified by Quest
     * systems. Hidden fields will not be displayed in the web service interface.
     * <em>Note that this is not a security mechanism</em>; any user with a
     * TCP/IP connection to Foglight may see the value of the field as it will
     * be stored in plain text on the machine. 
     */
    Hidden,

    /**
     * Attribute that signals that the field should be stored in encrypted form
     * within Foglight.  Encrypted fields still display their string value in the
     * web client for easier part entry (that is, they display encrypted text instead
     * of being obscured with asterisks). This makes this attribute similar to, but
     * weaker than, {@link AspFieldAttribute#Hidden}.
     */
    Encrypted,

    /**
     * Attribute indicating that the field should be greater than or equal to
     * zero.
     */
    GtEqualZero,

    /**
     * Attribute indicating that the field should be less than or equal to
     * zero.
     */
    LtEqualZero,

    /**
     * Attribute indicating that the field should not be equal to zero.
     */
    NotEqualZero,
    
    /**
     * Attribute indicating that the field should be equal to zero.
     */
    EqualZero,

    /**
     * Attribute signaling to the web service interface that for
     * ASPs with optional ASPBlock fields the field in question must be filled
     * in.
     */
    MustEnter
}
