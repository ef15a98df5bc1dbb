package com.raldaro.nitro.service.baseline;

import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.DeploymentSupportException;
import com.raldaro.nitro.service.NitrogenBroadcastingService;
import com.raldaro.nitro.service.sl.Service;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.EntityLookupSupport;
import com.raldaro.nitro.service.util.HibernateHelper;

import java.util.Collection;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * Baseline configuration service.
 */
public class BaselineConfigService extends AbstractNitrogenService implements BaselineConfigServiceMBean, 
        NitrogenBroadcastingService, EntityLookupSupport
{
    private SessionFactory mSessionFactory;
    private static final Service SERVICE_TYPE = Service.BASELINE_CONFIG;

    public BaselineConfigService() {}

    /**
     * Setter for session factory.
     * @param sessionFactory the session factory to use
     */
    public void setSessionFactory(SessionFactory sessionFactory)
    {
        mSessionFactory = sessionFactory;
    }

    public void deployObject(Object object, String cartridgeName, String cartridgeVersion, String username)
            throws DeploymentSupportException
    {
        // Cartridge deploys are saved as not user-created and become current only through the
        // normal save rules, whereas a force deploy uses SAVE_FORCE_MAKE_CURRENT.
        persist((BaselineConfigEntry) object, HibernateHelper.OperationVersionable.SAVE_MAKE_CURRENT, false);
    }

    public void undeployObject(Object object, String cartridgeName, String cartridgeVersion, String username,
            boolean isForUpgrade)
            throws DeploymentSupportException
    {
        // passes onto the Hibernate layer
        HibernateHelper.persist(HibernateHelper.OperationVersionable.DELETE_CURRENT, mSessionFactory, object, this,
                false, SERVICE_TYPE);
    }

    public void undeployObjectClean(Object object, String cartridgeName, String cartridgeVersion, String username)
            throws DeploymentSupportException
    {
        // passes onto the Hibernate layer
        HibernateHelper.persist(HibernateHelper.OperationVersionable.DELETE_CURRENT_FORCE, mSessionFactory, object,
                this, false, SERVICE_TYPE);
    }

    public void importObject(Object object, String username)
            throws DeploymentSupportException
    {
        // Imports are flagged as user-created, unlike cartridge deploys, and are forced to become
        // current.
        persist((BaselineConfigEntry) object, HibernateHelper.OperationVersionable.SAVE_FORCE_MAKE_CURRENT, true);
    }

    public void forceDeployObject(Object object, String cartridgeName, String cartridgeVersion, String username)
            throws DeploymentSupportException
    {
        persist((BaselineConfigEntry) object, HibernateHelper.OperationVersionable.SAVE_FORCE_MAKE_CURRENT, false);
    }

    /**
     * Saves the object in the database. Must have a unique identifier.
     *
     * @param entry BaselineConfigEntry
     * @param op save or delete
     * @param isUserCreated Whether or not created in UI or deployed from cartridge.
     */
    private void persist(BaselineConfigEntry entry, HibernateHelper.OperationVersionable op, boolean isUserCreated)
    {
        HibernateHelper.persist(op, mSessionFactory, entry, this, isUserCreated, SERVICE_TYPE);
    }

    /**
     * Get the {@link com.raldaro.nitro.service.sl.interfaces.EntityInfo} object by it's id.
     *
     * @param id of the object
     *
     * @return the {@link com.raldaro.nitro.service.sl.interfaces.EntityInfo} object by it's id, or null if
     * it can't be found.
     */
    public EntityInfo getByID(String id)
    {
        Session session = mSessionFactory.openSession();
        try
        {
            session.enableFilter("currentVersion");

            // With the currentVersion filter on, only the current version of each id is queried,
            // so uniqueResult gets at most one row; none gives null.
            Query query = session.createQuery("from BaselineConfigEntry where mId = ?");
            query.setString(0, id);


            return (EntityInfo) query.uniqueResult();
        }
        finally
        {
            session.close();
        }
    }

    /**
     * Returns a collection of all baseline configurations for UI use.
     *
     * @return all configurations
     */
    public Collection<BaselineConfigEntry> queryAllConfigs()
    {
        Session session = mSessionFactory.openSession();
        try
        {
            // Without this filter every stored version would be returned, not just the current
            // ones.
            session.enableFilter("currentVersion");

            Query query = session.createQuery("from BaselineConfigEntry");
            // The list is fully loaded before the session closes, so callers can use it after this
            // method returns.
            return query.list();
        }
        finally
        {
            session.close();
        }
    }

    /**
     * Returns a collection of baseline configuration for a baseline type.
     *
     * @param baselineType type of baseline
     *
     * @return the configurations
     */
    Collection<BaselineConfigEntry> loadConfigs(String baselineType)
    {
        Session session = mSessionFactory.openSession();
        try
        {
            // Both filters apply together: only current versions of the given baseline type are
            // returned.
            session.enableFilter("BaselineType").setParameter("BaselineType", baselineType);
            session.enableFilter("currentVersion");

            Query query = session.createQuery("from BaselineConfigEntry");
            return query.list();
        }
        finally
        {
            session.close();
        }
    }

    /**
     * Undeploys a baseline config. Should only be used for debugging/test purposes or as a last resort.
     * 
     * @param id baseline config id
     */
    public void diagnosticUndeployConfig(String id)
    {
        // a bare entry carrying only the id identifies the config to remove
        BaselineConfigEntry object = new BaselineConfigEntry();
        object.setId(id);
        // Forced delete flagged as user-created; it removes the current entry whatever its
        // cartridge origin.
        persist(object, HibernateHelper.OperationVersionable.DELETE_CURRENT_FORCE, true);
    }

}
