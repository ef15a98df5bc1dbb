package com.raldaro.nitro.service.action.api;

/**
 * This class holds information about actions parameters
 */
public class SimpleActionParameterMetaData
    implements ActionParameterMetaData
{
    /**
     * The parameter meta data name
     */
    protected final String mName;

    /**
     * The parameter type
     */
    protected final Class mType;

    /**
     * The parameter description
     */
    protected final String mDescription;

    /**
     * This parameter is mandatory
     */
    protected final boolean mIsMandatory;

    /**
     * Default value for this parameter
     */
    protected final Object mDefaultValue;

    /**
     * Stores value of the selective attribute
     */
    private boolean mSelective = false;

    /**
     * Constructor.
     *
     * @param name         the name of this parameter
     * @param type         the type of this parameter
     * @param description  the description of this parameter
     * @param isMandatory  is this parameter mandatory
     * @param defaultValue is the default value of this parameter
     */
    public SimpleActionParameterMetaData(String name, Class type, String description,
                                         boolean isMandatory, Object defaultValue)
    {
        mName = name;
        mType = type;
        mDescription = description;
        mIsMandatory = isMandatory;
        // The default value is stored as given, and a null default means validation reports the
        // parameter as missing rather than filling it in.
        mDefaultValue = defaultValue;
    }


    public String getName()
    {
        return mName;
    }


    public Class getType()
    {
        return mType;
    }


    public String getDescription()
    {
        return mDescription;
    }


    public boolean isMandatory()
    {
        return mIsMandatory;
    }

    public Object getDefaultValue()
    {
        return mDefaultValue;
    }

    /**
     * Defaults to false, and it is the only field that stays mutable after construction.
     */
    public boolean isSelective()
    {
        return mSelective;
    }

    /**
     * Changing this after the metadata is shared alters its behaviour for every holder, because
     * instances are not copied.
     */
    public void setSelective(boolean selective)
    {
        mSelective = selective;
    }
}
