/*
 * Classifies config field widget types by a bit set of tags, so callers can ask broad questions
 * such as whether a field is numeric or composite without listing every constant. Each constant
 * stores OR-ed tag bits, and each is* query tests one bit with a bitwise AND.
 */
package com.raldaro.nitro.service.sl.interfaces.config;

/**
 * Config field type reflects widget type 
 * 
 */
public enum ConfigFieldType
{
	/**
	 * UNKNOWN has no bits set, so every is* query returns false for it.
	 */
	UNKNOWN (0),
	OPTION  (ConfigFieldType.TAG_OPTION),

	STRING  (ConfigFieldType.TAG_STRING),
	BOOLEAN (ConfigFieldType.TAG_BOOLEAN),
	FLOAT   (ConfigFieldType.TAG_NUMBER),
	/**
	 * INTEGER holds 2 | 0x20 = 0x22, so both isNumber and isIntegral return true.
	 */
	INTEGER (ConfigFieldType.TAG_NUMBER | ConfigFieldType.TAG_INTEGRAL),
	
	LIST (ConfigFieldType.TAG_COMPOSITE),
	TABLE (ConfigFieldType.TAG_COMPOSITE),
	STRUCT (ConfigFieldType.TAG_COMPOSITE),
	LABEL (ConfigFieldType.TAG_STRING),
	UNION (ConfigFieldType.TAG_COMPOSITE),
	TYPE (ConfigFieldType.TAG_COMPOSITE),
	TITLE (ConfigFieldType.TAG_STRING),
	SELF_DEFINING_OPTIONS (ConfigFieldType.TAG_OPTION),	// similar to OPTION with discriminated union
	MULTI_OPTION (ConfigFieldType.TAG_COMPOSITE),
	REF_OPTION (ConfigFieldType.TAG_OPTION),		// option that holds reference to an object
	TEXT_AREA (ConfigFieldType.TAG_STRING),
	/**
	 * INTEGRAL_BOOLEAN holds 0x20 | 0x10 = 0x30, so isIntegral and isBoolean are true but isNumber
	 * is false.
	 */
	INTEGRAL_BOOLEAN(ConfigFieldType.TAG_INTEGRAL | ConfigFieldType.TAG_BOOLEAN),
	CLOB (ConfigFieldType.TAG_STRING),
	ENUM (ConfigFieldType.TAG_OPTION)
;
	
	private final long mTags;

	/**
	 * Each tag is a distinct single bit, so tags combine with | without collision and are tested
	 * independently.
	 */
	private static final long TAG_NONE = 0L;
	private static final long TAG_COMPOSITE = 1L;
	private static final long TAG_NUMBER = 2L;
	private static final long TAG_STRING = 4L;
	private static final long TAG_OPTION = 8L;
	private static final long TAG_BOOLEAN = 0x10L;
	private static final long TAG_INTEGRAL = 0x20L;

	private ConfigFieldType(long tags)
	{
		mTags = tags;
	}
	
	public boolean isComposite()
	{
		return (mTags & TAG_COMPOSITE) != 0L;
	}
	
	public boolean isNumber()
	{
		return (mTags & TAG_NUMBER) != 0L;
	}
	
	public boolean isString()
	{
		return (mTags & TAG_STRING) != 0L;
	}
	
	public boolean isOption()
	{
		return (mTags & TAG_OPTION) != 0L;
	}

	public boolean isBoolean()
	{
		return (mTags & TAG_BOOLEAN) != 0L;
	}

	public boolean isIntegral()
	{
		return (mTags & TAG_INTEGRAL) != 0L;
	}

}
