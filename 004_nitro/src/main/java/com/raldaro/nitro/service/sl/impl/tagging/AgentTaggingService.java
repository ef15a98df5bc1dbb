/*
 * Adapts the generic TaggingService interface to the tagging MBean, scoping each ID lookup and tag
 * update to the object type "Agent". findAllTags passes no type to the MBean.
 * setTaggingServiceMBean must be called before any other method, because each one delegates to the
 * MBean it stores.
 */
package com.raldaro.nitro.service.sl.impl.tagging;

import com.raldaro.nitro.service.sl.interfaces.tagging.TaggingService;
import com.raldaro.nitro.service.tag.TaggingServiceMBean;

import java.util.Map;
import java.util.Set;

public class AgentTaggingService implements TaggingService
{
    private static final String TYPE = "Agent";
    private TaggingServiceMBean mTaggingService;

    public void setTaggingServiceMBean(TaggingServiceMBean taggingService)
    {
        mTaggingService = taggingService;
    }

    @Override
    public Set<String> findAllTags()
    {
        return mTaggingService.findAllTags();
    }

    @Override
    public Set<String> findIdsWithTag(String tagId)
    {
        return mTaggingService.findIdsWithTag(tagId, TYPE);
    }

    @Override
    public Map<String, Set<String>> findTagsForIds(Set<String> ids)
    {
        return mTaggingService.findTagsForIds(ids, TYPE);
    }

    @Override
    public void setTags(Map<String,Set<String>> objects)
    {
        mTaggingService.setTags(objects, TYPE);
    }
}
