package com.raldaro.nitro.service.persistence.obs.handler;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.util.HibernateHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * Gives each scalar metric property a row and a column of the scalar metric tables and keeps the
 * assignments in the persistence_observation_index table. The properties of a type share rows of
 * their own, ten columns a row (oms_obs_0 to oms_obs_9); row numbers are unique across all types,
 * so the rows of the types of one object's hierarchy never collide.
 */
public class ObservationIndexCache implements ObservationIndexCacheMBean
{
    private static final LogCategory CAT = LogCategory.getInstance(ObservationIndexCache.class);

    /** The number of value columns of a row of the scalar metric tables. */
    static final int GROUP_SIZE = 10;

    private SessionFactory mSessionFactory;

    /** The index of each property, by property id. */
    private final Map<Long, ObservationIndex> mIndexes = new ConcurrentHashMap<Long, ObservationIndex>();

    /** The rows of each type, by type id and row number; each array holds the row's columns. */
    private final Map<Long, Map<Integer, ObservationIndex[]>> mRowsByType =
        new HashMap<Long, Map<Integer, ObservationIndex[]>>();

    /** The highest row number given so far. */
    private int mLastRow = -1;

    public void setSessionFactory(SessionFactory sessionFactory)
    {
        mSessionFactory = sessionFactory;
    }

    /** Loads the indexes given before. */
    public synchronized void start()
    {
        List<ObservationIndex> indexes =
            HibernateHelper.runQuery(mSessionFactory, "from ObservationIndex", null, null);
        for (ObservationIndex index : indexes)
        {
            register(index);
        }
        CAT.debug("Loaded " + indexes.size() + " observation indexes");
    }

    public ObservationIndex getObservationIndex(TopologyProperty property)
    {
        return mIndexes.get(property.getPropertyID());
    }

    public ObservationIndex getObservationIndex(TopologyProperty property, boolean create)
    {
        ObservationIndex index = getObservationIndex(property);
        if (index == null && create)
        {
            index = addObservationIndex(property);
        }
        return index;
    }

    public ObservationIndex getObservationIndex(long observationId)
    {
        return mIndexes.get(observationId);
    }

    public synchronized ObservationIndex addObservationIndex(TopologyProperty property)
    {
        ObservationIndex index = getObservationIndex(property);
        if (index != null)
        {
            return index;
        }

        // The first free column of the type's highest row that has one, or column 0 of a new row.
        long typeId = ((TopologyType) property.getContainingType()).getTypeID();
        int row = -1;
        int col = -1;
        Map<Integer, ObservationIndex[]> rows = mRowsByType.get(typeId);
        if (rows != null)
        {
            for (Map.Entry<Integer, ObservationIndex[]> entry : rows.entrySet())
            {
                for (int i = 0; i < GROUP_SIZE && entry.getKey() > row; i++)
                {
                    if (entry.getValue()[i] == null)
                    {
                        row = entry.getKey();
                        col = i;
                        break;
                    }
                }
            }
        }
        if (row < 0)
        {
            row = mLastRow + 1;
            col = 0;
        }

        final ObservationIndex newIndex = new ObservationIndex(row, col);
        newIndex.setTypeId(typeId);
        newIndex.setPropertyId(property.getPropertyID());
        new HibernateHelper.UnitOfWork<Object>()
        {
            @Override
            public Object doWork(Session session)
            {
                return session.save(newIndex);
            }
        }.execute(mSessionFactory);
        register(newIndex);
        CAT.debug("Added " + newIndex + " for " + property.getName());
        return newIndex;
    }

    public synchronized Map<Integer, ObservationIndex[]> getRowsForType(long typeId)
    {
        Map<Integer, ObservationIndex[]> rows = mRowsByType.get(typeId);
        return (rows != null) ? new HashMap<Integer, ObservationIndex[]>(rows) : null;
    }

    private synchronized void register(ObservationIndex index)
    {
        mIndexes.put(index.getPropertyId(), index);
        Map<Integer, ObservationIndex[]> rows = mRowsByType.get(index.getTypeId());
        if (rows == null)
        {
            rows = new HashMap<Integer, ObservationIndex[]>();
            mRowsByType.put(index.getTypeId(), rows);
        }
        ObservationIndex[] cols = rows.get(index.getRow());
        if (cols == null)
        {
            cols = new ObservationIndex[GROUP_SIZE];
            rows.put(index.getRow(), cols);
        }
        cols[index.getColumn()] = index;
        mLastRow = Math.max(mLastRow, index.getRow());
    }
}
