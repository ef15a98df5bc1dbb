package com.raldaro.nitro.service.query;

import com.raldaro.nitro.model.topology.TopologyObject;

public interface TopologyObjectQueryListener
{
    /////////////////////////////////////////////////////////////////////
    //
    //   getQuery
    //
    //   for this object, this is what we are listening to  - we are
    //   notified when this query returns these objects
    //
    /////////////////////////////////////////////////////////////////////

    String getQuery();
    
    /////////////////////////////////////////////////////////////////////
    //
    //  performNotify 
    //
    //  Pass the object
    //   and also pass the original query in case that is useful
    //   
    //
    /////////////////////////////////////////////////////////////////////
    void performNotify(TopologyObject topoObject, String query);
    
}
