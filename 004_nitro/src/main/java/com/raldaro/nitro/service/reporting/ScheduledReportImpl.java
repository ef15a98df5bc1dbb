/*
 * Holds one scheduled report entry (id, name, schedule id, retention count, disabled flag and a
 * nested ReportContextImpl) and reads and writes it as XML through JiBX. Every setter except
 * setManaged and setReportContext calls checkNotManaged, so once setManaged(true) has run the
 * object rejects edits, and the same flag is pushed into the report context. The JiBX methods
 * handle this object's own attributes first and then pass the same context to the report context
 * for its attributes and, in a later phase, for its child content. The content phase and both
 * marshal methods dereference mReportContext, so it must already be set, as unmarshalAttr does,
 * before they run.
 */
package com.raldaro.nitro.service.reporting;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.Versionable;
import com.raldaro.nitro.service.sl.interfaces.reporting.ReportContext;
import com.raldaro.nitro.service.sl.interfaces.reporting.ScheduledReport;

import java.sql.Timestamp;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class ScheduledReportImpl implements ScheduledReport, Versionable, IUnmarshallable, IMarshallable {
  private static final long serialVersionUID = 7652825570625024754L;
  @SuppressWarnings("unused")
  private static final LogCategory CAT = LogCategory.getInstance(ScheduledReportImpl.class);

  protected String mId;
  /**
   * Marked transient, so if the object goes through Java serialization the copy starts with false
   * and is editable again.
   */
  protected transient boolean mIsManaged;
  protected String mVersionID;
  protected Timestamp mCreatedTimestamp;
  protected boolean mIsUserCreated;

  /**
   * Cartridge name and version, like the version id, creation timestamp and user-created flag, are
   * not read or written by the JiBX methods below.
   */
  protected String mCartridgeName;
  protected String mCartridgeVersion;

  /* private data */
  private String mScheduleId;
  private String mName;
  /**
   * Zero is both the default on unmarshal and the value the marshaller leaves out, so a missing
   * num-results-retained attribute and a count of 0 map to each other.
   */
  private int mNumResultsRetained;
  private boolean mIsDisabled;

  private ReportContextImpl mReportContext;

  @Override
  public String getVersionID() {
    return mVersionID;
  }

  @Override
  public void setVersionID(String versionID) {
    checkNotManaged();
    mVersionID = versionID;
  }

  /**
   * Reads the same mId as getId; both spellings return one field.
   */
  public String getID() {
    return this.mId;
  }

  public String getId() {
    return this.mId;
  }

  public void setId(String id) {
    checkNotManaged();
    this.mId = id;
  }

  public Timestamp getCreatedTimestamp() {
    return mCreatedTimestamp;
  }

  public void setCreatedTimestamp(Timestamp createdTimestamp) {
    checkNotManaged();
    this.mCreatedTimestamp = createdTimestamp;
  }

  public boolean getIsUserCreated() {
    return mIsUserCreated;
  }

  public void setIsUserCreated(boolean isUserCreated) {
    checkNotManaged();
    this.mIsUserCreated = isUserCreated;
  }

  public boolean isManaged() {
    return mIsManaged;
  }

  /**
   * Not guarded by checkNotManaged, so it can lock and unlock; it forwards the flag to
   * mReportContext, which must be non-null here.
   */
  public void setManaged(boolean isManaged) {
    mIsManaged = isManaged;
    mReportContext.setManaged(isManaged);
  }

  @Override
  public void clearVersioningInfo() {
    // Clears only the version id, here and in the report context; id, name and the other fields
    // keep their values.
    mVersionID = null;
    mReportContext.clearVersioningInfo();
  }

  public String getName() {
    return mName;
  }

  public void setName(String name) {
    checkNotManaged();
    mName = name;
  }

  public String getScheduleId() {
    return mScheduleId;
  }

  public void setScheduleId(String scheduleId) {
    checkNotManaged();
    mScheduleId = scheduleId;
  }

  public boolean isDisabled() {
    return mIsDisabled;
  }

  public void setDisabled(boolean isDisabled) {
    checkNotManaged();
    mIsDisabled = isDisabled;
  }

  public int getNumResultsRetained() {
    return mNumResultsRetained;
  }

  public void setNumResultsRetained(int numResultsRetained) {
    checkNotManaged();
    mNumResultsRetained = numResultsRetained;
  }

  /**
   * Each guarded setter calls this before writing, so a rejected call leaves the field unchanged
   * and surfaces as IllegalStateException.
   */
  protected void checkNotManaged() {
    if (mIsManaged) {
      throw new IllegalStateException("Attempting to update a managed object.");
    }
  }

  @Override
  public ReportContext getReportContext() {
    return mReportContext;
  }

  /**
   * Package-private and not guarded, so code in this package can still replace the context of a
   * managed object.
   */
  void setReportContext(ReportContextImpl reportCtx) {
    mReportContext = reportCtx;
  }

  /* =====================================================================
        Unmarshalling support.
   * =====================================================================*/
  public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

  /**
   * This index must match the one passed to getUnmarshaller and getMarshaller in unmarshal and
   * marshal.
   */
  public int JiBX_getIndex() {
    return 135;
  }

  public static ScheduledReportImpl JiBX_MonitoringPolicies_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException {
    return new ScheduledReportImpl();

  }

  /**
   * Reads the five attributes, using null, 0 or false when one is absent; for example an element
   * without is-disabled leaves mIsDisabled false. The object stays pushed on the context while the
   * attributes are read and is popped before returning.
   */
  public final ScheduledReportImpl JiBX_MonitoringPolicies_unmarshalAttr_1_0(UnmarshallingContext ctx) throws JiBXException {
    ctx.pushTrackedObject(this);
    this.mId = ctx.attributeText(null, "id", null);
    this.mName = ctx.attributeText(null, "name", null);
    this.mScheduleId = ctx.attributeText(null, "schedule-id", null);
    this.mNumResultsRetained = ctx.attributeInt(null, "num-results-retained", 0);
    this.mIsDisabled = ctx.attributeBoolean(null, "is-disabled", false);

    // Reuses an existing report context so its state is kept, otherwise creates one through its
    // factory method; the context then reads its own attributes from the same element.
    ReportContextImpl mReportContext = (this.mReportContext == null)
        ? ReportContextImpl.JiBX_MonitoringPolicies_newinstance_1_0(ctx)
        : this.mReportContext;
    this.mReportContext = mReportContext.JiBX_MonitoringPolicies_unmarshalAttr_1_0(ctx);
    ctx.popObject();
    return this;
  }

  /**
   * Second phase: the element's child content goes entirely to the report context, which the
   * attribute phase is expected to have created.
   */
  public final ScheduledReportImpl JiBX_MonitoringPolicies_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException {
    ctx.pushObject(this);
    this.mReportContext.JiBX_MonitoringPolicies_unmarshal_1_0(ctx);
    ctx.popObject();
    return this;
  }

  @Override
  public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
    // Looks up the unmarshaller registered under this class's binding index, the same value
    // JiBX_getIndex returns.
    ctx.getUnmarshaller(135).unmarshal(this, ctx);
  }

  /* =====================================================================
  Marshalling support.
  * =====================================================================*/

  public final void JiBX_MonitoringPolicies_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException {
    // Writes only values that differ from the unmarshal defaults: null strings, a zero count and
    // false are skipped, so an enabled report with count 0 gets just whichever of id, name and
    // schedule-id are set.
    ctx.pushObject(this);
    MarshallingContext context = ctx;
    if (mId != null) {
      context = context.attribute(0, "id", mId);
    }
    if (mName != null) {
      context = context.attribute(0, "name", mName);
    }
    if (mScheduleId != null) {
      context = context.attribute(0, "schedule-id", mScheduleId);
    }
    if (mNumResultsRetained != 0) {
      context = context.attribute(0, "num-results-retained", Utility.serializeInt(mNumResultsRetained));
    }
    if (mIsDisabled) {
      context.attribute(0, "is-disabled", Utility.serializeBoolean(mIsDisabled));
    }
    mReportContext.JiBX_MonitoringPolicies_marshalAttr_1_0(ctx);
    ctx.popObject();
  }

  /**
   * Emits only the report context's content; this class writes no child elements of its own.
   */
  public final void JiBX_MonitoringPolicies_marshal_1_0(MarshallingContext ctx) throws JiBXException {
    ctx.pushObject(this);
    mReportContext.JiBX_MonitoringPolicies_marshal_1_0(ctx);
    ctx.popObject();
  }

  @Override
  public void marshal(IMarshallingContext ctx) throws JiBXException {
    // Looks up the marshaller by the same binding index plus this class's name.
    ctx.getMarshaller(135, "com.raldaro.nitro.service.reporting.ScheduledReportImpl").marshal(this, ctx);
  }
}
