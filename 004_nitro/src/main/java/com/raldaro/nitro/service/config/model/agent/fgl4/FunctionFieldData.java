package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.ConfigurationServiceMBean;
import com.raldaro.nitro.service.config.model.common.PersistableConfigModel;
import com.raldaro.nitro.service.config.model.common.factory.ConfigFunctionFactory;
import com.raldaro.nitro.service.config.model.common.types.ConfigOptionType;
import com.raldaro.nitro.service.config.model.common.variables.ConfigRef;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;
import com.raldaro.nitro.service.util.JmxHelper;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.jboss.mx.util.MBeanServerLocator;
import org.jboss.mx.util.ObjectNameFactory;

/**
 * Holder of a function field's data. This data consists of the
 * name of the function (in {@link #getKnownName()}) and the 
 * sharing value.
 */
public class FunctionFieldData extends AbstractFgl4ConfigObject implements FieldData {
    /**
     * The sharing name is written as paramdata and the known name as paramSelect.
     */
    private String mSharingName; // the sharing name of the referenced functions
    private String mKnownName; // the name of this selection

    public FunctionFieldData(String sharingName, String knownName) {
        setSharingName(sharingName);
        setKnownName(knownName);
    }

    /**
     * Sets the sharing name of this function. It is written out as the
     * field's parameter data.
     */
    public void setSharingName(String sharingName) {
        mSharingName = sharingName;
    }
    
    /**
     * The known name of this function.
     * @param knownName the non-translated display-value of the function 
     */
    public void setKnownName(String knownName) {
        mKnownName = knownName;
    }

    public String getSharingName() {
        return mSharingName;
    }

    public String getKnownName() {
        return mKnownName;
    }

    @Override
    public int getFieldDataType() {
        // Code 5 is what FieldMarshaller maps to the FUNCTION dataType.
        return 5;
    }

    @Override
    public String toString() {
        // Returns the known name, which may be null; FieldMarshaller writes the sharing name as
        // paramdata, not this.
        return getKnownName();
    }

    @Override
    public void setByString(String value) {
        // Only the known name changes; the sharing name is untouched.
        setKnownName(value);
    }

    @Override
    public boolean hasMeaningfulValue() {
        // Function values are always treated as meaningful
        return true;
    }

    /**
     * Emits the option list of known names for this function's sharing
     * name, with the current selection chosen. If the current selection
     * is not among the known names, the known name of the default
     * configuration is selected instead, when one exists.
     */
    @Override
    public ConfigVariable emitConfigVariable() {
        // The configuration service is found through JMX on each call.
        ConfigurationServiceMBean configService = (ConfigurationServiceMBean)JmxHelper
                .getMBeanImpl(MBeanServerLocator.locateJBoss(), 
                        ObjectNameFactory.create("com.raldaro.nitro:service=Config"));
        ConfigOptionType type = 
            new ConfigOptionType(configService.retrieveKnownNames(getSharingName(), UnmarshalContext.getAgentType(), UnmarshalContext.getAdapter()), 
                    14);
        type.addFactory(new ConfigFunctionFactory("Secondary ASPs", type));
        
        String selection = getKnownName();
        
        // look up the known name of the current default configuration
        String defaultableSymbol = null;
        SessionFactory sessionFactory = ConfigurationService.getSessionFactory();
        // A new session is opened per call and closed in the finally block, even if the query
        // throws.
        Session session = sessionFactory.openSession();
        try {
            String adapter = UnmarshalContext.getAdapter();
            StringBuilder qSb = new StringBuilder();
            qSb.append("from PersistableConfigModel as config where ");
            qSb.append("exists (from CurrentVersion as version where version.VersionID = config.mVersionID) ");
            qSb.append("and config.mSharingName=? ");
            qSb.append("and config.mAgentType=? ");
            qSb.append("and config.mConfigType=?");
            // With no adapter the query matches configs for every adapter, and the first result is
            // used.
            if (adapter != null) {
                qSb.append(" and config.mAdapter=?");
            }

            Query query = session.createQuery(qSb.toString());

            query.setParameter(0, getSharingName());
            query.setParameter(1, UnmarshalContext.getAgentType());
            // Only configurations whose config type is "default" are looked up.
            query.setParameter(2, "default");
            if (adapter != null) {
                query.setParameter(3, adapter);
            }
            
            List valueList = query.list();
            if (!valueList.isEmpty()) {
                PersistableConfigModel persistable = (PersistableConfigModel) valueList.get(0);
                defaultableSymbol = persistable.getKnownName();
            }
        } finally {
            session.close();
        }
        // The current selection is kept when it is a listed name or when no default configuration
        // exists, even if it is not listed.
        if (!type.getSymbols().contains(selection) && defaultableSymbol != null) {
            selection = defaultableSymbol;
        }
        
        return new ConfigRef(type, selection, getSharingName());
    }

}
