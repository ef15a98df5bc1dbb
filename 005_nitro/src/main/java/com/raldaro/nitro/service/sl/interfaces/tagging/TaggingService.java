package com.raldaro.nitro.service.sl.interfaces.tagging;

import java.util.Map;
import java.util.Set;

/**
 * Tags map to sets of entity ids, so an entity holds each tag at most once.
 */
public interface TaggingService {

    /**
     * Returns only tag names; use findIdsWithTag to learn which entities carry each tag.
     */
    Set<String> findAllTags();

    /**
     * Returns ids of entities that are associated with the provided tag.
     * Note: If the tag specified does not exist, return an empty set of results.
     */
    Set<String> findIdsWithTag(String tag);

    /**
     * Returns a map of id -> tags for the provided ids.
     */
    Map<String, Set<String>> findTagsForIds(Set<String> ids);

    /**
     * Replace (when creating or editing) an entity's tags.
     */
    void setTags(Map<String, Set<String>> entityTags);
}
