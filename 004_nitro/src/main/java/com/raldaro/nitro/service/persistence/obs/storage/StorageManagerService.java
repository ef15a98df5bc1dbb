package com.raldaro.nitro.service.persistence.obs.storage;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.QuestHome;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.persistence.TimeRange;
import com.raldaro.nitro.service.persistence.obs.config.DatabaseStorageDestination;
import com.raldaro.nitro.service.persistence.obs.config.DatabaseStorageDestinationImpl;
import com.raldaro.nitro.service.persistence.obs.config.DefaultStorageDestination;
import com.raldaro.nitro.service.persistence.obs.config.DefaultStorageDestinationImpl;
import com.raldaro.nitro.service.persistence.obs.config.FilesystemStorageDestination;
import com.raldaro.nitro.service.persistence.obs.config.FilesystemStorageDestinationImpl;
import com.raldaro.nitro.service.persistence.obs.config.ObservationGeneration;
import com.raldaro.nitro.service.persistence.obs.config.ObservationGenerationImpl;
import com.raldaro.nitro.service.persistence.obs.config.ObservationStorage;
import com.raldaro.nitro.service.persistence.obs.config.ObservationStorageImpl;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTable;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTableImpl;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTemporaryTable;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTemporaryTableImpl;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTimeslice;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTimesliceImpl;
import com.raldaro.nitro.service.persistence.obs.config.StorageConfiguration;
import com.raldaro.nitro.service.persistence.obs.config.StorageConfigurationImpl;
import com.raldaro.nitro.service.persistence.obs.config.StorageDestination;
import com.raldaro.nitro.service.persistence.obs.config.StorageDuration;
import com.raldaro.nitro.service.persistence.obs.config.StorageDurationImpl;
import com.raldaro.nitro.service.persistence.obs.config.StorageGeneration;
import com.raldaro.nitro.service.persistence.obs.config.StorageGenerationImpl;
import com.raldaro.nitro.service.persistence.obs.config.TablespaceStorageDestination;
import com.raldaro.nitro.service.persistence.obs.config.TablespaceStorageDestinationImpl;
import com.raldaro.nitro.service.sl.interfaces.persistence.TimeUnit;
import com.raldaro.nitro.service.util.TimerServiceHelper;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.timer.Timer;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IUnmarshallingContext;

/**
 * Manages the storage of the observation handlers: the storage configuration (generations,
 * destinations and partitions), and for each storage type its generations of timeslices and the
 * tables they hold. The whole configuration is kept in one Hibernate session of this service; each
 * change is committed at once. A fresh database gets its configuration from
 * config/storage-config.xml. On the timer, the timeslices that cover the current time (and, in the
 * first generation, the next period) are made ahead, and idle temporary tables are reclaimed.
 */
public class StorageManagerService extends AbstractNitrogenService
    implements StorageManagerServiceMBean, NotificationListener
{
    private static final LogCategory CAT = LogCategory.getInstance(StorageManagerService.class);

    /** The id of the single storage configuration. */
    private static final int CONFIGURATION_ID = 1;

    private SessionFactory mSessionFactory;
    private Session mSession;
    private StorageConfigurationImpl mConfiguration;
    private String mConfigFile = "config/storage-config.xml";
    private long mMaxTemporaryTableIdleTime = 86400000L;
    private final TimerServiceHelper mTimerServiceHelper = new TimerServiceHelper();

    /** The registered handlers, by storage type. */
    private final Map<String, StorageHandler> mHandlers = new ConcurrentHashMap<String, StorageHandler>();

    public StorageManagerService()
    {
        mTimerServiceHelper.setTimerPeriod(3600);
        mTimerServiceHelper.setHandler(this);
    }

    public void setSessionFactory(SessionFactory sessionFactory)
    {
        mSessionFactory = sessionFactory;
    }

    public void setTimerService(Timer timer)
    {
        mTimerServiceHelper.setTimer(timer);
    }

    /** Sets the period (in seconds) at which the storage is checked. */
    public void setTimerPeriod(int period)
    {
        mTimerServiceHelper.setTimerPeriod(period);
    }

    /** Sets the storage configuration file read when the database holds none (relative to the home). */
    public void setConfigFile(String configFile)
    {
        mConfigFile = configFile;
    }

    /** Sets how long (ms) a temporary table may stay allocated before it is reclaimed. */
    public void setMaxTemporaryTableIdleTime(long maxIdleTime)
    {
        mMaxTemporaryTableIdleTime = maxIdleTime;
    }

    @Override
    protected synchronized void startService() throws Exception
    {
        super.startService();
        load();
        if (mConfiguration == null)
        {
            mConfiguration = readConfiguration(new FileInputStream(QuestHome.getFile(mConfigFile)));
            commit();
            CAT.debug("Storage configuration read from " + mConfigFile + ": " + mConfiguration);
        }
        mTimerServiceHelper.start();
    }

    @Override
    protected synchronized void stopService() throws Exception
    {
        mTimerServiceHelper.stop();
        if (mSession != null)
        {
            mSession.close();
            mSession = null;
        }
        super.stopService();
    }

    public void handleNotification(Notification notification, Object handback)
    {
        checkStorage(System.currentTimeMillis());
        reclaimTemporaryTables(mMaxTemporaryTableIdleTime);
    }

    /** Loads the configuration and its storages in a new session; the graph is then navigable. */
    private void load()
    {
        if (mSession != null)
        {
            mSession.close();
        }
        mSession = mSessionFactory.openSession();
        Transaction tx = mSession.beginTransaction();
        try
        {
            mConfiguration = (StorageConfigurationImpl) mSession.get(StorageConfigurationImpl.class,
                                                                      Integer.valueOf(CONFIGURATION_ID));
            tx.commit();
        }
        catch (RuntimeException e)
        {
            tx.rollback();
            throw e;
        }
        if (mConfiguration != null)
        {
            // The derived lists (current destinations, timeslices by time) are not stored.
            mConfiguration.setDestinations(mConfiguration.getDestinations());
            for (ObservationStorage storage : mConfiguration.getStorageTypes())
            {
                for (ObservationGeneration gen : storage.getGenerations())
                {
                    ObservationGenerationImpl genImpl = (ObservationGenerationImpl) gen;
                    genImpl.setUnorderedTimeslices(genImpl.getUnorderedTimeslices());
                }
                StorageHandler handler = mHandlers.get(storage.getStorageType());
                if (handler != null)
                {
                    handler.setConfiguration(storage);
                }
            }
        }
    }

    /**
     * Writes the changes made to the configuration graph. When that fails, the graph is read back
     * as the database holds it and the error passed on.
     */
    private void commit()
    {
        Transaction tx = mSession.beginTransaction();
        try
        {
            mSession.saveOrUpdate(mConfiguration);
            tx.commit();
        }
        catch (RuntimeException e)
        {
            tx.rollback();
            load();
            throw e;
        }
    }

    /** Reads a storage configuration document into a new configuration. */
    private StorageConfigurationImpl readConfiguration(InputStream in) throws Exception
    {
        StorageConfiguration parsed;
        try
        {
            IUnmarshallingContext uctx =
                BindingDirectory.getFactory(StorageConfigurationImpl.class).createUnmarshallingContext();
            parsed = (StorageConfiguration) uctx.unmarshalDocument(in, null);
        }
        finally
        {
            in.close();
        }
        // The document holds the generations in order and the current destinations only.
        StorageConfigurationImpl config = new StorageConfigurationImpl();
        config.setId(CONFIGURATION_ID);
        config.setNumPartitionsPerDestination(Math.max(1, parsed.getNumPartitionsPerDestination()));
        for (StorageGeneration gen : parsed.getGenerations())
        {
            config.addGeneration(gen);
        }
        for (StorageDestination dest : parsed.getCurrentDestinations())
        {
            config.addDestination(dest);
        }
        if (config.getCurrentDestinations().isEmpty())
        {
            config.addDestination(new DefaultStorageDestinationImpl());
        }
        config.setConfigurationDestination(parsed.getConfigurationDestination());
        return config;
    }

    /*--------------------------------------------------------------------------------------------
     * Factories
     *------------------------------------------------------------------------------------------ */

    public StorageManager createStorageManager()
    {
        return new StorageManager();
    }

    public StorageConfiguration createStorageConfiguration()
    {
        return new StorageConfigurationImpl();
    }

    public StorageGeneration createStorageGeneration()
    {
        return new StorageGenerationImpl();
    }

    public StorageDuration createStorageDuration(int value, TimeUnit unit)
    {
        return new StorageDurationImpl(value, unit);
    }

    public DefaultStorageDestination createDefaultStorageDestination()
    {
        return new DefaultStorageDestinationImpl();
    }

    public FilesystemStorageDestination createFilesystemStorageDestination()
    {
        return new FilesystemStorageDestinationImpl();
    }

    public DatabaseStorageDestination createDatabaseStorageDestination()
    {
        return new DatabaseStorageDestinationImpl();
    }

    public TablespaceStorageDestination createTablesapceStorageDestination()
    {
        return new TablespaceStorageDestinationImpl();
    }

    public ObservationStorage createObservationStorage(String schemaName)
    {
        return new ObservationStorageImpl(schemaName);
    }

    public ObservationGeneration createObservationGeneration()
    {
        return new ObservationGenerationImpl();
    }

    /** Creates a timeslice of the first generation's size that holds the time (not yet stored). */
    public ObservationTimeslice createObservationTimeslice(long timestampUTC, long createdUTC)
    {
        long size = mConfiguration.getGenerations().get(0).getTimesliceSize().toMilliseconds();
        long start = Math.floorDiv(timestampUTC - 1, size) * size;
        return new ObservationTimesliceImpl(start, start + size);
    }

    public ObservationTable createObservationTable()
    {
        return new ObservationTableImpl();
    }

    public ObservationTemporaryTable createObservationTemporaryTable()
    {
        return new ObservationTemporaryTableImpl();
    }

    /*--------------------------------------------------------------------------------------------
     * Configuration
     *------------------------------------------------------------------------------------------ */

    public StorageConfiguration getStorageConfiguration()
    {
        return mConfiguration;
    }

    /**
     * Merges a storage configuration document into the configuration: the sizes of the
     * generations it shares, the generations it adds (to every storage too), the destinations it
     * adds or no longer names and its partition count.
     */
    public synchronized StorageConfiguration mergeConfiguration(String configsXml) throws Exception
    {
        StorageConfigurationImpl merged =
            readConfiguration(new ByteArrayInputStream(configsXml.getBytes(StandardCharsets.UTF_8)));
        List<StorageGeneration> gens = mConfiguration.getGenerations();
        List<StorageGeneration> newGens = merged.getGenerations();
        for (int i = 0; i < newGens.size(); i++)
        {
            if (i < gens.size())
            {
                gens.get(i).setTimesliceSize(newGens.get(i).getTimesliceSize());
                gens.get(i).setGenerationSize(newGens.get(i).getGenerationSize());
            }
            else
            {
                mConfiguration.addGeneration(newGens.get(i));
                for (ObservationStorage storage : mConfiguration.getStorageTypes())
                {
                    storage.addGeneration(new ObservationGenerationImpl());
                }
            }
        }
        List<StorageDestination> current = new ArrayList<StorageDestination>(mConfiguration.getCurrentDestinations());
        for (StorageDestination dest : merged.getCurrentDestinations())
        {
            if (!containsEquivalent(current, dest))
            {
                mConfiguration.addDestination(dest);
            }
        }
        for (StorageDestination dest : current)
        {
            if (!containsEquivalent(merged.getCurrentDestinations(), dest))
            {
                mConfiguration.removeDestination(mConfiguration.getCurrentDestinations().indexOf(dest));
            }
        }
        mConfiguration.setNumPartitionsPerDestination(merged.getNumPartitionsPerDestination());
        mConfiguration.setVersion(mConfiguration.getVersion() + 1);
        commit();
        return mConfiguration;
    }

    private static boolean containsEquivalent(Collection<StorageDestination> dests, StorageDestination dest)
    {
        for (StorageDestination d : dests)
        {
            if (d.isEquivalent(dest))
            {
                return true;
            }
        }
        return false;
    }

    /*--------------------------------------------------------------------------------------------
     * Handlers and timeslices
     *------------------------------------------------------------------------------------------ */

    /**
     * Registers the handler of a storage type: it is given the storage of its type (made on the
     * first registration) and the storage gets the timeslices of the current time.
     */
    public synchronized void registerHandler(StorageHandler storageHandler)
    {
        String type = storageHandler.getStorageType();
        mHandlers.put(type, storageHandler);
        ObservationStorage storage = getStorage(type);
        if (storage == null)
        {
            storage = new ObservationStorageImpl(type);
            for (int i = 0; i < mConfiguration.getGenerations().size(); i++)
            {
                storage.addGeneration(new ObservationGenerationImpl());
            }
            mConfiguration.addStorageType(storage);
            commit();
        }
        storageHandler.setConfiguration(storage);
        checkStorage(storage, System.currentTimeMillis());
    }

    public synchronized void deregisterHandler(StorageHandler storageHandler)
    {
        mHandlers.remove(storageHandler.getStorageType(), storageHandler);
    }

    private ObservationStorage getStorage(String type)
    {
        for (ObservationStorage storage : mConfiguration.getStorageTypes())
        {
            if (storage.getStorageType().equals(type))
            {
                return storage;
            }
        }
        return null;
    }

    private StorageHandler getHandler(ObservationStorage storage)
    {
        StorageHandler handler = mHandlers.get(storage.getStorageType());
        if (handler == null)
        {
            throw new HandlerUnavailableException("No handler for storage type " + storage.getStorageType());
        }
        return handler;
    }

    /**
     * Adds to the generation the timeslice that holds the time (or returns the one it has): its
     * bounds are multiples of the generation's timeslice size, and it gets a table for each
     * partition of each current destination.
     */
    public synchronized ObservationTimeslice addTimeslice(ObservationGeneration generation, long createdUTC)
    {
        ObservationTimeslice timeslice = generation.getTimeslice(createdUTC);
        if (timeslice != null)
        {
            return timeslice;
        }
        ObservationStorage storage = generation.getStorage();
        StorageHandler handler = getHandler(storage);
        long size = mConfiguration.getGenerations().get(generation.getGenerationNumber())
                                  .getTimesliceSize().toMilliseconds();
        long start = Math.floorDiv(createdUTC - 1, size) * size;
        ObservationTimesliceImpl newTimeslice = new ObservationTimesliceImpl(start, start + size);
        int partition = 0;
        boolean created = true;
        for (StorageDestination dest : mConfiguration.getCurrentDestinations())
        {
            for (int i = 0; i < mConfiguration.getNumPartitionsPerDestination(); i++)
            {
                ObservationTable table = newTable(storage, dest);
                newTimeslice.addTable(partition++, table);
                created &= createTable(handler, table);
            }
        }
        newTimeslice.setState(created ? ObservationTimeslice.State.ALLOCATED : ObservationTimeslice.State.PENDING);
        generation.addTimeslice(newTimeslice);
        commit();
        CAT.debug("Added " + newTimeslice + " to generation " + generation.getGenerationNumber() + " of "
                  + storage.getStorageType());
        return newTimeslice;
    }

    /** A new table of the storage in the destination, with the storage's next sequence number. */
    private ObservationTable newTable(ObservationStorage storage, StorageDestination dest)
    {
        int sequence = storage.getNextTableNumber();
        storage.setNextTableNumber(sequence + 1);
        ObservationTableImpl table = new ObservationTableImpl();
        table.setSequenceNumber(sequence);
        table.setDestination(dest);
        table.setName(getHandler(storage).getTableName(dest, sequence));
        storage.addTable(table);
        return table;
    }

    /** Creates the table in the database; its state tells whether that worked. */
    private boolean createTable(StorageHandler handler, ObservationTable table)
    {
        try
        {
            handler.createTable(table.getDestination(), table.getSequenceNumber());
            table.setState(ObservationTable.State.ASSIGNED);
            return true;
        }
        catch (RuntimeException e)
        {
            CAT.errorUnexpected("Failed to create table " + table.getName(), e);
            table.setState(ObservationTable.State.CREATION_FAILED);
            return false;
        }
    }

    private void dropTable(ObservationTable table)
    {
        try
        {
            getHandler(table.getStorage()).dropTable(table.getDestination(), table.getSequenceNumber());
        }
        catch (RuntimeException e)
        {
            CAT.errorUnexpected("Failed to drop table " + table.getName(), e);
        }
        table.getStorage().removeTable(table);
    }

    public synchronized void updateLastPurgeAge(ObservationTimeslice timeslice, long lastPurgeAge)
    {
        timeslice.setLastPurgeAge(lastPurgeAge);
        commit();
    }

    /** Removes the timeslice and drops its tables. */
    public synchronized void removeTimeslice(String timesliceId)
    {
        for (ObservationStorage storage : mConfiguration.getStorageTypes())
        {
            for (ObservationGeneration gen : storage.getGenerations())
            {
                for (ObservationTimeslice timeslice : gen.getTimeslices())
                {
                    if (timeslice.getId().equals(timesliceId))
                    {
                        List<ObservationTable> tables = new ArrayList<ObservationTable>(timeslice.getTables());
                        for (ObservationTemporaryTable temp : timeslice.getTemporaryTables())
                        {
                            tables.add(temp.getTable());
                        }
                        timeslice.setState(ObservationTimeslice.State.OBSOLETE);
                        gen.removeTimeslice(timeslice);
                        commit();
                        for (ObservationTable table : tables)
                        {
                            dropTable(table);
                        }
                        commit();
                        return;
                    }
                }
            }
        }
    }

    /** Makes the timeslices of the time for every storage whose handler is registered. */
    public synchronized void checkStorage(long timeUTC)
    {
        for (ObservationStorage storage : mConfiguration.getStorageTypes())
        {
            if (mHandlers.containsKey(storage.getStorageType()))
            {
                checkStorage(storage, timeUTC);
            }
        }
    }

    private void checkStorage(ObservationStorage storage, long timeUTC)
    {
        StorageHandler handler = getHandler(storage);
        for (ObservationGeneration gen : storage.getGenerations())
        {
            // Tables whose creation failed before are tried again.
            for (ObservationTimeslice timeslice : gen.getTimeslices())
            {
                if (ObservationTimeslice.State.PENDING.equals(timeslice.getState()))
                {
                    boolean created = true;
                    for (ObservationTable table : timeslice.getTables())
                    {
                        if (!ObservationTable.State.ASSIGNED.equals(table.getState()))
                        {
                            created &= createTable(handler, table);
                        }
                    }
                    if (created)
                    {
                        timeslice.setState(ObservationTimeslice.State.ALLOCATED);
                    }
                    commit();
                }
            }
            addTimeslice(gen, timeUTC);
            if (gen.getGenerationNumber() == 0)
            {
                long size = mConfiguration.getGenerations().get(0).getTimesliceSize().toMilliseconds();
                addTimeslice(gen, timeUTC + size);
            }
        }
    }

    /*--------------------------------------------------------------------------------------------
     * Rollup state
     *------------------------------------------------------------------------------------------ */

    /**
     * Records that the period (rollupUTC, updatedUTC] of the first generation has been rolled up
     * for one partition (the handlers pass the partition as the last argument): the partition's
     * table of each timeslice of the period gets the end of the period as its rollup timestamp.
     */
    public synchronized void updateRollupTimestamp(ObservationStorage config, long rollupUTC, long updatedUTC,
                                                   int minimumSampleCount)
    {
        for (ObservationTimeslice timeslice : getTimeslices(config, rollupUTC, updatedUTC))
        {
            if (minimumSampleCount < timeslice.getTables().size())
            {
                ObservationTable table = timeslice.getTable(minimumSampleCount);
                table.setRollupTimestamp(Math.max(table.getRollupTimestamp(), updatedUTC));
            }
        }
        commit();
    }

    /**
     * Records that the period (rollupUTC, updatedUTC] of the first generation has been rolled up
     * (at expiresUTC) in every partition: its timeslices get the end of the period as their rollup
     * timestamp, and are complete unless part of the rollup is left to retry (allowPartialUpdates
     * false).
     */
    public synchronized void updateRollupTimestamp(ObservationStorage config, long rollupUTC, long updatedUTC,
                                                   long expiresUTC, boolean allowPartialUpdates)
    {
        for (ObservationTimeslice timeslice : getTimeslices(config, rollupUTC, updatedUTC))
        {
            timeslice.setRollupTimestamp(Math.max(timeslice.getRollupTimestamp(), updatedUTC));
            timeslice.setRollupComplete(allowPartialUpdates);
        }
        commit();
    }

    /** Marks the first-generation timeslices that overlap a range still to be rolled up as incomplete. */
    public synchronized void updateRollupCompletion(ObservationStorage config, Set<TimeRange> excluded)
    {
        for (TimeRange range : excluded)
        {
            for (ObservationTimeslice timeslice : getTimeslices(config, range.getStartTime(), range.getEndTime()))
            {
                timeslice.setRollupComplete(false);
            }
        }
        commit();
    }

    /** The first-generation timeslices of the storage that overlap (start, end]. */
    private static List<ObservationTimeslice> getTimeslices(ObservationStorage config, long start, long end)
    {
        List<ObservationTimeslice> result = new ArrayList<ObservationTimeslice>();
        for (ObservationTimeslice timeslice : config.getGenerations().get(0).getTimeslices())
        {
            if (timeslice.getStartTime() < end && timeslice.getEndTime() > start)
            {
                result.add(timeslice);
            }
        }
        return result;
    }

    /*--------------------------------------------------------------------------------------------
     * Temporary tables
     *------------------------------------------------------------------------------------------ */

    /** Creates a table in the destination of the timeslice's partition table to be filled in its place. */
    public synchronized ObservationTemporaryTable assignTemporaryTable(ObservationTimeslice timeslice, int inputIndex)
    {
        ObservationStorage storage = timeslice.getGeneration().getStorage();
        ObservationTable table = newTable(storage, timeslice.getTable(inputIndex).getDestination());
        if (!createTable(getHandler(storage), table))
        {
            storage.removeTable(table);
            throw new IllegalStateException("Failed to create temporary table " + table.getName());
        }
        ObservationTemporaryTableImpl temp = new ObservationTemporaryTableImpl();
        temp.setTable(table);
        temp.setPartition(inputIndex);
        temp.setAllocatedTimestamp(System.currentTimeMillis());
        timeslice.addTemporaryTable(temp);
        commit();
        return temp;
    }

    /** Puts each temporary table in the place of its partition's table, which is dropped. */
    public synchronized void replaceWithTemporaryTable(Collection<ObservationTemporaryTable> temporaryTables)
    {
        List<ObservationTable> replaced = new ArrayList<ObservationTable>();
        for (ObservationTemporaryTable temp : temporaryTables)
        {
            ObservationTimeslice timeslice = temp.getTimeslice();
            replaced.add(timeslice.getTable(temp.getPartition()));
            temp.getTable().setRollupTimestamp(timeslice.getTable(temp.getPartition()).getRollupTimestamp());
            timeslice.addTable(temp.getPartition(), temp.getTable());
            timeslice.removeTemporaryTable(temp);
        }
        commit();
        for (ObservationTable table : replaced)
        {
            dropTable(table);
        }
        commit();
    }

    public synchronized void discardTemporaryTable(ObservationTemporaryTable temporaryTable)
    {
        temporaryTable.getTimeslice().removeTemporaryTable(temporaryTable);
        commit();
        dropTable(temporaryTable.getTable());
        commit();
    }

    /** Discards the temporary tables allocated longer than maxIdleTime ago. */
    public synchronized void reclaimTemporaryTables(long maxIdleTime)
    {
        long oldest = System.currentTimeMillis() - maxIdleTime;
        for (ObservationStorage storage : mConfiguration.getStorageTypes())
        {
            for (ObservationGeneration gen : storage.getGenerations())
            {
                for (ObservationTimeslice timeslice : gen.getTimeslices())
                {
                    for (ObservationTemporaryTable temp : new ArrayList<ObservationTemporaryTable>(timeslice.getTemporaryTables()))
                    {
                        if (temp.getAllocatedTimestamp() < oldest)
                        {
                            discardTemporaryTable(temp);
                        }
                    }
                }
            }
        }
    }
}
