package com.raldaro.nitro.service.wcf;

import com.raldaro.common.log.LogCategory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;

/**
 * Static helpers for querying and deleting WCF resources; each call opens its own Hibernate
 * session and always closes it before returning.
 */
public class WCFResourceHelper
{
    private static final LogCategory CAT = LogCategory.getInstance(WCFResourceHelper.class);

    /**
     * Finds all groups that contain a resource with the given name.
     * @param factory    session factory used to access the persistence manager
     * @param name       name of the resource
     * @param returnCollection collection the group names are added to
     * @return the given collection, with the names of the groups containing the resource added.
     */
    public static Collection<String> findNamedResources(SessionFactory factory, String name,
        Collection<String> returnCollection) throws IOException
    {
        assert returnCollection != null;
        Session session = factory.openSession();
        try
        {
            // The positional parameter binds the name, so the name is never spliced into the query
            // text.
            Query query = session.createQuery("select group from " + WCFResource.class.getName() + " where name = ?");
            query.setString(0, name);
            // A name held by several groups adds one entry per group, so a List caller can get
            // duplicates while a Set caller gets each group once.
            for (Iterator results = query.list().iterator(); results.hasNext();)
            {
                String group = (String)results.next();
                returnCollection.add(group);
            }
        }
        catch (HibernateException e)
        {
            CAT.errorUnexpected("Cannot execute the query to find all groups containing resource " + name, e);
            // Hibernate failures are turned into IOException so callers handle database and stream
            // errors the same way; the cause is kept only as its message.
            throw new IOException(e.getMessage());
        }
        finally
        {
            // Closing in finally frees the session on success and on failure alike.
            session.close();
        }
        return returnCollection;
    }

    /**
     * Returns the ID of every stored resource, ordered by group; an empty table gives an empty,
     * non-null list.
     */
    public static Collection<WCFResourceID> getAllResources(SessionFactory factory) throws IOException
    {
        Collection<WCFResourceID> returnCollection = new ArrayList<WCFResourceID>();
        Session session = factory.openSession();
        try
        {
            Query query = session.createQuery("select id from " + WCFResource.class.getName() + " order by group");
            for (Iterator results = query.list().iterator(); results.hasNext();)
            {
                // Each stored id is a composite "group:name" string, which the WCFResourceID
                // constructor splits at its last colon.
                String id = (String)results.next();
                returnCollection.add(new WCFResourceID(id));
            }
            return returnCollection;
        }
        catch (HibernateException he)
        {
            CAT.errorUnexpected("Cannot execute the query to find all WCF resources", he);
            throw new IOException(he.getMessage());
        }
        finally
        {
            session.close();
        }
    }

    /**
     * Finds all resources under the given <code>group</code>. Resources from the group itself and from its
     * subgroups (<code>group:...</code>) will be returned, as the groups are organized in a tree fashion.
     * @param factory    session factory used to access the persistence manager
     * @param group  the group
     * @return a collection of WCFResourceIDs, will not be null.
     */
    public static Collection<WCFResourceID> findAllResourcesUnderGroup(SessionFactory factory, String group)
        throws IOException
    {
        Collection<WCFResourceID> returnCollection = new ArrayList<WCFResourceID>();
        Session session = factory.openSession();
        try
        {
            // The first condition matches the group itself, the second its subgroups; "user"
            // matches "user" and "user:a:b" but not "username".
            Query query = session.createQuery("select id from " + WCFResource.class.getName()
                + " where group = ? or group like ?");
            query.setString(0, group);
            // The ":%" suffix makes LIKE match only real subgroups, since a plain prefix would
            // also catch sibling groups sharing the start of the name.
            query.setString(1, group + ":%");
            for (Iterator results = query.list().iterator(); results.hasNext();)
            {
                String id = (String)results.next();
                returnCollection.add(new WCFResourceID(id));
            }
        }
        catch (HibernateException e)
        {
            CAT.errorUnexpected("Cannot execute the query to find all WCF resource under group" + group, e);
            throw new IOException(e.getMessage());
        }
        finally
        {
            session.close();
        }
        return returnCollection;
    }

    /**
     * Deletes a single resource from a given <code>group</code>.
     * @param sessionFactory     session factory to access the persistent storage of resources
     * @param group              group name
     * @param name               resource name
     * @throws IOException if database delete fails.
     */
    public static void deleteResource(SessionFactory sessionFactory, String group, String name) throws IOException
    {
        Session session = sessionFactory.openSession();
        // tx stays non-null only while a transaction is open and uncommitted, so finally rolls
        // back exactly the failed cases.
        Transaction tx = null;
        try
        {
            tx = session.beginTransaction();
            // We don't necessarily know the binary data of the resource, but by knowing it is
            // unique and its primary key, we can still create a toy instance to perform the
            // delete. The binary data is actually NOT necessary.
            WCFResource res = new WCFResource(group, name);
            session.delete(res);
            tx.commit();
            // Clearing tx after commit keeps the finally block from rolling back a committed
            // transaction.
            tx = null;
        }
        catch (HibernateException e)
        {
            CAT.errorUnexpected("Cannot delete WCF resource " + group + " " + name, e);
            throw new IOException(e.getMessage());
        }
        finally
        {
            // Rollback runs before close because the transaction belongs to this session.
            if (tx != null)
                tx.rollback();
            session.close();
        }
    }

    /**
     * Deletes all resources in a group. All subgroups are processed as well.
     * @param sessionFactory session factory to access the resource database
     * @param group          group name
     * @throws IOException if database delete fails
     */
    public static void deleteResources(SessionFactory sessionFactory, String group) throws IOException
    {
        Session session = sessionFactory.openSession();
        Transaction tx = null;
        try
        {
            tx = session.beginTransaction();
            // One bulk HQL delete removes the group and every subgroup in a single transaction, so
            // either all matching rows go or none do.
            Query query = session.createQuery("delete from " + WCFResource.class.getName()
                + " where group = ? or group like ?");
            query.setString(0, group);
            query.setString(1, group + ":%");
            query.executeUpdate();
            tx.commit();
            // Deleting nothing is not an error; executeUpdate then just affects zero rows.
            tx = null; // to skip rollback
        }
        catch (HibernateException e)
        {
            CAT.errorUnexpected("Cannot delete WCF resources from group: " + group, e);
            throw new IOException(e.getMessage());
        }
        finally
        {
            if (tx != null)
                tx.rollback();
            session.close();
        }
    }

    /**
     * Finds all resources in a given group whose name starts with a given prefix.
     * @param factory session factory to access the resource database
     * @param group group name
     * @param prefix resource name prefix
     * @return a collection of resource names.
     */
    public static Collection<String> findResourceWithPrefix(SessionFactory factory, String group, String prefix)
        throws IOException
    {
        Collection<String> returnCollection = new ArrayList<String>();
        Session session = factory.openSession();
        try
        {
            Query query = session.createQuery("select name from " + WCFResource.class.getName()
                + " where group = ? and name like ?");
            query.setString(0, group);
            // The prefix is appended with "%" and not escaped, so "%" or "_" inside it also act as
            // LIKE wildcards.
            query.setString(1, prefix + "%");
            for (Iterator results = query.list().iterator(); results.hasNext();)
            {
                returnCollection.add((String)results.next());
            }
        }
        catch (HibernateException e)
        {
            CAT.errorUnexpected("Cannot execute the query to find resources with prefix " + prefix
                + " within group " + group, e);
            throw new IOException(e.getMessage());
        }
        finally
        {
            session.close();
        }
        return returnCollection;
    }
}
