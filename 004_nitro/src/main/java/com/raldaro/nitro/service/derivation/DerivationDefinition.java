/*
 * Holds one derivation definition: a property name and domain query saying which topology objects
 * get a derived value, the expression text that computes it, and how evaluation is triggered
 * (data-driven, time-driven with a firing interval, or schedule-driven with a schedule and
 * entry/exit timing). The expression, comments, domain query, property name and the
 * setDataDriven/setTimeDriven/setScheduleDriven methods all call checkNotManaged, so after
 * setManaged those edits throw, and the triggering schedule is marked managed as well. validate
 * checks the interval, value type and unit against any existing property on the domain query's
 * scoping type. diagnosticSnapshot prints per-rulette status, and the JiBX methods read and write
 * the definition as XML attributes plus expression and schedule content.
 */
package com.raldaro.nitro.service.derivation;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.unit.Unit;
import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.CartridgeDeployable;
import com.raldaro.nitro.service.ManagedObject;
import com.raldaro.nitro.service.Versionable;
import com.raldaro.nitro.service.data.DataServiceMBean;
import com.raldaro.nitro.service.query.QueryServiceMBean;
import com.raldaro.nitro.service.rule.expression.Expression;
import com.raldaro.nitro.service.rule.rule.Rule;
import com.raldaro.nitro.service.schedule.NamedScheduleReference;
import com.raldaro.nitro.service.schedule.Schedule;
import com.raldaro.nitro.service.schedule.ScheduleFactory;
import com.raldaro.nitro.service.schedule.ScheduleTrigger;
import com.raldaro.nitro.service.scripting.ScriptingServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;
import com.raldaro.nitro.service.sl.jibx.EnumType;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.util.ThreadLocalLogOncePolicy;
import com.raldaro.nitro.util.JibxHelper;
import com.raldaro.nitro.util.annotation.Hibernated;
import com.raldaro.wcf.data.wcfdo.Type;

import java.io.PrintStream;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.UnrecoverableException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * The transient fields (parsed expression, owning service, rulettes, error state, managed and
 * scheduled flags) are left out of Java serialization, and the XML marshal methods do not write
 * them either.
 */
@Hibernated
public class DerivationDefinition implements ManagedObject, Serializable, Versionable, CartridgeDeployable, IUnmarshallable, IMarshallable
{
   private static final long serialVersionUID = 3772777813754535362L;

   private static final ThreadLocalLogOncePolicy sLogOncePolicy = new ThreadLocalLogOncePolicy();
   private static final LogCategory CAT = LogCategory.getInstance(DerivationDefinition.class, sLogOncePolicy);

   private String mId;

   @Override
   public String getId()
   {
      return mId;
   }

   public void setId(String id)
   {
      mId = id;
   }

   private String mVersionID;

   @Override
   public String getVersionID()
   {
      return mVersionID;
   }

   public void setVersionID(String versionID)
   {
      mVersionID = versionID;
   }

   private Timestamp mCreatedTimestamp;

   @Override
   public Timestamp getCreatedTimestamp()
   {
      return mCreatedTimestamp;
   }

   public void setCreatedTimestamp(Timestamp createdTimestamp)
   {
      mCreatedTimestamp = createdTimestamp;
   }

   private boolean mIsUserCreated;

   @Override
   public boolean getIsUserCreated()
   {
      return mIsUserCreated;
   }

   public void setIsUserCreated(boolean isUserCreated)
   {
      mIsUserCreated = isUserCreated;
   }

   /**
    * Only the version ID is cleared; the created timestamp and the user-created flag keep their
    * values.
    */
   @Override
   public void clearVersioningInfo()
   {
      setVersionID(null);
   }

   private String mCartridgeName;

   @Override
   public String getCartridgeName()
   {
      return mCartridgeName;
   }

   public void setCartridgeName(String name)
   {
      this.mCartridgeName = name;
   }

   private String mCartridgeVersion;

   @Override
   public String getCartridgeVersion()
   {
      return mCartridgeVersion;
   }

   public void setCartridgeVersion(String version)
   {
      this.mCartridgeVersion = version;
   }


   /** by default, trigger without data existing */
   private boolean mTriggerWithoutData = true;
   /**
    * Milliseconds between firings for time-driven derivations, as diagnosticSnapshot prints it
    * with "ms"; zero means unset, and validate rejects zero or negative values only when the
    * trigger type is TIME_DRIVEN.
    */
   private long mFiringInterval;
   /**
    * Carried through XML as the default-value attribute; when null the attribute is left out on
    * marshal.
    */
   private String mDefaultValue = null;

   private String mExpressionText;
   /**
    * Transient, so unlike mExpressionText it is not kept across Java serialization.
    */
   private transient Expression mExpression = null;

   /**
    * Compared by name with "Metric" to decide whether a unit is required, and in validate with the
    * type name of an existing property.
    */
   private String mValueType;
   private String mUnitName;
   /**
    * Used only while the trigger type is SCHEDULE_DRIVEN; setDataDriven and setTimeDriven reset it
    * to null.
    */
   private Schedule mTriggeringSchedule = null;
   /**
    * TRIGGER_ENTER is also what setScheduleTriggerTimingString restores when given null.
    */
   private ScheduleTrigger.TriggerTiming mScheduleTriggerTiming = ScheduleTrigger.TriggerTiming.TRIGGER_ENTER;

   private transient DerivationService mDerivationService = null;

   /**
    * Nothing in this class sets it back to false, so once setManaged runs, every checkNotManaged
    * call throws.
    */
   private transient boolean mManaged = false;

   /**
    * getRulettes reads this field once into a local, so a null field yields an empty list rather
    * than a failure.
    */
   private transient ConcurrentHashMap<String, DerivationRulette> mDerivationRulettes = null;

   /**
    * The flag and mErrorMessage are set together by setError.
    */
   private transient boolean mError;
   private transient String mErrorMessage = null;

   
   /**
    * New definitions are data-driven with no firing interval, "Metric" typed, and trigger without
    * data through the field initializer.
    */
   public DerivationDefinition()
   {
      this.mFiringInterval = 0;
      this.mTriggerType = Rule.TriggerType.DATA_DRIVEN;
      this.mValueType = "Metric";
   }
   
   public Expression getExpression()
   {
      return mExpression;
   }

   public String getExpressionText()
   {
      return mExpressionText;
   }

   public void setExpressionText(String expression)
   {
      checkNotManaged();
      this.mExpressionText = expression;
   }

   private String mComments;

   public String getComments()
   {
      return mComments;
   }

   public void setComments(String comments)
   {
      checkNotManaged();
      this.mComments = comments;
   }

   private String mPropertyName;
   private String mDomainQuery;
   private Rule.TriggerType mTriggerType;

   public String getDomainQuery()
   {
      return mDomainQuery;
   }

   public void setDomainQuery(String domainQuery)
   {
      checkNotManaged();
      this.mDomainQuery = domainQuery;
   }

   public long getFiringInterval()
   {
      return mFiringInterval;
   }

   /**
    * Unlike setTimeDriven, this neither changes the trigger type nor checks the managed flag.
    */
   public void setFiringInterval(long firingInterval)
   {
      this.mFiringInterval = firingInterval;
   }

   /**
    * Fails with a NullPointerException if the trigger type is null.
    */
   public String getTriggerTypeString()
   {
      return mTriggerType.name();
   }

   /**
    * valueOf needs the exact constant name: an unknown name throws IllegalArgumentException and
    * null throws NullPointerException.
    */
   public void setTriggerTypeString(String triggerType)
   {
      mTriggerType = Rule.TriggerType.valueOf(triggerType);
   }

   public boolean isTriggerWithoutData()
   {
      return mTriggerWithoutData;
   }

   public void setTriggerWithoutData(boolean triggerWithoutData)
   {
      this.mTriggerWithoutData = triggerWithoutData;
   }

   /**
    * Returns null for anything but schedule-driven definitions, which makes the marshal step omit
    * the timing attribute.
    */
   public String getScheduleTriggerTimingString()
   {
      if (mTriggerType == Rule.TriggerType.SCHEDULE_DRIVEN)
      {
         return mScheduleTriggerTiming.name();
      }
      return null;
   }

   /**
    * Null falls back to TRIGGER_ENTER; an unknown name throws IllegalArgumentException from
    * valueOf.
    */
   public void setScheduleTriggerTimingString(String triggerTiming)
   {
      if (triggerTiming != null)
      {
         mScheduleTriggerTiming = ScheduleTrigger.TriggerTiming.valueOf(triggerTiming);
      }
      else
      {
         mScheduleTriggerTiming = ScheduleTrigger.TriggerTiming.TRIGGER_ENTER;
      }
   }

   public String getUnitName()
   {
      return mUnitName;
   }

   public void setUnitName(String unitName)
   {
      // An empty name becomes null, so validate treats it as "no unit" and the marshal step omits
      // unit-name.
      if(unitName != null && unitName.equals("")){
         unitName = null;
      }
      this.mUnitName = unitName;
   }

   public String getValueType()
   {
      return mValueType;
   }

   public void setValueType(String valueType)
   {
      this.mValueType = valueType;
   }

   /**
    * Switches to time-driven and drops any schedule; the interval is not checked here but by
    * validate.
    */
   public void setTimeDriven(long firingInterval)
   {
      checkNotManaged();
      mTriggerType = Rule.TriggerType.TIME_DRIVEN;
      this.mFiringInterval = firingInterval;
      mTriggeringSchedule = null;
   }

   /**
    * Wraps the ID in a named schedule reference from ScheduleFactory; getTriggeringScheduleId
    * later returns that same ID.
    */
   public void setScheduleDriven(String scheduleId, ScheduleTrigger.TriggerTiming triggerTiming)
   {
      checkNotManaged();
      mTriggerType = Rule.TriggerType.SCHEDULE_DRIVEN;
      mTriggeringSchedule = ScheduleFactory.getInstance().createNamedScheduleReference(scheduleId);
      mScheduleTriggerTiming = triggerTiming;
   }

   /**
    * Stores the given schedule object as is; it is marked managed only when setManaged runs on
    * this definition.
    */
   public void setScheduleDriven(Schedule schedule, ScheduleTrigger.TriggerTiming triggerTiming)
   {
      checkNotManaged();
      mTriggerType = Rule.TriggerType.SCHEDULE_DRIVEN;
      mTriggeringSchedule = schedule;
      mScheduleTriggerTiming = triggerTiming;
   }

   public String getPropertyName()
   {
      return this.mPropertyName;
   }

   /**
    * Example: property "load" with domain query "q" gives "load on (q)"; a null field prints as
    * "null".
    */
   public String getName()
   {
      return this.mPropertyName + " on (" + this.mDomainQuery + ")";
   }

   public void setPropertyName(String propertyName)
   {
      checkNotManaged();
      this.mPropertyName = propertyName;
   }

   public Rule.TriggerType getTriggerType()
   {
      return mTriggerType;
   }

   /**
    * Resets the interval to 0 and drops the schedule, matching the constructor's defaults.
    */
   public void setDataDriven()
   {
      checkNotManaged();
      mTriggerType = Rule.TriggerType.DATA_DRIVEN;
      mFiringInterval = 0;
      mTriggeringSchedule = null;
   }

   public ScheduleTrigger.TriggerTiming getScheduleTriggerTiming()
   {
      return mScheduleTriggerTiming;
   }

   public Schedule getTriggeringSchedule()
   {
      return mTriggeringSchedule;
   }

   public String getTriggeringScheduleId()
   {
      // Only named schedule references carry an ID; an inline schedule object, or any trigger type
      // other than SCHEDULE_DRIVEN, gives null.
      if ((mTriggerType == Rule.TriggerType.SCHEDULE_DRIVEN) && (mTriggeringSchedule != null) && (mTriggeringSchedule instanceof NamedScheduleReference))
      {
         return ((NamedScheduleReference) mTriggeringSchedule).getNameScheduleId();
      }
      return null;
   }

   protected String getTriggeringScheduleXML() throws JiBXException
   {
      // A schedule left over after the trigger type changed through setTriggerTypeString is not
      // serialized, because of the trigger-type check.
      if ((mTriggerType == Rule.TriggerType.SCHEDULE_DRIVEN) && (mTriggeringSchedule != null))
      {
         return JibxHelper.toXML(mTriggeringSchedule);
      }
      return null;
   }

   /**
    * A null XML string clears the schedule; unlike the setScheduleDriven methods, this does not
    * check the managed flag.
    */
   protected void setTriggeringScheduleXML(String xml) throws JiBXException
   {
      mTriggeringSchedule = (xml == null) ? null : (Schedule) JibxHelper.unmarshalXML(xml, Schedule.class);
   }

   public boolean isManaged()
   {
      return mManaged;
   }

   /**
    * Also marks the current triggering schedule managed, if there is one.
    */
   public void setManaged()
   {
      mManaged = true;
      if (mTriggeringSchedule != null)
      {
         mTriggeringSchedule.setManaged();
      }
   }

   protected void checkNotManaged()
   {
      if (mManaged)
      {
         // Callers get an unchecked IllegalStateException, so an edit to a managed definition
         // surfaces at the call site.
         throw new IllegalStateException("Attempting to update a managed object.");
      }
   }

   public boolean hasError()
   {
      return mError;
   }

   /**
    * This and the three accessors below require mDerivationService to be set, or the call fails
    * with a NullPointerException.
    */
   private TopologyServiceMBean getTopologyService()
   {
      return mDerivationService.getTopologyServiceMBean();
   }

   private ScriptingServiceMBean getScriptingService()
   {
      return mDerivationService.getScriptingServiceMBean();
   }

   private DataServiceMBean getDataService()
   {
      return mDerivationService.getDataServiceMBean();
   }

   private CanonicalFactory getCanonicalFactory()
   {
      return mDerivationService.getCanonicalFactoryServiceMBean();
   }

   private boolean isMetricDerivation()
   {
      // Expects a non-null value type; a null one throws NullPointerException.
      return mValueType.equals("Metric");
   }

   public Collection<DerivationRulette> getRulettes()
   {
      ConcurrentHashMap<String, DerivationRulette> rulettes = mDerivationRulettes;
      // When rulettes exist this returns the map's live values view rather than a copy.
      return (rulettes == null) ? new ArrayList<DerivationRulette>(0) : rulettes.values();
   }

   /**
    * Marks the definition itself in error: getErrorRuletteCount then reports 0, and
    * diagnosticSnapshot ends with this message in place of the rulette summary.
    */
   protected void setError(String message)
   {
      mErrorMessage = message;
      mError = true;
   }

   @Override
   public String toString()
   {
      return "DerivationDefinition \"" + mPropertyName + "\" on '" + mDomainQuery + "'" + " calculated by (" + mExpressionText + ") " + mTriggerType;
   }

   /**
    * Print information related to current derivation and its rulettes.
    * Information includes derivation signature, rulettes' evaluation condition  
    */
   public void diagnosticSnapshot(PrintStream os)
   {
      // Counts rulettes that are disabled or erroring; each one adds at most one, because of the
      // if/else chain below.
      int errorRuletteNumber=0;
      int ruletteNumber = 0;
      os.print(this.toString() + ": ");
      // Time- and schedule-driven definitions also print their interval or schedule and the
      // trigger-without-data choice; data-driven ones print only the type name.
      if (this.getTriggerType() == Rule.TriggerType.TIME_DRIVEN)
      {
         os.print("\t" + this.getTriggerTypeString() + "(");
         os.print(this.getFiringInterval() + " ms)");
         os.print(mTriggerWithoutData ? " Trigger without data" : " no trigger without data");
      }
      else if (this.getTriggerType() == Rule.TriggerType.SCHEDULE_DRIVEN)
      {
         os.print("\t" + this.getTriggerTypeString() + "(");
         os.print(mTriggeringSchedule + " ");
         // The timing text comes from getTriggeringTimingString, e.g. TRIGGER_EXIT prints "Trigger
         // at exiting".
         os.print(getTriggeringTimingString() + ")");
         os.print(mTriggerWithoutData ? " Trigger without data" : " no trigger without data");
      }
      else
      {
         os.print("\t" + this.getTriggerTypeString());
      }

      os.print(" with ");
      Collection<DerivationRulette> rulettes = this.getRulettes();
      if (rulettes.size() > 0)
      {
         ruletteNumber = rulettes.size();
         os.print(ruletteNumber + " derivation rulettes\n");
         for (DerivationRulette rulette : rulettes)
         {
            os.print("\t\tDerivationRulette for ");
            os.print(rulette.getScopingTopologyObjectId());
            os.print(": ");
            // Disabled is checked before error, so a rulette that is both shows its disable reason
            // and is counted once.
            if (!rulette.isEnabled())
            {
               os.print("cannot evaluate, disabled\n");
               os.print("\t\t\tReason: ");
               os.print(rulette.getDisableReason() + "\n");
               errorRuletteNumber++;
            }
            else if (rulette.hasError())
            {
               os.print("had error during last evaluation\n");
               os.print("\t\t\tError message: ");
               os.print(rulette.getErrorMessage() + "\n");
               errorRuletteNumber++;
            }
            else
            {
               os.print("normal\n");
               os.print("\t\t\tLast evaluation result: ");
               os.print(rulette.getLastResult() + "\n");
            }
            os.print("\t\t\tEvaluated " + rulette.getNumHit());
            os.print(" times since ");
            // The reset and last-hit times are epoch milliseconds, turned into dates for printing.
            os.print(new java.util.Date(rulette.getResetTime()) + "\n");
            os.print("\t\t\tLast evaluted at ");
            os.print(new java.util.Date(rulette.getLastHitTime()) + "\n");
         }
      }
      else
      {
         os.print(ruletteNumber + "no derivation rulettes\n");
      }
      // The final status goes by precedence: the definition's own error, then a schedule-driven
      // definition with no schedule, then rulette failures, else "normal".
      if (hasError())
      {
         os.print(mErrorMessage);
      }
      else if ((mTriggerType == Rule.TriggerType.SCHEDULE_DRIVEN) && (mTriggeringSchedule == null))
      {
         os.print("\nCannot evaluate: no triggering schedule");
      }
      else if (errorRuletteNumber > 0)
      {
         // Example: three rulettes, one disabled and one with an error, prints "2 out of 3
         // derivation rulettes cannot be evaluated."
         os.print(errorRuletteNumber + " out of " + ruletteNumber);
         os.print(" derivation rulettes cannot be evaluated.");
      }
      else
      {
         os.print("normal");
      }
      os.println();
   }

   private String getTriggeringTimingString()
   {
      // Any timing constant not listed here prints as an empty string.
      switch (this.mScheduleTriggerTiming)
      {
         case TRIGGER_ENTER:
            return "Trigger at entering";
         case TRIGGER_EXIT:
            return "Trigger at exiting";
         case TRIGGER_ENTER_EXIT:
            return "Trigger at entering and exiting";
         default:
            return "";
      }
   }

   /**
    * Returns 0 while the definition itself is in error; otherwise it counts each rulette that is
    * disabled or has an error, e.g. 1 of 4 disabled gives 1.
    */
   protected int getErrorRuletteCount()
   {
      int total = 0;
      if (!this.mError)
      {
         for (DerivationRulette rulette : this.getRulettes())
         {
            if (!rulette.hasError() && rulette.isEnabled())
            {
               continue;
            }
            total++;
         }
      }
      return total;
   }

   /**
    * Runs its checks in order: the interval for time-driven derivations, the unit against the
    * value type, then type and unit compatibility with any existing property of the same name on
    * the query's scoping type.
    */
   protected void validate(DerivationService derivationService) throws DerivationDefinitionException
   {  
      if (getTriggerType() == Rule.TriggerType.TIME_DRIVEN && this.getFiringInterval() <= 0) 
      {
         throw new DerivationDefinitionException("Firing interval must be greater than 0 for time driven derivations");
      }
      QueryServiceMBean queryService = derivationService.getQueryServiceMBean();
      try
      {
         // With no unit name the unit stays null, so a metric derivation then fails with "No valid
         // unit defined".
         Unit unit = mUnitName == null ? null: Unit.getUnit(mUnitName);
         
         if(getValueType().equals("Metric"))
         {
            if(unit == null)
            {
               throw new DerivationDefinitionException("No valid unit defined");
            }
         }
         else if(getUnitName() != null)
         {
            throw new DerivationDefinitionException("Non-metric value type should not have a unit");
         }
         
         // An unparseable domain query surfaces here as QueryVerificationException and is reported
         // as "Domain query is invalid".
         TopologyType type = queryService.getScopingTopologyObjectType(mDomainQuery);
         TopologyProperty prop = type.findProperty(mPropertyName);
         // When the property does not yet exist on the scoping type, no compatibility check
         // applies.
         if (prop != null)
         {
            if (!prop.getType().getName().equals(getValueType()))
            {
               throw new DerivationDefinitionException("Value type incompatible with existing property");
            }            
            if(getValueType().equals("Metric"))
            {
               // A metric unit only has to be convertible to the existing property's unit, not
               // equal to it.
               if(!unit.canConvertTo(Unit.getUnit(prop.getUnitName())))
               {
                  throw new DerivationDefinitionException("Unit type incompatible with existing property");
               }
            }
         }
      }
      catch (QueryVerificationException qve)
      {
         throw new DerivationDefinitionException("Domain query is invalid", qve);
      }
      catch (RuntimeException e)
      {
         throw new DerivationDefinitionException("Encountered runtime error", e);
      }
   }

   String getTriggerWithoutDataString()
   {
      // Always "true" or "false", never null.
      return String.valueOf(mTriggerWithoutData);
   }

   void setTriggerWithoutDataString(String v)
   {
      // A missing value means true; otherwise Boolean.valueOf yields true only for "true" in any
      // letter case and false for anything else.
      if(v == null)
      {
         mTriggerWithoutData = true;
      }
      else
      {
         mTriggerWithoutData = Boolean.valueOf(v);
      }
   }
   
   private static final Double sdNaN = new Double(Double.NaN);
   private static final Double sdInfNeg = new Double(Double.NEGATIVE_INFINITY);
   private static final Double sdInfPos = new Double(Double.POSITIVE_INFINITY);

  
   private transient boolean mScheduled = false;
   
  
  /**
   * Creates the blank instance that the binding then fills, starting from the constructor's
   * defaults.
   */
  static public DerivationDefinition JiBX_MonitoringPolicies_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException {
     return new DerivationDefinition();
}

/**
 * Reads the XML attributes straight into the fields, so checkNotManaged is bypassed. Absent
 * attributes default as follows: firing interval 0, trigger-without-data true, schedule timing
 * TRIGGER_ENTER, value type "Metric", everything else null.
 */
public final DerivationDefinition JiBX_MonitoringPolicies_unmarshalAttr_1_0(UnmarshallingContext ctx)
        throws JiBXException
    {
        try
        {
            DerivationDefinition mDerivationPolicy0;
            mDerivationPolicy0 = this;
            // The push and the popObject below bracket the attribute reads so the context tracks
            // this object while parsing.
            ctx.pushTrackedObject(mDerivationPolicy0);
            mId = ctx.attributeText(null, "id", null);
            mPropertyName = ctx.attributeText(null, "property-name", null);
            mComments = ctx.attributeText(null, "comments", null);
            
            mTriggerType = EnumType.deserializeTriggerType(ctx.attributeText(null, "trigger", null));
            mDomainQuery = ctx.attributeText(null, "domain-query", null);
            mFiringInterval = ctx.attributeLong(null, "firing-interval", 0L);
            setTriggerWithoutDataString(ctx.attributeText(null, "trigger-without-data", "true"));
            
            setScheduleTriggerTimingString(ctx.attributeText(null, "schedule-trigger-timing", null));
            
            mDefaultValue = ctx.attributeText(null, "default-value", null);
            // An absent value-type falls back to the constructor's "Metric".
            mValueType = ctx.attributeText(null, "value-type", "Metric");
            mUnitName = ctx.attributeText(null, "unit-name", null);
            ctx.popObject();
            return mDerivationPolicy0;
        }
        catch(UnrecoverableException e)
        {
            // The parse position is added to the message so a bad document can be located.
            throw new JiBXException(
                new StringBuffer("Error while unmarshalling ").append(ctx.buildPositionString()).toString(), e);
        }
    }

    public final DerivationDefinition JiBX_MonitoringPolicies_unmarshal_1_0(UnmarshallingContext ctx)
        throws JiBXException
    {
        DerivationDefinition mDerivationPolicy1;
        mDerivationPolicy1 = this;
        ctx.pushObject(mDerivationPolicy1);
        //set mExpressionText
        mExpressionText = ctx.parseContentText();
        
        Schedule s = null;
        // If no schedule element follows, the schedule is set to null, replacing any schedule the
        // object already had.
        if (ctx.getUnmarshaller(66).isPresent(ctx))
        {          
            s = (Schedule)ctx.getUnmarshaller(66).unmarshal(mTriggeringSchedule, ctx);
        }
        mTriggeringSchedule = s;
        
        ctx.popObject();
        return mDerivationPolicy1;
    }

    public void unmarshal(IUnmarshallingContext ctx)
        throws JiBXException
    {
        // Dispatches through the unmarshaller at index 91, the same index JiBX_getIndex returns
        // and marshal uses.
        ctx.getUnmarshaller(91).unmarshal(this, ctx);
    }

    /**
     * Null fields are not written. A zero interval and a true trigger-without-data are also
     * omitted, and unmarshalling reads these back as the same values. The timing is written only
     * for schedule-driven definitions.
     */
    public final void JiBX_MonitoringPolicies_marshalAttr_1_0(MarshallingContext ctx)
        throws JiBXException
    {
        DerivationDefinition mDerivationPolicy0;
        mDerivationPolicy0 = this;
        ctx.pushObject(mDerivationPolicy0);
         if(mId != null)
        {
            ctx.attribute(0, "id", mId);
        }
         if(mPropertyName != null)
        {
            ctx.attribute(0, "property-name", mPropertyName);
        }
         if(mComments != null)
         {
            ctx.attribute(0, "comments", mComments);
         }
         if(mTriggerType != null)
        {
           ctx.attribute(0, "trigger", EnumType.serializeEnum(mTriggerType));
        }
         if(mDomainQuery != null)
        {
            ctx.attribute(0, "domain-query", mDomainQuery);
        }
         if(mFiringInterval != 0L)
        {
            ctx.attribute(0, "firing-interval", Utility.serializeLong(mFiringInterval));
        }
         if(getTriggerWithoutDataString() != null)
         {
           // Only "false" is written, since the unmarshal default already gives true.
           if(!Utility.isEqual(getTriggerWithoutDataString(), "true"))
           {
             ctx.attribute(0, "trigger-without-data", getTriggerWithoutDataString());
           }
         }
         if(getScheduleTriggerTimingString() != null)
         {
            ctx.attribute(0, "schedule-trigger-timing", getScheduleTriggerTimingString());  
         }
         if(mDefaultValue != null)
         {
            ctx.attribute(0, "default-value", mDefaultValue);
         }
         
         // A null value type is omitted here but reads back as "Metric".
         if(mValueType != null)
         {
            ctx.attribute(0, "value-type", mValueType);
         }
         
         if(mUnitName != null)
         {
            ctx.attribute(0, "unit-name", mUnitName);
         }
        
        ctx.popObject();
    }

    public final void JiBX_MonitoringPolicies_marshal_1_0(MarshallingContext ctx)
        throws JiBXException
    {
        DerivationDefinition mDerivationPolicy2;
        mDerivationPolicy2 = this;
        ctx.pushObject(mDerivationPolicy2);
        if(mExpressionText != null)
       {
         // The expression is written as CDATA, and an IOException from writing it is rethrown as
         // JiBXException.
         try { ctx.writeCData(mExpressionText); } catch (java.io.IOException e) { throw new org.jibx.runtime.JiBXException("Error writing text content", e); }
       }
         if(mTriggeringSchedule != null)
        {
            // The schedule goes through the marshaller registered at index 66 under the Schedule
            // class name, matching the index the unmarshal step reads it from.
            Schedule schedule = mTriggeringSchedule;
            ((IAbstractMarshaller) (((IMarshallingContext) (ctx))).getMarshaller(66, "com.raldaro.nitro.service.schedule.Schedule")).baseMarshal(schedule, ctx);
        }
       
        ctx.popObject();
    }

    public void marshal(IMarshallingContext ctx)
        throws JiBXException
    {
        // Uses index 91, the same as JiBX_getIndex and unmarshal.
        ctx.getMarshaller(91, "com.raldaro.nitro.service.derivation.DerivationDefinition").marshal(this, ctx);
    }

    public int JiBX_getIndex()
    {
        return 91;
    }
    
    /**
     * Lists the binding factory class that this class is bound with.
     */
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";


}
