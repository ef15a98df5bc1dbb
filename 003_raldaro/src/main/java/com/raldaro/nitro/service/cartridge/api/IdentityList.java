/*
 * A list of identity-bearing items that, through its add and addAll overrides, refuses a second
 * element whose Identity is equal (same name and equal version, per Identity.equals) to one
 * already held. Lookup methods scan the list linearly and compare by that equality, by
 * exactlyMatches, or by name alone. addWithDuplicate is the one entry point that skips the
 * equality check and instead drops only exact matches.
 */
package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.common.log.LogCategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IdentityList<T extends IdentityItem> extends ArrayList<T>
{

     private static final long serialVersionUID = -7772914556777715007L;
     private static final LogCategory CAT = LogCategory.getInstance(IdentityList.class);

     @Override
     public boolean add(T t)
     {
          // Throws IllegalArgumentException before the element is stored, so a rejected add leaves
          // the list unchanged.
          checkAdd(t);
          return super.add(t);
     }

     @Override
     public void add(int index, T t)
     {
          checkAdd(t);
          super.add(index, t);
     }

     /**
      * Bypasses checkAdd, so an item whose identity equals an existing one is still inserted. The
      * call does nothing only when an element also has the same identifying name and buildId.
      */
     public void addWithDuplicate(int index, T t)
     {
          if (!containsExactIdentity(t.getIdentity()))
          {
               super.add(index, t);
          }
     }

     public void addWithDuplicate(T t)
     {
          if (!containsExactIdentity(t.getIdentity()))
          {
               super.add(t);
          }
     }

     @Override
     public boolean addAll(Collection<? extends T> ts)
     {
          // Every element is checked against the current contents before any is added, so one
          // clash aborts the whole call with nothing inserted. Elements of ts are not checked
          // against one another.
          checkAddList(ts);
          return super.addAll(ts);
     }

     @Override
     public boolean addAll(int index, Collection<? extends T> ts)
     {
          checkAddList(ts);
          return super.addAll(index, ts);
     }

     public T getByIdentity(Identity identity)
     {
          for (T t : this)
          {
               if (t.getIdentity().equals(identity))
               {
                    return t;
               }
          }
          return null;
     }

     /**
      * Returns the first element, in list order, whose relatesBy accepts the relationship, or null
      * if none does.
      */
     public T getByRelationship(Relationship relationship) throws CartridgeDependencyException
     {
          for (T t : this)
          {
               if (t.relatesBy(relationship))
               {
                    return t;
               }
          }
          return null;
     }

     /**
      * Matches on the plain name only, so every version of that artifact is collected, in list
      * order.
      */
     public IdentityList<T> getAllNamed(String identityName)
     {
          IdentityList<T> namedList = new IdentityList<T>();

          for (T t : this)
          {
               if (t.getIdentity().getName().equals(identityName))
               {
                    namedList.add(t);
               }
          }
          return namedList;
     }

     public List<Identity> getIdentities()
     {
          List<Identity> ids = new ArrayList<Identity>(size());
          for (T t : this)
          {
               ids.add(t.getIdentity());
          }
          return ids;
     }

     public IdentityList<T> getSubList(Collection<Identity> ids)
     {
          try
          {
               // Reflective creation keeps the runtime subclass, which therefore needs an
               // accessible no-argument constructor. Failures are logged and rethrown unchecked.
               IdentityList<T> subList = (IdentityList<T>) getClass().newInstance();

               // Result order follows ids, not this list, and an id with no equal element
               // contributes nothing.
               for (Identity id : ids)
               {
                    for (T ee : this)
                    {
                         if (ee.getIdentity().equals(id))
                         {
                              subList.add(ee);
                         }
                    }
               }
               return subList;
          }
          catch (InstantiationException e)
          {
               CAT.errorUnexpected("Cannot instantiate a sub list", e);
               throw new RuntimeException(e);
          }
          catch (IllegalAccessException e)
          {
               CAT.errorUnexpected("Cannot access the constructor", e);
               throw new RuntimeException(e);
          }
     }

     public boolean containsIdentity(Identity id)
     {
          for (T ee : this)
          {
               if (ee.getIdentity().equals(id))
               {
                    return true;
               }
          }
          return false;
     }

     public boolean containsExactIdentity(Identity id)
     {
          for (T ee : this)
          {
               if (ee.getIdentity().exactlyMatches(id))
               {
                    return true;
               }
          }
          return false;
     }

     /**
      * An empty collection yields true.
      */
     public boolean containsIdentityCollection(Collection<Identity> ids)
     {
          for (Identity id : ids)
          {
               if (!containsIdentity(id))
               {
                    return false;
               }
          }
          return true;
     }

     public boolean containsByIdentity(T t)
     {
          for (T ee : this)
          {
               if (ee.getIdentity().equals(t.getIdentity()))
               {
                    return true;
               }
          }
          return false;
     }

     /**
      * Removes the item with the same identity as the given one.
      *
      */
     public boolean removeByIdentity(T idItem)
     {
         // When no element has an equal identity, item is null and the list is asked to remove
         // null. Otherwise the first element with an equal identity is removed.
         T item = getByIdentity(idItem.getIdentity());

         // remove the first one
         return remove(item);
     }

     public boolean containsListByIdentity(Collection<? extends T> ts)
     {
          for (T t : ts)
          {
               if (!containsByIdentity(t))
               {
                    return false;
               }
          }
          return true;
     }

     public boolean checkAdd(T t)
     {
          if (containsByIdentity(t))
          {
               throw new IllegalArgumentException("List Contains Object with the same identity.");
          }

          return true;
     }

     public boolean checkAddList(Collection<? extends T> ts)
     {
          for (T t : ts)
          {
               checkAdd(t);
          }

          return true;
     }

     public List<String> getIds()
     {
          List<String> ids = new ArrayList<String>();

          for (IdentityItem item : this)
          {
               // Each entry is the "name-version" string; for example, name "core" with version
               // "1.2" gives "core-1.2".
               ids.add(item.getIdentity().getIdentfingName());
          }

          return ids;
     }
}
