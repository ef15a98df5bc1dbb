/*
 * Builds a new list by passing each element of the given list through a WrapFactory, keeping the
 * original order.
 */
package com.raldaro.nitro.service.sl.util;

import java.util.ArrayList;
import java.util.List;

public class ListWrapper<S,T> {

    public List<T> wrap(List<S> wrappableList, WrapFactory factory) {
        List<T> wrappedList = new ArrayList<T>(wrappableList.size());
        for( S obj :  wrappableList ) {
            wrappedList.add( (T)factory.wrap( obj ) );
        }
        return wrappedList;
    }
}
