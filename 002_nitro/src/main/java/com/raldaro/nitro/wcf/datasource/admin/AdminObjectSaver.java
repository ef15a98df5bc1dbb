/*
 * Gives admin savers a shared base: subclasses implement saveData and deleteData and reach the
 * back-end service interfaces through protected getters. Each getter asks the admin data source
 * for its service on first use and caches the result in a field. The data source itself is found
 * through DataSourceManager's instance handler and cached the same way. The validation hooks and
 * getNewInstanceObject return false or null unless a subclass overrides them.
 */
package com.raldaro.nitro.wcf.datasource.admin;

import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.licensing.Licensing;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryService;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleService;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.scripting.Scripting;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;
import com.raldaro.nitro.service.sl.interfaces.threshold.IThresholdService;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;
import com.raldaro.nitro.wcf.data.impl.TemporaryEditableAdminDataObject;
import com.raldaro.nitro.wcf.interfaces.AdminDataObjectInterface;
import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;
import com.raldaro.nitro.wcf.interfaces.exception.LicensingException;
import com.raldaro.nitro.wcf.interfaces.exception.SaveException;
import com.raldaro.nitro.wcf.type.ActionServiceWrapper;
import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.datasupport.datasource.DataSourceManager;
import com.raldaro.wcf.datasupport.datasource.InstanceHandler;

import java.util.Collection;
import java.util.Set;

public abstract class AdminObjectSaver {

    /**
     * Cached admin data source; stays null until getDataSource finds a registered instance, so the
     * lookup repeats on each call until one exists.
     */
    private AdminDataSource mDataSource = null;

    /**
     * Per-service caches filled by the getters below on their first call; a null result from the
     * data source leaves the field null, so the next call asks again.
     */
    private ActionServiceWrapper mActionService = null;
    private DerivationServiceInterface mDerivationService = null;
    private Licensing mLicenseService = null;
    private IQueryService mQueryService = null;
    private RegistryServiceInterface mRegistryService = null;
    private RuleService mRuleService = null;
    private ScheduleServiceInterface mScheduleService = null;
    private Scripting mScriptingService = null;
    private ISecurityService mSecurityService = null;
    private IThresholdService mThresholdService = null;
    private TopologyServiceInterface mTopologyService = null;

    // Lazily resolves the first registered admin data source instance.
    protected AdminDataSource getDataSource() {
        if (mDataSource == null) {
            // Only instances registered under this data source type id are considered.
            InstanceHandler dataSourceInstanceHandler = DataSourceManager.getInstanceHandler("foglight-5-admin");
            Collection<String> ids = dataSourceInstanceHandler.getInstanceIds();
            if (ids != null) {
                if (!ids.isEmpty()) {
                    // Takes whichever id the collection's iterator yields first; with several
                    // instances registered, the choice follows that collection's iteration order.
                    String datasourceId = ids.iterator().next();
                    // The cast requires the registered instance to be an AdminDataSource,
                    // otherwise a ClassCastException is thrown here.
                    mDataSource = (AdminDataSource)dataSourceInstanceHandler.getInstance(datasourceId);
                }
            }
        }

        // Null when no instance is registered; every service getter dereferences this result, so
        // each of them throws NullPointerException in that case.
        return mDataSource;
    }

    /**
     * Default returns null; subclasses can override it to supply a new object.
     */
    public Object getNewInstanceObject() throws RuntimeException {
        return null;
    }

    protected ActionServiceWrapper getActionService() {
        if (mActionService == null) {
            mActionService = getDataSource().getActionService();
        }
        return mActionService;
    }

    protected DerivationServiceInterface getDerivationService() {
        if (mDerivationService == null) {
            mDerivationService = getDataSource().getDerivationService();
        }
        return mDerivationService;
    }

    protected Licensing getLicensingService() {
        if (mLicenseService == null) {
            mLicenseService = getDataSource().getLicenseService();
        }
        return mLicenseService;
    }

    protected IQueryService getQueryService() {
        if (mQueryService == null) {
            mQueryService = getDataSource().getQueryService();
        }
        return mQueryService;
    }

    protected RegistryServiceInterface getRegistryService() {
        if (mRegistryService == null) {
            mRegistryService = getDataSource().getRegistryService();
        }
        return mRegistryService;
    }

    protected RuleService getRuleService() {
        if (mRuleService == null) {
            mRuleService = getDataSource().getRuleService();
        }
        return mRuleService;
    }

    protected ScheduleServiceInterface getScheduleService() {
        if (mScheduleService == null) {
            mScheduleService = getDataSource().getScheduleService();
        }
        return mScheduleService;
    }

    protected Scripting getScriptingService() {
        if (mScriptingService == null) {
            mScriptingService = getDataSource().getScriptingService();
        }
        return mScriptingService;
    }

    protected ISecurityService getSecurityService() {
        if (mSecurityService == null) {
            mSecurityService = getDataSource().getSecurityService();
        }
        return mSecurityService;
    }

    protected IThresholdService getThresholdService() {
        if (mThresholdService == null) {
            mThresholdService = getDataSource().getThresholdService();
        }
        return mThresholdService;
    }

    protected TopologyServiceInterface getTopologyService() {
        if (mTopologyService == null) {
            mTopologyService = getDataSource().getTopologyService();
        }
        return mTopologyService;
    }

    /**
     * Subclasses persist the edited temporary object and return the resulting DataObject,
     * reporting bad values, save failures and licensing problems through the declared exceptions.
     */
    public abstract DataObject  saveData(TemporaryEditableAdminDataObject tempObject) throws InvalidValueException,
            SaveException, LicensingException;

    /**
     * Subclasses remove each stored object in the given set, using the same exception types as
     * saveData.
     */
    public abstract void deleteData(Set<AdminDataObjectInterface> storedDataObject) throws SaveException,
            LicensingException, InvalidValueException;

    /**
     * Default validation hooks all return false; a subclass overrides the ones it supports.
     */
    public boolean validateData(TemporaryEditableAdminDataObject tempObject) throws Exception {
        return false;
    }
    public boolean validate(String fieldPath, String fieldName, Object value) throws Exception {
        return false;
    }

    /**
     * Variant that receives the field name split into parts together with the object holding the
     * value.
     */
    public boolean validate(String fieldPath, String[] fieldNameParts, DataObject tempObject) throws Exception {
        return false;
    }

}
