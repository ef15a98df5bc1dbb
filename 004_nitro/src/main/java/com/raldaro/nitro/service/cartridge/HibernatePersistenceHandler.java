/*
 * Persists cartridge records through Hibernate. Writes go through HibernateHelper.persist with the
 * session factory, the broadcasting MBean and Service.CARTRIDGE, while each read opens its own
 * session, runs an HQL query and closes the session in a finally block. Runtime failures are
 * logged at debug level and rethrown wrapped in CartridgeStatePersistenceException. delete first
 * loads the record by name and version, then passes it to the helper for removal.
 */
package com.raldaro.nitro.service.cartridge;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.NitrogenBroadcastingService;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeList;
import com.raldaro.nitro.service.cartridge.api.CartridgeStatePersistenceException;
import com.raldaro.nitro.service.cartridge.api.Identity;
import com.raldaro.nitro.service.cartridge.api.PersistenceHandler;
import com.raldaro.nitro.service.sl.Service;
import com.raldaro.nitro.service.util.HibernateHelper;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

public class HibernatePersistenceHandler implements PersistenceHandler
{
    private static final LogCategory CAT = LogCategory.getInstance( HibernatePersistenceHandler.class );
    
    /**
     * Used to open a new session for each read and passed to the helper for each write.
     */
    protected org.hibernate.SessionFactory mSessionFactory;

    /**
     * Used only as an argument to HibernateHelper.persist.
     */
    private NitrogenBroadcastingService mMBean;

    public HibernatePersistenceHandler(SessionFactory sessionFactory, NitrogenBroadcastingService mBean) {
        mSessionFactory = sessionFactory;
        mMBean = mBean;
    }

    public void save(Cartridge cartridge_) throws CartridgeStatePersistenceException {
    	try {
    		HibernateHelper.persist( HibernateHelper.Operation.SAVE, mSessionFactory, cartridge_, mMBean, Service.CARTRIDGE );
    	} catch (RuntimeException e) {
        	// The identifying name is built only on failure, for the log and the exception
        	// message.
        	String id = cartridge_.getIdentity().getIdentfingName();
			CAT.debug( "Cannot Save cartridge " + id, e );
			throw new CartridgeStatePersistenceException("Cannot Save cartridge " + id, e);
		}
    }

    public Cartridge load(String cartridgeName_, String cartridgeVersion_) throws CartridgeStatePersistenceException {
		Cartridge cartridge;
		// The name and version are combined into the single identifying string matched against the
		// cartridge_id column.
		String id = Identity.getIdentfingName( cartridgeName_, cartridgeVersion_);
		Session session = mSessionFactory.openSession();
		try {
			Query query = session.createQuery( "from " + Cartridge.class.getName() + " where cartridge_id=?" );
			query.setParameter( 0, id );
			// uniqueResult gives null when no row matches; more than one match raises a runtime
			// exception that the catch below wraps.
			cartridge = (Cartridge) query.uniqueResult();
			return cartridge;
		} catch (RuntimeException e) {
			CAT.debug( "Cannot load cartridge " + id, e );
			throw new CartridgeStatePersistenceException("Cannot load installed cartridges " + id, e);
		} finally {
			// Closes the session on success and on failure alike, so the returned entity is
			// detached from any session.
			session.close();
		}
	}

    public Cartridge load(Identity identity_) throws CartridgeStatePersistenceException {
		Session session = mSessionFactory.openSession();
		try {
			Query query = session.createQuery( "from " + Cartridge.class.getName() + " where cartridge_id=?" );
			// Same query as the name and version overload, with the id taken from the identity.
			query.setParameter( 0, identity_.getIdentfingName() );
			return (Cartridge) query.uniqueResult();
		} catch (RuntimeException e) {
			CAT.debug( "Cannot load cartridge " + identity_, e );
			throw new CartridgeStatePersistenceException("Cannot load installed cartridges " + identity_, e);
		} finally {
			session.close();
		}
    }

    public CartridgeList findByName(String cartridgeName_) throws CartridgeStatePersistenceException {
    	// Created before the session opens, so a query with no rows returns an empty list rather
    	// than null.
    	CartridgeList cartridges = new CartridgeList();
		Session session = mSessionFactory.openSession();
		try {
			Query query = session.createQuery( "from " + Cartridge.class.getName() + " where cartridge_name=?" );
			query.setParameter( 0, cartridgeName_ );
			List list = query.list();
			// query.list() returns a raw List; each element is cast, since the query selects only
			// Cartridge entities.
			for (Object cart : list) {
				cartridges.add((Cartridge)cart);
			}
		} catch (RuntimeException e) {
			CAT.debug( "Cannot load installed cartridges", e );
			throw new CartridgeStatePersistenceException("Cannot load installed cartridges", e);
		} finally {
			session.close();
		}
		return cartridges;
    }
    
    public CartridgeList loadAll() throws CartridgeStatePersistenceException {
    	// Same pattern as findByName but with no where clause, so every stored cartridge is
    	// returned.
    	CartridgeList installed = new CartridgeList();
		Session session = mSessionFactory.openSession();
		try {
			Query query = session.createQuery( "from " + Cartridge.class.getName());
			List list = query.list();
			for (Object cart : list) {
				installed.add((Cartridge)cart);
			}
		} catch (RuntimeException e) {
			CAT.debug( "Cannot load installed cartridges", e );
			throw new CartridgeStatePersistenceException("Cannot load installed cartridges", e);
		} finally {
			session.close();
		}
		return installed;
    }

	public void delete(String cartridgeName_, String cartridgeVersion_) throws CartridgeStatePersistenceException {
		// The load sits outside the try, so a load failure reaches the caller as load's own
		// exception, not the delete message.
		Cartridge cartridge = load(cartridgeName_, cartridgeVersion_);
		try {
			HibernateHelper.persist( HibernateHelper.Operation.DELETE, mSessionFactory, cartridge, mMBean, Service.CARTRIDGE );
		} catch (RuntimeException e) {
        	// The id is rebuilt from the arguments, not from the loaded cartridge.
        	String id = Identity.getIdentfingName( cartridgeName_, cartridgeVersion_);
			CAT.debug( "Cannot delete cartridg " + id, e );
			throw new CartridgeStatePersistenceException("Cannot delete cartridge " + id, e);
		}
	}
}
