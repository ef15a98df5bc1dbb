/*
 * Management interface of TaggingService: a retry limit for tag replacement, lookups between tags
 * and object ids within a type, and calls that replace an object's full tag set.
 */
package com.raldaro.nitro.service.tag;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

import java.util.Map;
import java.util.Set;

public interface TaggingServiceMBean extends AbstractNitrogenServiceMBean {

  public int getMaxBatchChangeRetries();

  public void setMaxBatchChangeRetries( int maxBatchChangeRetries );

  public abstract Set<String> findAllTags();

  public abstract Set<String> findIdsWithTag( String tag, String type );

  public abstract Map<String, Set<String>> findTagsForIds( Set<String> ids, String type );

  public Set<String> findTagsForId( String id, String type );

  public void setTags( Map<String,Set<String>> objects, String type );

  public abstract void setTag( String objectId, String type, Set<String> tags );

}
