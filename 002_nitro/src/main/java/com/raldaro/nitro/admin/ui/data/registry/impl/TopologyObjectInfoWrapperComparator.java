/*
 * Orders topology object wrappers by their displayable name so they can be sorted in a TreeSet. A
 * null wrapper is passed on with a null name, and how nulls and the names are ranked is left to
 * compareImpl from StringBaseComparator.
 */
package com.raldaro.nitro.admin.ui.data.registry.impl;

import com.raldaro.nitro.admin.ui.data.common.StringBaseComparator;

import java.io.Serializable;
import java.util.Comparator;

public class TopologyObjectInfoWrapperComparator extends StringBaseComparator implements Comparator<TopologyObjectInfoWrapper>, Serializable {

    private static final long serialVersionUID = 1996179245796291137L;

    public int compare(TopologyObjectInfoWrapper info1, TopologyObjectInfoWrapper info2) {
        String info1String = null;
        String info2String = null;

        if (info1 != null) {
            info1String = info1.getDisplayableName();
        }

        if (info2 != null) {
            info2String = info2.getDisplayableName();
        }

        return compareImpl(info1, info1String, info2, info2String);
    }

}
