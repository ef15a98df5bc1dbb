/*
 * Represents a registry value that points at another registry variable by name, optionally turning
 * a numeric result into value * factor + offset. Both evaluate methods resolve the referenced
 * variable through the RegistryService. Each wraps its lookup between checkCyclicReference and
 * uncheckCyclicReference, so a per-thread set of names in use detects a chain of references that
 * returns to a variable already being resolved. Fields are set only by the constructors or by the
 * JiBX unmarshalAttr method, which reads the ref, factor and offset attributes. The marshalAttr
 * method writes them back and omits factor and offset when they are null.
 */
package com.raldaro.nitro.service.registry;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.TopologyObject;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * This class implements a registry reference. It's never allowed to update an
 * existing instance of this object. Instances of this class are used as
 * "pointers" in a registry structure.
 */
public class RegistryReferenceValue implements Serializable, IndirectValue,
                                      IUnmarshallable,
                                      IMarshallable {
  private static final LogCategory CAT = LogCategory
                                                  .getInstance(RegistryReferenceValue.class);

  private static final long          serialVersionUID = 1L;
  private String                     mReferncedVariable;
  private Double                     mFactor;
  private Double                     mOffset;
  /**
   * Holds the names of referenced variables currently being resolved on this thread. It is created
   * lazily by checkCyclicReference and shared by every instance on that thread, so nested
   * evaluations through different references see each other's entries.
   */
  private static final ThreadLocal<Set<String>> sCyclicReferenceChecker = new ThreadLocal<Set<String>>();

  /* UNMARSHALLING */
  RegistryReferenceValue() {
  }

  // Dummy setters
  /**
   * Enables unmarshalling using JiBX
   * 
   * @throws UnsupportedOperationException 
   */
  private void setFactor(Double factor) {
    throw new UnsupportedOperationException(this.getClass() + " is read only");
  }

  /**
   * Enables unmarshalling using JiBX
   * 
   * @throws UnsupportedOperationException 
   */
  private void setOffset(Double offset) {
    throw new UnsupportedOperationException(this.getClass() + " is read only");
  }

  /**
   * Enables unmarshalling using JiBX
   * 
   * @throws UnsupportedOperationException 
   */
  private void setReferncedVariable(String referncedVariable) {
    throw new UnsupportedOperationException(this.getClass() + " is read only");
  }
  
  /* END UNMARSHALLING */

  /**
   * Create a new Registry Reference Value
   * 
   * @param referncedVariable
   *          Name of the referenced variable
   */
  public RegistryReferenceValue(String referncedVariable) {
    this.mReferncedVariable = referncedVariable;
    // Null factor and offset mean no scaling: the getters then report 1.0 and 0.0, and evaluate
    // returns the looked-up value unchanged.
    this.mFactor = null;
    this.mOffset = null;
  }

  /**
   * Create a new Registry Reference Value
   * 
   * @param referncedVariable
   *          Name of the referenced variable
   * @param factor
   *          Multiplication factor
   * @param offset
   *          Additive off set
   */
  public RegistryReferenceValue(String referncedVariable, double factor,
                                double offset) {
    // The primitive arguments are autoboxed, so both fields are non-null and evaluate scales
    // numeric results.
    this.mFactor = factor;
    this.mOffset = offset;
    this.mReferncedVariable = referncedVariable;
  }

  /**
   * Get the name of the referenced variable
   * 
   * @return name of the referenced variable
   */
  public String getReferncedVariable() {
    return mReferncedVariable;
  }

  /**
   * Get the mulitplication factor
   * 
   * @return factor
   */
  public double getFactor() {
    return (mFactor != null) ? mFactor.doubleValue() : 1.0;
  }

  /**
   * Get the offset factor
   * 
   * @return offset
   */
  public double getOffset() {
    return (mOffset != null) ? mOffset.doubleValue() : 0.0;
  }
  
  @Override
  public Object evaluate(RegistryService registryService, TopologyObject object,
                         long timestamp) throws RegistryException {
    try {
      // Runs before the lookup so that a chain leading back to this variable throws instead of
      // recursing. The finally block removes the name again, even when the lookup fails.
      checkCyclicReference();
      Object value = null;
      // A null object means there is no topology context, so the referenced variable's default
      // value at the timestamp is used.
      if (object == null) {
        value = registryService.lookupDefault(mReferncedVariable, timestamp);
      }
      else {
        value = registryService.lookup(object, mReferncedVariable, timestamp);
      }

      // Scaling applies only when the result is a Number and both factor and offset are set. For
      // example, a value of 10 with factor 2.0 and offset 5.0 yields 25.0. Non-numeric results
      // pass through unchanged.
      if ((value instanceof Number) && (mFactor != null) && (mOffset != null)) {
        return new Double((((Number) value).doubleValue() * mFactor)
                          + mOffset);
      }
  
      return value;
    } finally {
      uncheckCyclicReference();
    }
  }
  
  /**
   * Adds this reference's variable name to the thread's set. It throws
   * RegistryCircularReferenceException if the name is already there, which happens when resolving
   * a variable leads through other references back to the same variable on this thread.
   */
  private void checkCyclicReference() throws RegistryCircularReferenceException {
    Set<String> variableReferenced = sCyclicReferenceChecker.get();
    if (variableReferenced == null) {
      variableReferenced = new HashSet<String>(4);
      sCyclicReferenceChecker.set(variableReferenced);
    }

    if (variableReferenced.contains(mReferncedVariable)) {
      throw new RegistryCircularReferenceException("Cyclic registry variable " +
          "reference detected on " + this);
    }
    variableReferenced.add(mReferncedVariable);
  }
  
  private void uncheckCyclicReference() {
    Set<String> variableReferenced = sCyclicReferenceChecker.get();
    assert variableReferenced != null;
    // Removing only this name, rather than clearing the set, keeps the entries of outer
    // evaluations on the same thread intact.
    variableReferenced.remove(mReferncedVariable);
  }

  /**
   * The range variant returns the referenced variable's dated values for the interval without
   * applying factor or offset. It passes the topology to lookup even when that topology is null.
   */
  @Override
  public List<DateRangedValue> evaluate(RegistryService registryService,
                                        TopologyObject topology,
                                        long startTime, long endTime)
                                                       throws RegistryException
  {
    try {
      checkCyclicReference();
      return registryService.lookup(topology, mReferncedVariable, startTime,
                                    endTime);
    } finally {
      uncheckCyclicReference();
    }
  }

  @Override
  public boolean isCompatible(RegistryService registryService, Class valueClass)
  {
    //Without a registry service the reference cannot be checked, assume it is ok
    if (registryService == null) {
      return true;
    }
    // A missing referenced variable counts as incompatible. Otherwise, the variable's value class
    // must be assignable to the requested class; for example, asking for Number accepts a variable
    // whose value class is Double.
    RegistryVariable variable = registryService.get(mReferncedVariable);
    try {
      return variable != null
          && valueClass.isAssignableFrom(variable.getValueClass());
    } catch (ClassNotFoundException e) {
      // If the referenced variable's value class cannot be loaded, the reference is reported as
      // incompatible rather than the exception being passed on.
      CAT.ignoreException("Value class cannot be found, ignoring exception", e);
      return false;
    }
  }

  @Override
  public String toString() {
    return "Reference to registry variable: " + mReferncedVariable;
  }

  public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

  public static RegistryReferenceValue JiBX_MonitoringPolicies_newinstance_1_0(UnmarshallingContext ctx)
               throws JiBXException {
    // Creates an empty instance that unmarshalAttr then fills by writing the fields directly.
    return new RegistryReferenceValue();
  }

  public final RegistryReferenceValue JiBX_MonitoringPolicies_unmarshalAttr_1_0
                                                                              (
                                                                                UnmarshallingContext ctx)
                                                                                                                         throws JiBXException
  {
    String AttValue;

    // Tracks this object on the context while its attributes are read; the matching popObject must
    // run before returning.
    ctx.pushTrackedObject(this);
    // The ref attribute is read with the form that requires it. Factor and offset use a null
    // default, so an absent attribute leaves the field null.
    mReferncedVariable = ctx.attributeText(
      null, "ref");

    AttValue = ctx.attributeText(
      null, "factor", null);
    if (AttValue == null) {
      mFactor = null;
    } else {
      // new Double(String) throws NumberFormatException on non-numeric text, and it is not caught
      // here.
      mFactor = new Double(AttValue);
    }

    AttValue = ctx.attributeText(
      null, "offset", null);
    if (AttValue == null) {
      mOffset = null;
    } else {
      mOffset = new Double(AttValue);
    }
    ctx.popObject();
    return this;
  }

  public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
    // Delegates to the unmarshaller registered under the same index that JiBX_getIndex returns.
    org.jibx.runtime.IUnmarshaller riGen = ctx.getUnmarshaller(
      119);
    riGen.unmarshal(this, ctx);
  }

  public final void JiBX_MonitoringPolicies_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException {

    ctx.pushObject(this);
    // ref is always written; factor and offset are written only when set, so an unscaled reference
    // round-trips without those attributes.
    MarshallingContext attrCtx = ctx.attribute(0, "ref", mReferncedVariable);
    if (mFactor != null) {
      attrCtx = attrCtx.attribute(0, "factor", mFactor.toString());
    }
    if (mOffset != null) {
      attrCtx.attribute(0, "offset", mOffset.toString());
    }
    ctx.popObject();
  }

  public void marshal(IMarshallingContext ctx) throws JiBXException {
    org.jibx.runtime.IMarshaller fcnGen = ctx.getMarshaller(
      119, "com.raldaro.nitro.service.registry.RegistryReferenceValue");
    fcnGen.marshal(this, ctx);
  }

  /* (non-Javadoc)
   * @see org.jibx.runtime.IUnmarshallable#JiBX_getIndex()
   */
  public int JiBX_getIndex() {
    // Must match the index that marshal and unmarshal use to look up this class's binding.
    return 119;
  }
}
