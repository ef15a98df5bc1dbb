package com.raldaro.nitro.service.sl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.CurrentVersion;
import com.raldaro.nitro.service.sl.interfaces.EntityLookupSupport;
import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;

import java.lang.reflect.Method;

import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * This is a service locator for <code>Object</code>. It hides the process of retrieving objects
 * from sub system. It only hides the complication of knowing the type of the object stored
 * with a particular ID. 
 * 
 */
public class ObjectLocator 
{
    /**
     * Used only to log exceptions that getObjectName swallows before it falls back to "unknown".
     */
    private static final LogCategory CAT = LogCategory.getInstance(ObjectLocator.class);

    /**
     * Holder idiom: the JVM builds INSTANCE on the first getInstance call, and class
     * initialisation makes that thread-safe without locking.
     */
    private static final class Singleton
    {
        private static final ObjectLocator INSTANCE = new ObjectLocator();
    }

    public static ObjectLocator getInstance()
    {
        return Singleton.INSTANCE;
    }

    private ObjectLocator()
    {
    }

    /**
     * This returns a object identified by id passed in. 
     * @param id the id of the object
     * @return the <code>Object</code>, or throw ObjectNotFound Exception
     * @throws ObjectNotFoundException if the object does not exist
     */
    public Object getObject(String id) throws ObjectNotFoundException
    {
        SessionFactory sessionFactory = ServiceLocatorFactory.getInstance().getHibernateSessionFactory();
        // A fresh Hibernate session is opened per lookup and always closed in the finally block,
        // including on the return path from inside the try.
        Session session = sessionFactory.openSession();
        try
        {
            CurrentVersion curentVersion = (CurrentVersion) session.get(CurrentVersion.class, id);
            // A missing CurrentVersion row and a service value of 0 are handled alike. Both skip
            // the service lookup and end in ObjectNotFoundException.
            if (curentVersion != null && curentVersion.getService() != 0)
            {
                Object serviceObject = ServiceLocatorFactory.getInstance().getServiceByValue(curentVersion.getService());
                // A service that does not implement EntityLookupSupport cannot resolve ids. It
                // falls through to the not-found exception instead of failing on a cast.
                if (serviceObject instanceof EntityLookupSupport)
                {
                    EntityLookupSupport service = (EntityLookupSupport) serviceObject;
                    // Looks up by the ID stored on the CurrentVersion record, not by the id
                    // argument.
                    return service.getByID(curentVersion.getID());
                }
            }
        } 
        catch (ServiceNotFoundException e)
        {
            throw new ObjectNotFoundException(e); 
        }
        catch (ServiceLayerException e)
        {
            throw new ObjectNotFoundException(e); 
        }
        finally
        {
            session.close();
        }
        // Reached when there is no row, the service value is 0, or the service lacks
        // EntityLookupSupport.
        throw new ObjectNotFoundException("Object with id " + id + " is not found"); 
    }
    
	/**
	 * This returns the name of the object identified by id passed in.
	 * @param id the id of the object
	 * @return the name of the object, or "unknown" if it cannot be determined
	 */
    public String getObjectName(String id)
    {
    	Object obj;
		try {
			obj = getObject(id);
		} catch (ObjectNotFoundException e) {
			CAT.ignoreException("Object with id " + id + " is not found", e);
			return "unknown";
		}

		String name;
		try
		{
			// Needs a public no-argument getName. A missing method, an invocation failure or a
			// non-String result (ClassCastException) all land in the catch and give "unknown".
			Method getName = obj.getClass().getMethod("getName");
			name = (String) getName.invoke(obj);
		} catch (Exception e)
		{
			CAT.ignoreException("cannot get the name of the object", e);
			name = "unknown";
		}
		return name;
    }
}
