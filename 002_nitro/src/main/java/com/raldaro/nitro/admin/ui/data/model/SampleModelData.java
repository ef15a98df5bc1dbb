/*
 * Builds a large random demo tree of ModelNode objects under a root named "World". The root has
 * 3000 children. Only the first ten children of each level-1 or level-2 node have children of
 * their own: 500 and 20 respectively. Level-3 nodes have none. Property names and values are
 * random three-syllable words.
 */
package com.raldaro.nitro.admin.ui.data.model;

import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;

import java.util.ArrayList;
import java.util.List;

public class SampleModelData {

    public static ModelNode makeSampleModel() {
        return new ModelNode("World", "Snicky-snicky", sampleProperties(0), sampleChildren(0,0));
    }

    @FindbugsSuppressWarnings(value = "DM_NEXTINT_VIA_NEXTDOUBLE")
    public static List<ModelNode> sampleProperties(int level) {
        List<ModelNode> result = new ArrayList<ModelNode>();
        int size = 1;
        if (level < 5) {
            // This gives 1 + floor((5-level)*2*r) properties for r in [0,1). Level 0 gets 1 to 10,
            // level 3 gets 1 to 4, and level 5 or deeper gets exactly 1.
            size += (int) ((5-level) * 2.0 * Math.random());
        }

        for (int i = 0; i < size; ++i) {
            result.add(new ModelNode(randomPropertyName(), randomValue()));
        }
        return result;
    }

    private static String[] beginning = { "Gwa", "Chru", "Phse", "Pude", "Bni", "Xewe" };
    private static String[] middle = { "tto", "sse", "dy", "opo", "chuss" };
    private static String[] ending = { "sp", "lth", "wl", "lk" };

    private static String from(String[] syllables)
    {
        // For r in [0,1), floor(length*r) picks an index from 0 to length-1 with even odds.
        return syllables[(int)Math.floor(syllables.length * Math.random())];
    }

    public static String randomPropertyName() {
        return from(beginning) + from(middle) + from(ending);
    }

    public static String randomValue() {
        return from(beginning) + from(middle) + from(ending);
    }

    public static List<ModelNode> sampleChildren(int level, int index) {
        List<ModelNode> result = new ArrayList<ModelNode>();
        int size = 0;
        // The index passed in is the node's position in its parent's list, so "index < 10" limits
        // growth to the first ten siblings. This yields 3000 level-1 nodes, 5000 level-2 nodes and
        // 2000 level-3 nodes.
        if (level == 0) size = 3000;
        else if (level == 1) size = index < 10 ? 500 : 0;
        else if (level == 2) size = index < 10 ? 20 : 0;

        for (int i = 0; i < size; ++i) {
            result.add(new ModelNode("Level " + (level + 1) + " node " + i, "id42", sampleProperties(level + 1), sampleChildren(level + 1, i)));
        }

        return result;
    }
}
