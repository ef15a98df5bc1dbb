/*
 * Orders cartridge wrappers by name and uses the id to break ties. Both comparisons go through
 * StringBaseComparator.compareImpl.
 */
package com.raldaro.nitro.admin.ui.data.cartridge.impl;

import com.raldaro.nitro.admin.ui.data.common.StringBaseComparator;

import java.util.Comparator;

public class CartridgeWrapperComparator extends StringBaseComparator implements Comparator<CartridgeWrapper>
{
    private static final long serialVersionUID = -559266924381952256L;

    public int compare(CartridgeWrapper info1, CartridgeWrapper info2)
    {
        int result;

        String info1String = info1.getName();
        String info2String = info2.getName();
        result = compareImpl(info1, info1String, info2, info2String);
        if (result != 0) return result;

        // getName maps null to "", so two unnamed wrappers tie on name and are ordered by id here.
        info2String = info2.getId();
        info1String = info1.getId();
        result = compareImpl(info1, info1String, info2, info2String);

        return result;
    }

}
