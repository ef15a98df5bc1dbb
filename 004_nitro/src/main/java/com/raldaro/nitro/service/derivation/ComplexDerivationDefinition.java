package com.raldaro.nitro.service.derivation;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.unit.Unit;
import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.service.CartridgeDeployable;
import com.raldaro.nitro.service.ManagedObject;
import com.raldaro.nitro.service.Versionable;
import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;
import com.raldaro.nitro.service.data.DataServiceMBean;
import com.raldaro.nitro.service.query.QueryServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationCalculationInfoInterface;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationCalculationInterface;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationInterface;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.util.ObjectCloner;
import com.raldaro.nitro.service.util.ThreadLocalLogOncePolicy;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * This stores a derivation definition whose value is computed as the result of
 * an expression on some number of other monitored properties.
 * <p/>
 * The derivation is constructed as a set of
 * {@link com.raldaro.nitro.service.derivation.DerivationCalculation} objects.
 * Together, they define a set of {@link com.raldaro.nitro.service.derivation.DerivationRulette} objects
 * that produce metric values based on these observations.
 * <p/>
 * Once an instance {@link #isManaged()}, it becomes read-only.
 */
public class ComplexDerivationDefinition implements ManagedObject, Serializable, Versionable, CartridgeDeployable, DerivationInterface,
        IUnmarshallable, IMarshallable {

    private static final long serialVersionUID = 1476266106931641319L;

    // The log "once" policy for the class.
    private static final ThreadLocalLogOncePolicy sLogOncePolicy = new ThreadLocalLogOncePolicy();

    // The category for logging information
    private static final LogCategory CAT = LogCategory.getInstance(ComplexDerivationDefinition.class, sLogOncePolicy);

    // The agent that maintains the state
    private transient DerivationService mDerivationService;

    // Unique id string for this entity
    private String mId;

    // The version ID for this entity, for auditing.
    private String mVersionID;

    // The creation time of this entity, for auditing.
    private Timestamp mCreatedTimestamp;

    // The deployment flag, used for auditing
    private boolean mIsUserCreated;

    // The cartridge name from which this definition originated
    private String mCartridgeName;

    // The version of the cartridge this definition came from
    private String mCartridgeVersion;

    // User defined comments for this derivation
    private String mComments;

    // The property name defined by this derivation
    private String mPropertyName;

    // The unit name defined by this derivation, if the value type is metric
    private String mUnitName;

    // The type of the value provided by this derivation. Could be metric
    // (default), or indicator, etc
    private String mValueType;

    // The set of calculations in this complex derivation definition
    private ArrayList<DerivationCalculation> mCalculations = new ArrayList<DerivationCalculation>(4);

    // Indicate whether or not this definition is managed (untouchable)
    private transient boolean mManaged = false;

    // The rulette map for this derivation, index based coord to rulette
    private transient Map<String, DerivationRulette> mRuletteAllocationMap;

    /**
     * Builds a complex definition holding exactly one calculation converted from the simple
     * definition. The unit is copied through setUnitName, so an empty unit name becomes null here
     * too.
     */
    static ComplexDerivationDefinition convert(DerivationDefinition definition) {
        ComplexDerivationDefinition newDef = new ComplexDerivationDefinition();
        newDef.setId(definition.getId());
        newDef.setVersionID(definition.getVersionID());
        newDef.setCreatedTimestamp(definition.getCreatedTimestamp());
        newDef.setCartridgeName(definition.getCartridgeName());
        newDef.setCartridgeVersion(definition.getCartridgeVersion());
        newDef.setPropertyName(definition.getPropertyName());
        newDef.setComments(definition.getComments());
        newDef.setIsUserCreated(definition.getIsUserCreated());
        newDef.setUnitName(definition.getUnitName());
        newDef.setValueType(definition.getValueType());
        newDef.addCalculation(DerivationCalculation.convert(definition));
        return newDef;
    }

    /**
     * Package-private constructor; instances are created through convert()
     * or by the JiBX binding.
     */
    ComplexDerivationDefinition() {
        // The default value type is incoming metrics.
        mValueType = "Metric";
    }

    /**
     * Gets the unique ID associated with this entity. There is no
     * implementation specific meaning of the ID except that it is unique
     * per entity.
     *
     * @return The unique identifier for this entity.
     */
    public String getId() {
        return mId;
    }

    /**
     * Sets the unique ID associated with this entity. It is up to the
     * implementation and context to guarantee uniqueness.
     *
     * @param id The unique identifier for the entity. This cannot be null.
     */
    public void setId(String id) {
        mId = id;
    }

    /**
     * Versioning accessors are not guarded by checkNotManaged, so audit fields can still change
     * after the definition becomes managed.
     */
    public String getVersionID() {
        return mVersionID;
    }

    public void setVersionID(String versionID) {
        mVersionID = versionID;
    }

    public Timestamp getCreatedTimestamp() {
        return mCreatedTimestamp;
    }

    /**
     * No separate modification time is kept, so the last-changed time is always the creation
     * timestamp.
     */
    public Timestamp getLastChanged() {
        return getCreatedTimestamp();
    }

    public void setCreatedTimestamp(Timestamp createdTimestamp) {
        mCreatedTimestamp = createdTimestamp;
    }

    /**
     * Same as getIsUserCreated, under the name the service layer reads.
     */
    public boolean isUserCreated() {
        return getIsUserCreated();
    }

    public boolean getIsUserCreated() {
        return mIsUserCreated;
    }

    public void setIsUserCreated(boolean isUserCreated) {
        mIsUserCreated = isUserCreated;
    }

    /**
     * Only the version ID is cleared; the created timestamp and the user-created flag are kept.
     */
    public void clearVersioningInfo() {
        setVersionID(null);
    }

    public String getCartridgeName() {
        return mCartridgeName;
    }

    public void setCartridgeName(String name) {
        mCartridgeName = name;
    }

    public String getCartridgeVersion() {
        return mCartridgeVersion;
    }

    public void setCartridgeVersion(String version) {
        mCartridgeVersion = version;
    }

    /**
     * The name of this derivation is its property name.
     */
    public String getName() {
        // The name and the property name are the same value, so renaming the property renames the
        // derivation.
        return getPropertyName();
    }

    public String getComments() {
        return mComments;

    }

    public void setComments(String comments) {
        checkNotManaged();
        this.mComments = comments;
    }

    public String getUnitName() {
        return mUnitName;
    }

    /**
     * Sets the name of the unit for this derivation.
     *
     * @param unitName The name of the unit. Empty string or null should be used when
     *                 unit does not apply (ie scalar type).
     */
    public void setUnitName(String unitName) {
        checkNotManaged();
        // Empty string and null are both stored as null, so validate and getUnit treat "no unit"
        // the same way whichever one the caller passed.
        if (unitName != null && unitName.equals("")) {
            this.mUnitName = null;
        } else {
            this.mUnitName = unitName;
        }
    }

    public String getValueType() {
        return mValueType;
    }

    /**
     * Sets the value type for this definition. This will control how the
     * results are used by the system.
     *
     * @param valueType The value type for the definition, e.g. "Metric".
     */
    public void setValueType(String valueType) {
        checkNotManaged();
        this.mValueType = valueType;
    }

    /**
     * @return A thread safe deep copy of this instance
     */
    public Object getEntityObject() {
        // A deep copy disentangles the complex object graph.
        return (ComplexDerivationDefinition) ObjectCloner.deepCopy(this);
    }

    /**
     * Each incoming calculation is deep copied and re-pointed at this definition, so the caller's
     * list and objects are never shared with this instance.
     */
    @SuppressWarnings("unchecked")
    public void setCalculationList(List<DerivationCalculationInterface> calculationList) {
        checkNotManaged();
        // Throws NullPointerException on a null list. An empty list leaves the definition with no
        // calculations.
        mCalculations = new ArrayList<DerivationCalculation>(calculationList.size());
        for (DerivationCalculationInterface calculation : calculationList) {
            DerivationCalculation cal = (DerivationCalculation) ObjectCloner.deepCopy(calculation);
            mCalculations.add(cal);
            cal.setDerivationDefinition(this);
        }
    }

    /**
     * The list of defined derivation calculations, in order. Modifications made to this
     * list do not save the derivation calculations.
     *
     * @return A list of derivation calculations for this complex derivation definition.
     */
    @SuppressWarnings("unchecked")
    public List<DerivationCalculationInterface> getCalculationList() {
        // Every element is deep copied, so edits to the returned calculations have no effect here.
        // Use getCalculationInfoList when the copy cost matters.
        List<DerivationCalculationInterface> calculationList = new ArrayList<DerivationCalculationInterface>(mCalculations.size());
        for (DerivationCalculation calculation : mCalculations) {
            calculationList.add((DerivationCalculation) ObjectCloner.deepCopy(calculation));
        }
        return calculationList;
    }

    /**
     * Gets the list of derivation definitions as read-only access.
     * <p/>
     * The end result is the same as {@link #getCalculationList()} but the
     * intent here is to not allow the potentially expensive deep-clone. It
     * should be considered a programming error to modify one of the calculations
     * from the returned list.
     */
    public List<DerivationCalculationInfoInterface> getCalculationInfoList() {
        // Only the list is new; the elements are the live calculations.
        return new ArrayList<DerivationCalculationInfoInterface>(mCalculations);
    }

    /**
     * @return True if the derivation produces a metric value.
     */
    public boolean isMetricDerivation() {
        // Throws NullPointerException if the value type was set to null, which setValueType
        // allows.
        return mValueType.equals("Metric");
    }

    public boolean isManaged() {
        return mManaged;
    }

    /**
     * The number of rulettes running for all calculations of the definition.
     */
    public int getRuletteCount() {
        int count = 0;
        for (DerivationCalculation calculation : mCalculations) {
            count += calculation.getRulettes().size();
        }
        return count;
    }

    /**
     * Managed state is pushed down to every calculation so they become read-only together with the
     * definition. There is no way to go back to unmanaged.
     */
    public void setManaged() {
        this.mManaged = true;
        for (DerivationCalculation calculation : mCalculations) {
            calculation.setManaged();
        }
    }

    /**
     * This should be used at the start of every set method to ensure that
     * the instance is not yet managed.
     */
    protected void checkNotManaged() {
        if (mManaged) {
            throw new IllegalStateException("Attempting to update a managed object.");
        }
    }

    /**
     * @return The derivation service for this derivation
     */
    DerivationService getDerivationService() {
        return mDerivationService;
    }

    /**
     * Gets the name of the derivation property.
     *
     * @return The name of the property.
     */
    public String getPropertyName() {
        return mPropertyName;
    }

    /**
     * Sets the name of the property whose value is derived from the
     * calculations.
     *
     * @param propertyName The name of the property
     */
    public void setPropertyName(String propertyName) {
        // Unlike the other setters, this one does not call checkNotManaged, so the property name
        // stays writable on a managed instance.
        this.mPropertyName = propertyName;
    }

    /**
     * @return A newly created calculation instance.
     */
    public DerivationCalculation createCalculation() {
        checkNotManaged();
        // The new calculation is appended last, which makes it last in execution order.
        DerivationCalculation derivationCalculation = new DerivationCalculation(this);
        mCalculations.add(derivationCalculation);
        return derivationCalculation;
    }

    /**
     * Adds a calculation to this complex derivation definition..
     *
     * @param derivationCalculation The calculation to add.
     */
    private void addCalculation(DerivationCalculation derivationCalculation) {
        checkNotManaged();
        mCalculations.add(derivationCalculation);
        derivationCalculation.setDerivationDefinition(this);
    }

    /**
     * Gets a quick snapshot of the diagnostic information about this particular
     * derivation instance.
     *
     * @param os The stream to write the diagnostic information.
     */
    public void diagnosticSnapshot(PrintStream os) {
        os.println(this.toString() + " : ");
        for (DerivationCalculation calculation : mCalculations) {
            calculation.diagnosticSnapshot(os);
        }
        os.println();
    }

    /**
     * Starts this derivation definition, if it wasn't already started
     *
     * @param derivationService The service instance the derivation definition belongs to
     */
    public void start(DerivationService derivationService) {
        // The rulette map is built fresh and shared by every calculation in order. Later
        // calculations can therefore see the rulettes that earlier ones allocated.
        this.mDerivationService = derivationService;

        Map<String, DerivationRulette> ruletteAllocationMap = new HashMap<String, DerivationRulette>(4);
        for (DerivationCalculation calculation : mCalculations) {
            // Calculations that are already running keep their rulettes but add none to the new
            // map. This means a second start can leave the map without their entries.
            if (calculation.isStarted()) {
                CAT.debug("Calculation " + calculation + " already started, skipping it...");
                continue;
            }
            try {
                calculation.start(this, ruletteAllocationMap);
            } catch (DerivationDefinitionException e) {
                CAT.log("DefinitionStartFailure", new Object[]{calculation}, e);
                // The first failure stops processing. Later calculations stay unstarted, but the
                // partly filled map is still installed below.
                break;
            }
        }
        this.mRuletteAllocationMap = ruletteAllocationMap;
    }

    /**
     * Stops the calculation.
     *
     * @param derivationService The service instance the derivation definition belongs to
     * @return true, if the method succeeds in stopping everything cleanly
     */
    public boolean stop(DerivationService derivationService) {
        // Stop keeps going after a failure so that every calculation gets a stop attempt. The
        // false result only reports that at least one of them failed.
        this.mDerivationService = derivationService;
        boolean result = true;
        for (DerivationCalculation calculation : mCalculations) {
            try {
                calculation.stop(this);
            } catch (DerivationDefinitionException e) {
                CAT.log("DefinitionStopFailure", new Object[]{calculation}, e);
                result = false;
            }
        }
        return result;
    }

    public void syncTopology(DerivationDependencyGraph dependencyGraph, TopologyServiceMBean topologyServiceMBean, CanonicalFactory canonicalFactory, QueryServiceMBean queryServiceMBean, DataServiceMBean dataServiceMBean) {
        // After the first failing calculation, every later calculation is stopped rather than
        // synced. The assumption is that later calculations depend on the earlier ones in order.
        boolean hasError = false;
        Map<String, DerivationRulette> ruletteAllocationMap = new HashMap<String, DerivationRulette>(4);
        for (DerivationCalculation calculation : mCalculations) {
            try {
                if (hasError) {
                    calculation.stop(this);
                    continue;
                }
                // Calculations that are in error or not yet started are restarted instead of
                // synced, which gives them a chance to recover on each sync.
                if (!calculation.hasError() && calculation.isStarted()) {
                    calculation.syncTopology(dependencyGraph, topologyServiceMBean, canonicalFactory, queryServiceMBean, dataServiceMBean, ruletteAllocationMap);
                } else {
                    calculation.start(this, ruletteAllocationMap);
                }
            } catch (DerivationDefinitionException e) {
                CAT.log("DefinitionSyncFailure", new Object[]{calculation}, e);
                hasError = true;
            }
        }

        // The previous map is replaced by the newly built one, so rulettes owned by calculations
        // stopped above are not listed.
        this.mRuletteAllocationMap = ruletteAllocationMap;
    }

    /**
     * Re-schedule all the rulettes based on derivation batch rate.
     */
    public void rescheduleEvaluation() {
        for (DerivationCalculation calculation : mCalculations) {
            try {
                calculation.rescheduleEvaluation();
            } catch (DerivationDefinitionException e) {
                CAT.log("failureRescheduleRunningDerivation", new Object[]{calculation}, e);
                // A failure is recorded on the calculation and the loop moves on, so one bad
                // calculation does not block rescheduling of the rest.
                calculation.setRuletteError(e.toString());
            }
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The calculations' back-references to this definition are restored after deserialization.
        // The transient service, rulette map, and managed flag come back empty or false.
        in.defaultReadObject();
        for (DerivationCalculation calculation : mCalculations) {
            calculation.setDerivationDefinition(this);
        }
    }

    /**
     * Ensures the definition is valid.
     *
     * @param derivationService The agent that verifies the definition
     * @throws DerivationDefinitionException Thrown when definition validation fails with
     *                                       some valid message
     */
    public void validate(DerivationService derivationService)
            throws DerivationDefinitionException {
        // A metric must have a unit that Unit.getUnit resolves. Any other value type must have no
        // unit name at all. This throws NullPointerException if the value type is null.
        if (getValueType().equals("Metric")) {
            if (getUnit() == null) {
                throw new DerivationDefinitionException("No valid unit defined");
            }
        } else if (getUnitName() != null) {
            throw new DerivationDefinitionException("Non-metric value type should not have a unit");
        }
        for (DerivationCalculation calculation : mCalculations) {
            calculation.validate(derivationService);
        }
    }

    /**
     * @return The unit for this derivation definition.
     */
    Unit getUnit() {
        return mUnitName == null ? null : Unit.getUnit(mUnitName);
    }

    /**
     * Gets the list of rulettes allocated for this derivation.
     *
     * @return The list of rulettes
     */
    public Collection<DerivationRulette> getRulettes() {
        if (mRuletteAllocationMap != null) {
            return Collections.unmodifiableCollection(mRuletteAllocationMap.values());
        }
        return Collections.emptyList();
    }

    /**
     * This captures a reference to the calculation that is in error, if
     * any. Only a single calculation is tracked.
     */
    private transient DerivationCalculation mErrorCalculation = null;

    /**
     * Indicates if this derivation has an error in one of its calculations.
     *
     * @return true, if there are any calculations in error.
     */
    public boolean hasError() {
        return mErrorCalculation != null;
    }

    /**
     * Sets the error calculation for this definition. If the error is from
     * some other source then the calculation reference should be null.
     *
     * @param calculation The calculation that has encountered an error or null.
     */
    public void setError(DerivationCalculation calculation) {
        // Only one error calculation is held, so a later error replaces an earlier one.
        mErrorCalculation = calculation;
    }

    /**
     * Clears the calculation-specific error from this definition. This should
     * only clear the error if the given calculation is the currently reported
     * error.
     *
     * @param calculation The calculation that caused an error previously.
     */
    public void clearError(DerivationCalculation calculation) {
        // Reference equality is used, so a calculation can only clear an error it reported itself.
        // Passing null clears an error that came from another source.
        if (mErrorCalculation == calculation) {
            mErrorCalculation = null;
        }
    }

    /**
     * Gets a count of the rulettes that have some error condition.
     *
     * @return The total number of rulettes in this derivation which have
     *         some error. Returns zero if there are no rulettes in an error
     *         state.
     */
    public int getErrorRuletteCount() {
        int total = 0;
        for (DerivationRulette rulette : getRulettes()) {
            // Disabled rulettes are counted as errors along with rulettes that report an error.
            if (rulette.hasError() || !rulette.isEnabled()) {
                ++total;
            }
        }
        return total;
    }

    /**
     * Gets the list of calculations that make up the complex derivation
     * definition.
     * <p/>
     * Note: This method provides access to the internal calculations, so
     * modification of the list would be produce undesirable results. Use
     * {@link #getCalculationList()} if it is to be modified.
     *
     * @return The list of calculations in execution order.
     */
    List<DerivationCalculation> getCalculations() {
        // This returns the live internal list, not a copy.
        return mCalculations;
    }

    public DerivationCalculation getCalculation(int index) {
        return mCalculations.get(index);
    }

    /**
     * Like setPropertyName, this does not check the managed state. The list is copied but the
     * calculations are not.
     */
    void setCalculations(List<DerivationCalculation> calcuations) {
        mCalculations = new ArrayList<DerivationCalculation>(calcuations);
        for (DerivationCalculation calculation : mCalculations) {
            calculation.setDerivationDefinition(this);
        }
    }

    @Override
    public String toString() {
        return "Complex derivation definition: " + mPropertyName + "(" + mComments + ")";
    }

    // JiBX marshalling functions.
    public static final String JiBX_bindingList =
            "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

    public int JiBX_getIndex() {
        // This binding index must match the unmarshaller and marshaller lookups below and the
        // generated binding factory.
        return 92;
    }

    public static ComplexDerivationDefinition JiBX_MonitoringPolicies_newinstance_1_0(
            UnmarshallingContext ctx)
            throws JiBXException {
        return new ComplexDerivationDefinition();
    }

    public final ComplexDerivationDefinition JiBX_MonitoringPolicies_unmarshalAttr_1_0(
            UnmarshallingContext ctx)
            throws JiBXException {
        ctx.pushTrackedObject(this);
        mId = ctx.attributeText(null, "id", null);
        mPropertyName = ctx.attributeText(null, "property-name", null);
        mComments = ctx.attributeText(null, "comments", null);
        mUnitName = ctx.attributeText(null, "unit-name", null);
        // A missing attribute falls back to the constructor default of "Metric".
        mValueType = ctx.attributeText(null, "value-type", "Metric");
        ctx.popObject();
        return this;
    }

    public final ComplexDerivationDefinition JiBX_MonitoringPolicies_unmarshal_1_0(
            UnmarshallingContext ctx)
            throws JiBXException {
        ctx.pushObject(this);
        if (ctx.getUnmarshaller(93).isPresent(ctx) == false) {
            // When no calculation element is present the list becomes empty.
            mCalculations = new ArrayList<DerivationCalculation>(4);
        } else {
            // An existing list is reused and appended to. A new list is created only when the
            // field is null.
            ArrayList coll = mCalculations;
            if (coll == null) {
                coll = JiBX_MungeAdapter.JiBX_cartridge_jibx_newinstance_1_2(ctx);
            }
            mCalculations = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_29(coll, ctx);
        }
        ctx.popObject();
        return this;
    }

    public void unmarshal(IUnmarshallingContext ctx)
            throws JiBXException {
        ctx.getUnmarshaller(92).unmarshal(this, ctx);
    }

    public final void JiBX_MonitoringPolicies_marshalAttr_1_0(
            MarshallingContext ctx)
            throws JiBXException {
        ctx.pushObject(this);
        MarshallingContext _internal_mctx = ctx;
        // Null fields are left out of the output, which makes them null again when read back.
        if (mId != null) {
            _internal_mctx = _internal_mctx.attribute(0, "id", mId);
        }
        if (mPropertyName != null) {
            _internal_mctx = _internal_mctx.attribute(0, "property-name", mPropertyName);
        }
        if (mComments != null) {
            _internal_mctx = _internal_mctx.attribute(0, "comments", mComments);
        }
        if (mUnitName != null) {
            _internal_mctx = _internal_mctx.attribute(0, "unit-name", mUnitName);
        }
        if (mValueType != null) {
            _internal_mctx.attribute(0, "value-type", mValueType);
        }
        ctx.popObject();
    }

    public final void JiBX_MonitoringPolicies_marshal_1_0(
            MarshallingContext ctx)
            throws JiBXException {
        ctx.pushObject(this);
        if (mCalculations != null) {
            JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_29(mCalculations, ctx);
        }
        ctx.popObject();
    }

    public void marshal(IMarshallingContext ctx)
            throws JiBXException {
        ctx.getMarshaller(92,
                "com.raldaro.nitro.service.derivation.ComplexDerivationDefinition").marshal(this, ctx);
    }
}
