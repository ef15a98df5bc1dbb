/*
 * Puts a DataServiceMBean behind the IDataService interface. Its factory, publish and retrieve
 * calls pass their arguments unchanged to the injected service and return that service's result as
 * is. setDataService must be called first: the field starts null, so any earlier forwarding call
 * throws a NullPointerException. The retrieve overloads differ only in how the window is chosen: a
 * start and end time, an optional granularity, or the last N values with an optional effective
 * date.
 */
package com.raldaro.nitro.service.sl.impl.data;

import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.Node;
import com.raldaro.nitro.model.canonical.NodeWrapper;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.data.DataServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.data.IDataService;

import java.sql.Timestamp;
import java.util.List;

public class DataServiceBean
    implements IDataService
{
    /**
     * Shared by all forwarding methods. It is set through setDataService and read back through
     * getDataService.
     */
    private DataServiceMBean mDataService;
    
    public DataServiceMBean getDataService()
    {
        return mDataService;
    }
    
    public void setDataService(DataServiceMBean ds)
    {
        mDataService = ds;
    }
    public CanonicalFactory getCanonicalFactory(){
        // The factory comes from the underlying service on each call, so replacing the service
        // with setDataService changes which factory is returned.
        return mDataService.getCanonicalFactory();
    }
    
    public void publish(Node node){
        mDataService.publish(node);
    }
    
    public void publish(NodeWrapper data){
        mDataService.publish(data);
    }
    
    public ObservedValue retrieveLatestValue(TopologyObject obj,String observation){
        return mDataService.retrieveLatestValue(obj,observation);
    }
    
    public List<ObservedValue> retrieve(TopologyObject obj,String observation,
                                        Timestamp startTime,Timestamp endTime){
        return mDataService.retrieve(obj,observation,startTime,endTime);
    }
    
    public List<ObservedValue> retrieve(TopologyObject obj,String observation,
                                        Timestamp startTime,Timestamp endTime,
                                        long granularity){
        // The granularity is passed through untouched. How it groups values is left to the
        // underlying service.
        return mDataService.retrieve(obj,observation,startTime,endTime,granularity);
    }
    
    public ObservedValue retrieveAggregate(TopologyObject obj,String observation,
                                           Timestamp startTime,Timestamp endTime){
        return mDataService.retrieveAggregate(obj,observation,startTime,endTime);
    }
    
    public List<ObservedValue> retrieveLastNValues(TopologyObject obj, String observation, int numValues) {
        // numValues is handed over as given, with no range check made here.
        return mDataService.retrieveLastNValues(obj, observation, numValues);
    }
    
    public List<ObservedValue> retrieveLastNValues(TopologyObject obj, String observation, int numValues, Timestamp effectiveDate){
        return mDataService.retrieveLastNValues(obj, observation, numValues, effectiveDate);
    }
    
    public java.sql.Timestamp retrieveEarliestTime(TopologyObject entity, String metric){
        return mDataService.retrieveEarliestTime(entity, metric);
    }
}
