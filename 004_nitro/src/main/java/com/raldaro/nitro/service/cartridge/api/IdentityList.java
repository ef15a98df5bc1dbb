/*
 * Keeps identity-bearing items in an ArrayList whose add and addAll throw IllegalArgumentException
 * when an item's Identity equals one already held, meaning the same name and version.
 * addWithDuplicate skips that check and only drops exact matches, which also compare build id.
 * Lookups, containment tests and sub-list building all walk the list linearly through
 * Identity.equals, or exactlyMatches for the exact test, so the nested helpers cost list size
 * times argument size.
 */
package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.common.log.LogCategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List of objects with identities.
 *
 */
public class IdentityList<T extends IdentityItem> extends ArrayList<T> {

    private static final LogCategory CAT = LogCategory.getInstance(IdentityList.class);

    @Override
    public boolean add(T t) {
        // Throws before the list changes when the identity clashes; a second foo-1.0 is rejected
        // even if its build id differs.
        checkAdd(t);
        return super.add(t);
    }

    @Override
    public void add(int index, T t) {
        checkAdd(t);
        super.add(index, t);
    }

    public void addWithDuplicate(int index, T t) {
        // With foo-1.0 build A held, foo-1.0 build B is inserted, while another foo-1.0 build A is
        // dropped without error.
        if (!containsExactIdentity(t.getIdentity())) {
            super.add(index, t);
        }
    }

    public void addWithDuplicate(T t) {
        if (!containsExactIdentity(t.getIdentity())) {
            super.add(t);
        }
    }

    @Override
    public boolean addAll(Collection<? extends T> ts) {
        // Every item is checked before super.addAll runs, so a rejected batch leaves the list
        // unchanged.
        checkAddList(ts);
        return super.addAll(ts);
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> ts) {
        checkAddList(ts);
        return super.addAll(index, ts);
    }

    /**
     * searches List for an item by Identity
     *
     * @param identity the Identity to match.
     * @return the item whose Identity equals the given one, otherwise <code>null</code>
     */
    public T getByIdentity(Identity identity) {
        for (T t : this) {
            if (t.getIdentity().equals(identity)) {
                return t;
            }
        }

        return null;
    }

    /**
     * searches List for an item related by the given Relationship
     *
     * @param relationship the Relationship to match.
     * @return the first item that relates by the Relationship, otherwise
     *         <code>null</code>
     */
    public T getByRelationship(Relationship relationship) throws CartridgeDependencyException {

        // An exception thrown by relatesBy propagates and ends the scan.
        for (T t : this) {
            if (t.relatesBy(relationship)) {
                return t;
            }
        }

        return null;
    }

    public IdentityList<T> getAllNamed(String identityName) {

        IdentityList<T> namedList = new IdentityList<T>();
        for (T t : this) {
            // Matches on name only, so every version of that name is collected, in list order.
            if (t.getIdentity().getName().equals(identityName)) {
                namedList.add(t);
            }
        }

        return namedList;
    }

    public List<Identity> getIdentities() {
        List<Identity> ids = new ArrayList<Identity>(size());

        for (T t : this) {
            ids.add(t.getIdentity());
        }

        return ids;
    }

    public IdentityList<T> getSubList(Collection<Identity> ids) {
        try {
            // Reflection builds a list of this object's runtime class, which needs an accessible
            // no-argument constructor; a failure is logged and rethrown unchecked.
            IdentityList<T> subList = (IdentityList<T>) getClass().newInstance();

            // Result order follows ids first, then this list; an id with no match adds nothing.
            for (Identity id : ids) {
                for (T t : this) {
                    if (t.getIdentity().equals(id)) {
                        subList.add(t);
                    }
                }
            }
            return subList;
        } catch (InstantiationException e) {
            CAT.errorUnexpected("Cannot instantiate a sub list", e);
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            CAT.errorUnexpected("Cannot access the constructor", e);
            throw new RuntimeException(e);
        }
    }

    public boolean containsIdentity(Identity id) {
        for (T t : this) {
            if (t.getIdentity().equals(id)) {
                return true;
            }
        }

        return false;
    }

    public boolean containsExactIdentity(Identity id) {
        for (T t : this) {
            if (t.getIdentity().exactlyMatches(id)) {
                return true;
            }
        }

        return false;
    }

    public boolean containsIdentityCollection(Collection<Identity> ids) {
        for (Identity id : ids) {
            if (!containsIdentity(id)) {
                return false;
            }
        }

        // An empty ids collection yields true.
        return true;
    }

    public boolean containsByIdentity(T t) {
        for (T t2 : this) {
            if (t2.getIdentity().equals(t.getIdentity())) {
                return true;
            }
        }

        return false;
    }

    public boolean removeByIdentity(T item) {
        // Removes the held item with an equal identity, which may be a different object from item;
        // when none matches, remove is called with null.
        T idItem = getByIdentity(item.getIdentity());
        return remove(idItem);
    }

    public boolean containsListByIdentity(Collection<? extends T> ts) {
        for (T t : ts) {
            if (!containsByIdentity(t)) {
                return false;
            }
        }

        // As with containsIdentityCollection, an empty argument yields true.
        return true;
    }

    public boolean checkAdd(T t) {
        if (containsByIdentity(t)) {
            throw new IllegalArgumentException("List Contains Object with the same identity.");
        }

        return true;
    }

    public boolean checkAddList(Collection<? extends T> ts) {
        for (T t : ts) {
            checkAdd(t);
        }

        return true;
    }
    
    /** 
    * Returns the identifying names of the items in this list.
    */
    public List<String> getIds() {
        List<String> ids = new ArrayList<String>();
        for (IdentityItem identityItem : this) {
            // Each entry is name, dash, version: "foo" with "1.0" gives "foo-1.0"; the build id is
            // left out.
            ids.add( identityItem.getIdentity().getIdentfingName() );
        }

        return ids;
    }
}
