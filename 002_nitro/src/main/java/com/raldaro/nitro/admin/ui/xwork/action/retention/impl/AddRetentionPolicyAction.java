/*
 * Handles the request that adds retention periods for a topology type, or for one of its
 * properties. It reads the dialog state from the session and checks licensing, then checks the
 * entered periods against each other. Next it finds the matching policy or builds a new one, and
 * either saves a new lifecycle for it or merges the periods into the policy's existing lifecycle.
 * A rule violation is thrown as an Exception with a localized message, and the catch turns it into
 * error flags on the state. The method returns "failure" only when the state is missing or
 * unlicensed, and "success" otherwise so the dialog can show the outcome.
 */
package com.raldaro.nitro.admin.ui.xwork.action.retention.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.admin.ui.data.retention.LifecyclePeriodComparatorD;
import com.raldaro.nitro.admin.ui.state.retention.impl.ListRetentionPolicyState;
import com.raldaro.nitro.admin.ui.xwork.action.SessionSharingException;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.FinderException;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.RetentionPolicy;
import com.raldaro.wcf.data.wcfdo.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class AddRetentionPolicyAction extends ListRetentionPolicyAction {
   private final static LogCategory CAT = LogCategory.getInstance(AddRetentionPolicyAction.class);

   public String addRetentionPolicy() throws FinderException {
      ListRetentionPolicyState state = null;
      try {
         // A ClassCastException means the session key holds some other dialog's data; it is logged
         // and rethrown as SessionSharingException.
         state = (ListRetentionPolicyState) getValue("#{dialog.data}");
      }
      catch (ClassCastException ce) {
         CAT.log("errorSessionSharing", String.valueOf(ce), ce);
         throw new SessionSharingException(ce);
      }

      if (state == null) {
         return "failure";
      }

      if (!state.getIsLicensed()) {
         CAT.log("errorNotLicensed");
         return "failure";
      }

      state.setIsError(false);
      state.setIsSaved(false);
      state.clearErrorMsg();
      state.resetEdit();

      // This return happens before the try, so the finally block's refresh and flag resets do not
      // run on this path.
      if (!getLicensingService().isFeatureLicensed("data_archiving")) {
         state.setIsError(true);
         state.setIsSaved(false);
         state.setErrorMsg(msgs.getString("retention_nopermission_create"));
         return "success";
      }
      try {
         // If the request never called setNewTimeLength, the length is set to -1 explicitly; the
         // finally block resets the "called" flags so the next request starts clean.
         if (!state.getAddRetentionState().getMainPeriod().getGranularity().wasSetNewTimeLengthCalled()) {
            state.getAddRetentionState().getMainPeriod().getGranularity().setNewTimeLength(-1l);
         }
         if (!state.getAddRetentionState().getMainPeriod().getPeriod().wasSetNewTimeLengthCalled()) {
            state.getAddRetentionState().getMainPeriod().getPeriod().setNewTimeLength(-1l);
         }

         // One blank period per defined lifecycle; updatePeriod fills these from the entered
         // values and returns the set to save.
         LifecyclePeriod[] emptyPeriod = new LifecyclePeriod[state.getAddRetentionState().getNumberOfDefinedLifecycles()];
         for (int i = 0; i < emptyPeriod.length; i++) {
            emptyPeriod[i] = getConfigService().createLifecyclePeriod();
         }

         Set<LifecyclePeriod> newPeriod = state.getAddRetentionState().updatePeriod(emptyPeriod);
         
         // Compares every pair of new periods, so with three periods it checks (0,1), (0,2) and
         // (1,2); any equal age aborts the save.
         if (state.getAddRetentionState().getNumberOfDefinedLifecycles() > 1) {
            ArrayList<LifecyclePeriod> tmpNew = new ArrayList<LifecyclePeriod>( newPeriod );
            for (int i=0;i<tmpNew.size();i++) {
               for (int j=i+1;j<tmpNew.size();j++) {
                  if (tmpNew.get(i).getAge() == tmpNew.get(j).getAge()) {
                     throw new Exception(msgs.getString("retention_error_sameage"));
                  }
               }
            }
         }

         TopologyType tType = getTopologyService().getType(state.getAddRetentionState().getTopologyType());
         TopologyProperty prop = null;
         // An empty property means a type-level policy, so prop stays null. A name that matches no
         // property of the type also leaves prop null.
         if (!state.getAddRetentionState().getProperty().equals("")) {
            for (Property p : tType.getProperties()) {
               if (p.getName().equals(state.getAddRetentionState().getProperty())) {
                  prop = (TopologyProperty) p;
                  break;
               }
            }
         }
         Collection<RetentionPolicy> currentPolicies = getConfigService().findRetentionPolicies(tType, prop, false);
         RetentionPolicy mPolicy = null;
         // Keeps the first policy whose type name equals tType's and, when prop is set, whose
         // observation property equals prop's name. If none matches, the last iteration leaves
         // mPolicy null.
         if (currentPolicies != null && currentPolicies.size() > 0) {
            Iterator it = currentPolicies.iterator();
            while (it.hasNext()) {
               mPolicy = (RetentionPolicy) it.next();
               if (!mPolicy.getTopologyType().equals(tType.getName())) {
                  mPolicy = null;
               }
               else if (prop != null && !mPolicy.getObservationProperty().equals(prop.getName())) {
                  mPolicy = null;
               }
               if (mPolicy != null) {
                  break;
               }
            }
         }
         boolean isNewPolicy = false;
         if (mPolicy == null) {
            isNewPolicy = true;
            mPolicy = getConfigService().createRetentionPolicy();
            mPolicy.setTopologyType(tType.getName());
            if (prop != null) {
               mPolicy.setObservationProperty(prop.getName());
            }
            // The name joins type and property, so type "Host" with property "" gives
            // "retentionPolicyForHost-".
            mPolicy.setName("retentionPolicyFor" + state.getAddRetentionState().getTopologyType() + "-" + state.getAddRetentionState().getProperty());
         }

         //copy the super choice to the empty period 
         if (state.getAddRetentionState().getProperty().equals("") && state.getAddRetentionState().getCopySuper()) {
            mPolicy = copySuper(tType, currentPolicies,mPolicy);
            state.getAddRetentionState().setCopySuper(false);
            
            if (mPolicy.getLifecycleID() != null) {
               isNewPolicy = false;
            }
         }
         
         if (newPeriod.size() > 0) {
            if (isNewPolicy) {
               //verify whether there is multi
               if (newPeriod.size()>1) {
                  // The new periods are walked in the order LifecyclePeriodComparatorD defines.
                  // Each period whose granularity is at most 86400000 ms (one day), following one
                  // with a nonzero granularity, must be an exact multiple of it. For example,
                  // 3600000 then 86400000 gives 24*3600000 = 86400000, which passes; 420000 then
                  // 3600000 gives 8*420000 = 3360000, which fails.
                  TreeSet<LifecyclePeriod> mt = new TreeSet<LifecyclePeriod>(new LifecyclePeriodComparatorD());
                  
                  mt.addAll(newPeriod);
                 
                  LifecyclePeriod prev = null;
                  for (LifecyclePeriod p : mt){
                     if (prev == null) {
                        prev = p;
                        continue;
                     }
                     else {/**estimate prev multiple p*/
                        if (p.getGranularity() <= 86400000 && prev.getGranularity() != 0) {
   
                           // A zero granularity after a nonzero one can never be a multiple of it,
                           // and this also avoids trusting the division for that case.
                           if (p.getGranularity() == 0) {
                              throw new Exception(msgs.getString("retention_error_nomultiple_amongnew"));
                           } else {
                              long tmpVal = p.getGranularity() / prev.getGranularity();
                              if ((tmpVal * prev.getGranularity()) != p.getGranularity()) {
                                 throw new Exception(msgs.getString("retention_error_nomultiple_amongnew"));
                              }
                           }
                        }
                        prev = p;
                     }
                  }
               }
               
               
               // The lifecycle is saved first, and the instance returned by saveLifecycle supplies
               // the ID the policy stores before the policy itself is saved.
               Lifecycle newLifecycle = getConfigService().createLifecycle();
               newLifecycle.setPeriods(newPeriod);
               newLifecycle.setName("lifeCycleFor" + state.getAddRetentionState().getTopologyType() + "-" + state.getAddRetentionState().getProperty());
               newLifecycle = getConfigService().saveLifecycle(newLifecycle);
               mPolicy.setLifecycleID(newLifecycle.getId());
               getConfigService().saveRetentionPolicy(mPolicy);
            }
            else {// for the same topologytype/property, add the new period, to existing Life Cycle
               String lifecycleId = null;
               Lifecycle lifecycle = null;

               // Only existing periods with a non-blank ID join the sorted set. A new period that
               // the comparator ranks equal to one already in the TreeSet is not added to it, but
               // the loop further down still adds every new period to the lifecycle.
               TreeSet<LifecyclePeriod> sortedPeriod = new TreeSet<LifecyclePeriod>(new LifecyclePeriodComparatorD());

               lifecycleId = mPolicy.getLifecycleID();
               lifecycle = getConfigService().editLifecycle(mPolicy.getLifecycleID());
               for (LifecyclePeriod tmpP : lifecycle.getPeriods()) {
                  if (tmpP.getID() != null && !tmpP.getID().trim().equals("")){
                     sortedPeriod.add(tmpP);
                  }
               }
               sortedPeriod.addAll(newPeriod);
               
               LifecyclePeriod prev = null;
               for (LifecyclePeriod p : sortedPeriod){
                  if (prev == null) {
                     prev = p;
                     continue;
                  }
                  else {/**estimate prev multiple p*/
                     
                  
                     // Only pairs involving at least one new period are checked, so existing
                     // periods are never validated against each other here. An equal age fails
                     // first; otherwise the same multiple rule as for a new lifecycle applies.
                     if (newPeriod.contains(p) || newPeriod.contains(prev)) {
                        if (p.getAge() == prev.getAge()) {
                           throw new Exception(msgs.getString("retention_error_ageexists"));
                        } else {// has different age
                           if (p.getGranularity() <= 86400000 && prev.getGranularity() != 0) {
   
                              if (p.getGranularity() == 0) {
                                 throw new Exception(msgs.getString("retention_error_nomultiple"));
                              } else {
                                 long tmpVal = p.getGranularity() / prev.getGranularity();
                                 if ((tmpVal * prev.getGranularity()) != p.getGranularity()) {
                                    throw new Exception(msgs.getString("retention_error_nomultiple"));
                                 }
                              }
                           }
                        }
                     }
                     // prev only advances to periods of at most one day, so a coarser period is
                     // never used as the base for the next comparison.
                     if (p.getGranularity() <= 86400000) {
                        prev = p;
                     }
                  }
               }
               
               for (LifecyclePeriod p : newPeriod) {
                  lifecycle.addPeriod(p);
               }
               
               getConfigService().saveLifecycle(lifecycle);
            }
         }
         state.setIsError(false);
         state.setIsSaved(true);
      }
      catch (Exception e) {
         state.setIsError(true);
         state.setIsSaved(false);
         state.setErrorMsg(Utility.parseError(String.valueOf(e)));
         CAT.log("errorExecute", String.valueOf(e), e);
         return "success";
      }
      finally {
         // This block runs on both success and error paths inside the try. It refreshes the listed
         // data, marks the add form as saved only after a real save, and keeps the edited topology
         // node open.
         updateCurrentData(state);
         if (state.getIsSaved()) {
            state.getAddRetentionState().setSavedSuccess();
         }
         state.setOpenTopologyIndex(state.getAddRetentionState().getTopologyIndex());
         //must reset here for " called" flag
         state.getAddRetentionState().getMainPeriod().getGranularity().resetTimeLengthCalled();
         state.getAddRetentionState().getMainPeriod().getPeriod().resetTimeLengthCalled();
      }
      return "success";
   }

   /**
    * Gives myPolicy a lifecycle, either its existing one or a new one. The lifecycle's periods are
    * replaced with copies, holding only granularity and age, of every period from the policies in
    * currentPolicies whose type name differs from tType's. The copies are collected in a TreeSet,
    * so periods the comparator ranks equal across those policies collapse to one. A newly created
    * lifecycle is saved and its ID set on the policy, which is then saved too. If currentPolicies
    * is null or empty, nothing is saved and the policy is returned unchanged.
    */
   private RetentionPolicy copySuper(TopologyType tType, Collection<RetentionPolicy> currentPolicies, RetentionPolicy myPolicy) {
      String lifecycleId = null;
      Lifecycle lifecycle = null;
      lifecycleId = myPolicy.getLifecycleID();

      if (lifecycleId == null) {
         lifecycle = getConfigService().createLifecycle();
      }
      else {
         lifecycle = getConfigService().editLifecycle(lifecycleId);
      }
      if (currentPolicies != null && currentPolicies.size() > 0) {
         Iterator it = currentPolicies.iterator();

         Set<LifecyclePeriod> toBeCopied = new TreeSet<LifecyclePeriod>(new LifecyclePeriodComparatorD());

         while (it.hasNext()) {
            RetentionPolicy mPolicy = (RetentionPolicy) it.next();
            if (!mPolicy.getTopologyType().equals(tType.getName())) {
               String newLifeCycleId = mPolicy.getLifecycleID();
               Lifecycle newLifeCycle = getConfigService().getLifecycle(newLifeCycleId);
               for (LifecyclePeriod newPeriod : newLifeCycle.getPeriods()) {
                  LifecyclePeriod copiedPeriod = getConfigService().createLifecyclePeriod();
                  copiedPeriod.setGranularity(newPeriod.getGranularity());
                  copiedPeriod.setAge(newPeriod.getAge());
                  toBeCopied.add(copiedPeriod);
               }
            }
         }
         lifecycle.setPeriods(toBeCopied);
         if (lifecycleId == null) {
            // The name uses tType's string form, not its getName() value as in the other names.
            lifecycle.setName("lifeCycleFor" + tType + "-");
         }

         lifecycle = getConfigService().saveLifecycle(lifecycle);
         if (lifecycleId == null) {
            myPolicy.setLifecycleID(lifecycle.getId());

            getConfigService().saveRetentionPolicy(myPolicy);
         }
      }
      return myPolicy;
   }
}
