/*
 * Holds a threshold together with an ordered list of bound wrappers that the edit screen works on.
 * The threshold is either wrapped from an existing one, with a wrapper made for each of its
 * bounds, or created through IThresholdService on the first updateThreshold call. While a
 * threshold exists, reorder, add and remove act on its bound list and the wrapper list at the same
 * positions, so index i in one matches index i in the other. The validity methods flag individual
 * wrappers against sets of known metrics and registry variables.
 */
package com.raldaro.nitro.admin.ui.data.threshold.impl;

import com.raldaro.nitro.admin.ui.data.threshold.ThresholdInfoWrapper;
import com.raldaro.nitro.service.sl.interfaces.baseline.BaselineConfig;
import com.raldaro.nitro.service.sl.interfaces.threshold.BaselineThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.IThresholdService;
import com.raldaro.nitro.service.sl.interfaces.threshold.Threshold;
import com.raldaro.nitro.service.sl.interfaces.threshold.ThresholdBound;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ThresholdWrapper extends ThresholdInfoWrapper {
    /**
     * The editable bounds, in the same order as the threshold's own bound list whenever a
     * threshold exists.
     */
    private List<ThresholdBoundWrapper> currentBounds;
    /**
     * Positions in currentBounds picked for removal, as indexes taken before any removal.
     */
    private List<Integer> selectedBounds;
    private Collection<BaselineConfig> validConfigEntries;
    private boolean	hasBaselineBounds = false;

    /**
     * Wraps every existing bound in order and notes whether any of them is a baseline bound.
     */
    public ThresholdWrapper (Threshold mThreshold, Locale mLocale, boolean mCanWrite, boolean mCanRead, boolean mCanControl){
		super(mThreshold, mLocale,  mCanWrite, mCanRead,  mCanControl, false, null);
		currentBounds = new ArrayList<ThresholdBoundWrapper>();
		for(ThresholdBound bd: mThreshold.getBounds()){
			if(hasBaselineBounds == false && bd instanceof BaselineThresholdBound) {
				hasBaselineBounds = true;
			}
			currentBounds.add(new ThresholdBoundWrapper(bd));
		}
	}

	public ThresholdWrapper(Locale mLocale) {
		super(mLocale);
		currentBounds = new ArrayList<ThresholdBoundWrapper>();
	}
	
	public boolean getHasBaselineBounds() {
		return hasBaselineBounds;
	}

	/**
	 * Creates the threshold, and fills its bounds from the wrappers, only when none exists yet;
	 * for an existing threshold the bounds are left as they are and only the three descriptive
	 * properties are overwritten.
	 */
	public Threshold updateThreshold(String tType, String mtrc, String enumType, IThresholdService thresholdService){
		if(threshold==null){
			threshold = thresholdService.createThreshold();
			updateBounds(thresholdService);
		}
		threshold.setTopologyType(tType);
		threshold.setObservationProperty(mtrc);
		threshold.setEnumType(enumType);
		
		return threshold;
	}
	
	public List<ThresholdBoundWrapper> getBoundList(){
		return currentBounds;
	}
	
	/**
	 * Rebuilds one wrapper's bound and stores it at the same position; the stored value is
	 * whatever generate returns, including null when that wrapper fails validation. Expects the
	 * threshold to exist.
	 */
	public void updateSingleBound(int index, IThresholdService thresholdService){
		ThresholdBound updatingBound = currentBounds.get(index).generateThresholdBound(thresholdService);
		threshold.getBounds().set(index, updatingBound);
	}
	
	/**
	 * Swaps a bound with the one above it, e.g. index 2 in a list of three ends at index 1; index
	 * 0 or an index past the end does nothing.
	 */
	public void moveUp(int index){
		if(index > 0 && currentBounds.size()>index){
			if(threshold!=null){
				ThresholdBound moveupBound = threshold.getBounds().remove(index);
				threshold.getBounds().add(index-1, moveupBound);
			}
			ThresholdBoundWrapper moveupWrapper = currentBounds.remove(index);
			currentBounds.add(index-1, moveupWrapper);
		}
	}
	
	/**
	 * Mirror of moveUp: any index from 0 up to size minus 2 moves down one place, and the last
	 * index is left alone.
	 */
	public void moveDown(int index){
		if(index > -1 && (currentBounds.size()-1)>index){
			if(threshold!=null){
				ThresholdBound movedownBound = threshold.getBounds().remove(index);
				threshold.getBounds().add(index+1, movedownBound);
			}
			ThresholdBoundWrapper movedownWrapper = currentBounds.remove(index);
			currentBounds.add(index+1, movedownWrapper);
		}
	}
	
	/**
	 * Appends the wrapper's current org to the threshold without generating it, so a fresh wrapper
	 * that was never generated adds null. The baseline flag is only updated while a threshold
	 * exists.
	 */
	public void addBound(ThresholdBoundWrapper tw){
		if(threshold!=null){
			if(hasBaselineBounds == false && tw.getIsBoundTypeBaseline()) {
				hasBaselineBounds = true;
			}
			threshold.getBounds().add(tw.getOriginal());
		}
		currentBounds.add(tw);
	}
	
    public void resetBounds() {
    	if (currentBounds != null) {
    		currentBounds.clear();
    	}
        if (this.threshold != null && threshold.getBounds() != null) {
            this.threshold.getBounds().clear();
        }
    }

	/**
	 * Rebuilds the threshold's bound list from scratch, one generated bound per wrapper in wrapper
	 * order.
	 */
	public void updateBounds(IThresholdService thresholdService){
		if(threshold.getBounds()!=null){
			threshold.getBounds().clear();
		}
		for(ThresholdBoundWrapper rp : currentBounds){
			ThresholdBound newBd = rp.generateThresholdBound(thresholdService);
			this.threshold.addBound(newBd);
		}
	}
	
	public void setSelectedBounds(List<Integer> selectedBounds) {
		this.selectedBounds = selectedBounds;
	}
	
	/**
	 * Wrappers are collected before any removal so the later indexes still point at the right
	 * entries; removeAll then drops them from the wrapper list.
	 */
	public void removeSelectedBounds(){
		if(selectedBounds!=null && selectedBounds.size()>0){
			ArrayList<ThresholdBoundWrapper> removeCandidate = new ArrayList<ThresholdBoundWrapper>();
			for (int boundIndex : selectedBounds) {
				removeCandidate.add(currentBounds.get(boundIndex));
			}
			currentBounds.removeAll(removeCandidate);
			if(threshold!=null){
				List<ThresholdBound> bounds = threshold.getBounds();
				for(int i = bounds.size() - 1; i >= 0; i--){
					if(selectedBounds.contains(i)){
						// Bounds are removed by index, from the end, so both lists stay aligned.
						bounds.remove(i);
					}
				}
			}
			
		}
	}

	/**
	 * Marks a metric bound invalid when its metric is missing from metricSet. A baseline bound is
	 * invalid unless its observation equals userChangedMetric, and is also invalid when its
	 * baseline name or bound name is null.
	 */
	public void updateMetricValidity(Set<String> metricSet, String userChangedMetric) {
		for(ThresholdBoundWrapper wp : currentBounds){
			if(wp.getIsBoundTypeMetric()){
				wp.setInvalid(false == metricSet.contains(wp.getMetric()));
			}

			if (wp.getIsBoundTypeBaseline()) {
				wp.setInvalid(false == userChangedMetric.equals(wp.getObservation()));
				if (wp.getBaselineName() == null) {
					wp.setInvalid(true);
				}
				
				if (wp.getBoundName() == null) {
					wp.setInvalid(true);
				}
			}
		}
	}

	/**
	 * Marks each registry bound invalid when its variable is not in the given set; bounds of other
	 * types keep their flag.
	 */
	public void updateRegistryValidity(Set<String> registries) {
		for(ThresholdBoundWrapper wp : currentBounds){
			if(wp.getIsBoundTypeRegistry()){
				wp.setInvalid(false == registries.contains(wp.getVariable()));
			}
		}
	}

	public Collection<BaselineConfig> getValidConfigEntries() {
		return this.validConfigEntries;
	}

	public void setValidConfigEntries(Collection<BaselineConfig> validConfigEntries) {
		this.validConfigEntries = validConfigEntries;
	}
}
