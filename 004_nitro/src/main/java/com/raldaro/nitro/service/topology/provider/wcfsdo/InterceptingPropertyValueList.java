/*
 * List of one property's values for a TopologyObjectImpl, stored in raw form and passed through
 * the container's ValueInterceptor when one is set. Reads apply the interceptor's get to each
 * stored element. Writes first require the container to be in update mode, then normalize the
 * value with checkSingleValueAndSetContainer and convert it with the interceptor's set. Searches
 * convert their probe with set so it is compared against the stored form. getContainedValues and
 * set(Collection) skip the interceptor for the package and subclasses.
 */
package com.raldaro.nitro.service.topology.provider.wcfsdo;

import com.raldaro.wcf.data.wcfdo.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class InterceptingPropertyValueList extends ArrayList<Object> {
    protected TopologyObjectImpl mContainer;
    protected Property mProperty;

    public InterceptingPropertyValueList(TopologyObjectImpl container, Property property) {
        mContainer = container;
        mProperty = property;
    }

    @Override
    public Object get(int index) {
        // The interceptor is looked up on each call, so one installed or removed later takes
        // effect at once.
        Object retVal = super.get(index);
        if (mContainer.getInterceptor() != null) {
            retVal = mContainer.getInterceptor().get(mContainer, mProperty, null, retVal);
        }
        return retVal;
    }

    public void add(int index, Object value) {
        // Throws IllegalStateException before any conversion when the container is not updating,
        // leaving the list unchanged.
        checkIsUpdating();

        value = checkValue(value);
        if (mContainer.getInterceptor() != null) {
            value = mContainer.getInterceptor().set(mContainer, mProperty, null, value);
        }

        super.add(index, value);
    }

    public boolean add(Object value) {
        checkIsUpdating();

        value = checkValue(value);
        if (mContainer.getInterceptor() != null) {
            value = mContainer.getInterceptor().set(mContainer, mProperty, null, value);
        }

        return super.add(value);
    }

    public boolean addAll(Collection<? extends Object> objs) {
        checkIsUpdating();

        // Both bulk adds store the collection returned by checkCollection, which is a converted
        // copy whenever an interceptor is set or normalization changes any value.
        objs = checkCollection(objs);
        return super.addAll(objs);
    }


    public boolean addAll(int index, Collection<? extends Object> objs) {
        checkIsUpdating();

        objs = checkCollection(objs);
        return super.addAll(index, objs);
    }

    /**
     * Removals only check update mode before delegating to ArrayList.
     */
    public Object remove(int index) {
        checkIsUpdating();
        return super.remove(index);
    }

    @Override
    public boolean remove(Object o) {
        checkIsUpdating();
        return super.remove(o);
    }

    public void clear() {
        checkIsUpdating();
        super.clear();
    }

    @Override
    public Object set(int index, Object element) {
        checkIsUpdating();
        // Like add, set runs checkValue and the interceptor on the element.
        element = checkValue(element);
        if (mContainer.getInterceptor() != null) {
            element = mContainer.getInterceptor().set(mContainer, mProperty, null, element);
        }
        return super.set(index, element);
    }

    @Override
    public Object[] toArray() {
        if (mContainer.getInterceptor() != null) {
            // With an interceptor, each element is read through get, so the array holds converted
            // values; without one, it is ArrayList's copy of the raw storage.
            Object[] result = new Object[size()];
            for (int i = 0; i < size(); i++) {
                result[i] = get(i);
            }
            return result;
        }
        else {
            return super.toArray();
        }
    }

    @Override
    public Object[] toArray(Object[] a) {
        if (mContainer.getInterceptor() != null) {
            ArrayList<Object> convertedVals = new ArrayList<Object>(size());
            // get(i) goes through the interceptor, so the values are converted.
            for (int i = 0; i < size(); i++) {
                convertedVals.add(get(i));
            }
            return convertedVals.toArray(a);
        }
        else {
            return super.toArray(a);
        }
    }

    public boolean contains(Object elem) {
        if (mContainer.getInterceptor() != null) {
            // The probe goes through the same set conversion that writes use, so the search
            // compares stored forms.
            elem = mContainer.getInterceptor().set(mContainer, mProperty, null, elem);
        }
        return super.contains(elem);
    }

    public int indexOf(Object elem) {
        if (mContainer.getInterceptor() != null) {
            elem = mContainer.getInterceptor().set(mContainer, mProperty, null, elem);
        }
        return super.indexOf(elem);
    }

    public int lastIndexOf(Object elem) {
        if (mContainer.getInterceptor() != null) {
            elem = mContainer.getInterceptor().set(mContainer, mProperty, null, elem);
        }
        return super.lastIndexOf(elem);
    }

    public boolean containsAll(Collection<?> c) {
        // Each element of c is converted the same way as a single probe.
        return super.containsAll(processCollection(c));
    }

    public boolean removeAll(Collection<?> c) {
        checkIsUpdating();
        return super.removeAll(c);
    }

    public boolean retainAll(Collection<?> c) {
        checkIsUpdating();
        return super.retainAll(c);
    }

    private void checkIsUpdating() {
        // Every modifying method calls this first.
        if (!mContainer.isUpdating()) {
            throw new IllegalStateException("Object not in update mode.");
        }
    }

    protected Object checkValue(Object value) {
        return mContainer.checkSingleValueAndSetContainer(mProperty, value);
    }

    protected Collection<? extends Object> checkCollection(Collection<? extends Object> objs) {
        boolean modifyCollection = false;
        for (Object val : objs) {
            Object checkedVal = checkValue(val);
            // Null-aware comparison that stops at the first element checkValue changes.
            if (val == null ? checkedVal != null : !val.equals(checkedVal)) {
                modifyCollection = true;
                break;
            }
        }
        // Only when some element changed is a full copy built, checking every element again; for
        // [a, b] where only b changes, the result is [checkValue(a), checkValue(b)]. Otherwise the
        // caller's collection passes on as it is.
        if (modifyCollection) {
            Collection<Object> newCollection = new ArrayList<Object>(objs.size());
            Iterator iter = objs.iterator();
            while (iter.hasNext()) {
                newCollection.add(checkValue(iter.next()));
            }
            objs = newCollection;
        }

        return processCollection(objs);
    }

    private Collection<? extends Object> processCollection(Collection<? extends Object> objs) {
        // Without an interceptor, the same collection is returned.
        ValueInterceptor interceptor = mContainer.getInterceptor();
        if (interceptor != null) {
            ArrayList<Object> results = new ArrayList<Object>(objs.size());
            Iterator iter = objs.iterator();
            while (iter.hasNext()) {
                results.add(interceptor.set(mContainer, mProperty, null, iter.next()));
            }
            objs = results;
        }
        return objs;
    }

    protected void set(Collection<Object> values) {
        // This is the overridden clear, so update mode is still required, but super.addAll stores
        // the values as given, without checkValue or the interceptor.
        clear();
        super.addAll(values);
    }

    List<Object> getContainedValues() {
        // An empty list yields a shared immutable empty list; otherwise raw values are copied with
        // super.get, skipping the interceptor.
        if (isEmpty()) {
            return Collections.emptyList();
        }

        List<Object> vals = new ArrayList<Object>(size());
        for (int i = 0; i < size(); i++) {
            vals.add(super.get(i));
        }

        return vals;
    }
}
