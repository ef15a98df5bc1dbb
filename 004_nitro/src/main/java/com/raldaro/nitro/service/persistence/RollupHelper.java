/*
 * Works out which rollup operations to run from a storage configuration's generations and a
 * lifecycle's periods. getRollupOperations filters and sorts the periods, treats a trailing period
 * with Long.MAX_VALUE granularity as a purge age that caps the top target generation, drops the
 * first period, and then pairs the rest with generations in one of three ways, depending on
 * whether the intermediate generations match, are fewer than, or outnumber the periods.
 * findBestSuitedPeriods handles the case where periods outnumber generations.
 */
package com.raldaro.nitro.service.persistence;

import com.raldaro.nitro.service.persistence.config.LifecyclePeriodComparator;
import com.raldaro.nitro.service.persistence.obs.config.StorageConfiguration;
import com.raldaro.nitro.service.persistence.obs.config.StorageGeneration;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RollupHelper
{
    /**
     * Immutable record of one rollup: data moves from generation mFromGeneration into
     * mToGeneration at mGranularity, where 0 is used when no remaining period supplies a
     * granularity.
     */
    public static class RollupOperation
    {
        private final int mFromGeneration;
        private final int mToGeneration;
        private final long mGranularity;
        
        public RollupOperation(int fromGen, int toGen, long granularity)
        {
            mFromGeneration = fromGen;
            mToGeneration = toGen;
            mGranularity = granularity;
        }
        
        public int getFromGeneration()
        {
            return mFromGeneration;
        }

        public int getToGeneration()
        {
            return mToGeneration;
        }

        public long getGranularity()
        {
            return mGranularity;
        }

        @Override
        public String toString()
        {
            return "Rollup from-gen="+getFromGeneration()+
                    "; to-gen="+getToGeneration()+
                    ". granularity="+getGranularity();
        }
    }
    
    /**
     * Determine the rollup operations for this config.
     * @param restrictRollupTo Only lifecycle periods younger than this age are considered.
     * @return A non-null list of rollup operations.
     */
    public static List<RollupOperation> getRollupOperations(StorageConfiguration storageConfig, Lifecycle lifecycle, long restrictRollupTo)
    {
        List<StorageGeneration> gens = storageConfig.getGenerations();
        
        if (gens.size() > 1)
        {
            // Raises the age limit to at least the second-to-last generation's size, so a 1h limit
            // with a 1d generation becomes 1d and every period younger than that generation stays
            // in play.
            long genLength = gens.get(gens.size()-2).getGenerationSize().toMilliseconds();
            if (genLength > restrictRollupTo)
            {
                restrictRollupTo = genLength;
            }
        }
            
        List<LifecyclePeriod> periods = new ArrayList<LifecyclePeriod>();
        for (LifecyclePeriod p : lifecycle.getPeriods())
        {
            if (p.getAge() < restrictRollupTo)
                periods.add(p);
        }
        // The steps below treat index 0 as the first period, which is discarded, and the last
        // index as a possible purge period, so they rely on this ordering.
        Collections.sort(periods, new LifecyclePeriodComparator());

        long purgeTime = NO_PURGE_AGE;
        // A final period with Long.MAX_VALUE granularity marks a purge: its age becomes purgeTime
        // and it leaves the list, and a lone purge period leaves nothing to roll up.
        if (periods.get(periods.size() - 1).getGranularity() == Long.MAX_VALUE)
        {
            if (periods.size() == 1)
                return Collections.emptyList();
            purgeTime = periods.get(periods.size() - 1).getAge();
            periods.remove(periods.size() - 1);
        } 
        int maxGeneration = 0;
        if (purgeTime != NO_PURGE_AGE)
        {
            // Finds the highest index whose size is below purgeTime and targets the next
            // generation up, or that index if it is the last; sizes 1h, 1d, 30d with a 7d purge
            // give maxGeneration 2, and if no size is below purgeTime maxGeneration stays 0.
            for (int x = gens.size() - 1; x >= 0; x--)
            {
                if (purgeTime > gens.get(x).getGenerationSize().toMilliseconds())
                {
                    maxGeneration = x < (gens.size() - 1) ? x + 1 : x;
                    break;
                }
            }
        }
        else
        {
            maxGeneration = gens.size() - 1;
        }

        // remove the first period because you don't rollup the latest generation
        periods.remove(0);
                
        // Only the first period was left, so data goes straight from generation 0 to the top
        // target with no granularity.
        if (periods.size() == 0)
        {
            if (maxGeneration > 0)
                return Collections.singletonList(new RollupOperation(0, maxGeneration, 0));
            return Collections.emptyList();
        }
        
        List<RollupOperation> rollups = new ArrayList<RollupOperation>(gens.size());  
        long firstRollupAge = periods.get(0).getAge();
        
        // The last remaining period feeds the top generation, reading from generation 0 for
        // granularities up to one day (86400000 ms) and from the generation just below for coarser
        // ones; removing it leaves periods for generations 1 to maxGeneration-1.
        if (maxGeneration > 0)
        {
            LifecyclePeriod lastPeriod = periods.get(periods.size() - 1);
            if (lastPeriod.getGranularity() <= 86400000L)
                rollups.add(new RollupOperation(0, maxGeneration, lastPeriod.getGranularity()));
            else
                rollups.add(new RollupOperation(maxGeneration - 1, maxGeneration, lastPeriod.getGranularity()));
            periods.remove(periods.size() - 1);
        }
        
        int numRollupGenerations = maxGeneration - 1; 
                
        if (numRollupGenerations <= 0)
            return rollups;
        
        // Period x fills generation x+1, and inserting at index x keeps operations ordered by
        // target, pushing the top-generation operation to the end.
        if (numRollupGenerations == periods.size())
        {
            for (int x = 0; x < numRollupGenerations; x++)
            {
                LifecyclePeriod period = periods.get(x);
                // periods of up to one day roll up directly from the newest generation
                if (period.getGranularity() <= 86400000L)  
                    rollups.add(x, new RollupOperation(0, x+1, period.getGranularity()));
                else
                    rollups.add(x, new RollupOperation(x, x+1, period.getGranularity()));
            }
        }
        else 
        if (numRollupGenerations < periods.size())
        {
            List<LifecyclePeriod> matchedPeriods = findBestSuitedPeriods(gens, periods, purgeTime, maxGeneration);
            
            for (int x = 0; x < matchedPeriods.size(); x++)
            {
                LifecyclePeriod period = matchedPeriods.get(x);
                if (period.getGranularity() <= 86400000L)  
                    rollups.add(x, new RollupOperation(0, x+1, period.getGranularity()));
                else
                    rollups.add(x, new RollupOperation(x, x+1, period.getGranularity()));
            }
            
        }
        else
        {
            // Periods align to the generations just below the top target, so maxGeneration 4 with
            // two periods gives targets 2 and 3, and only the first reads from generation 0
            // regardless of granularity.
            int earliestUsedGen = maxGeneration;
            // we have more storage generations than lifecycle periods
            for (int x = 0; x < periods.size(); x++)
            {
                int targetGen = maxGeneration - periods.size() + x;
                LifecyclePeriod period = periods.get(x);
                if (period.getGranularity() > 86400000L && x != 0)
                    rollups.add(x, new RollupOperation(targetGen - 1, targetGen, period.getGranularity()));
                else
                    rollups.add(x, new RollupOperation(0, targetGen, period.getGranularity()));
                earliestUsedGen = Math.min(earliestUsedGen, targetGen);
            }
            // deal with any rollup intermediate geneations.
            if (earliestUsedGen > 1 && firstRollupAge > gens.get(0).getGenerationSize().toMilliseconds())
            {
                // Generations below earliestUsedGen have no period, so a granularity-free
                // operation moves data from generation 0 up to earliestUsedGen-1, appended last.
                rollups.add(new RollupOperation(0, earliestUsedGen - 1, 0L));
            }
        }
        
        return rollups;
    }
    
    /**
     * For each generation from 1 up to maxGeneration-1, picks the period whose end age is closest
     * to that generation's size, relative to that end age. The end age is the next period's age,
     * or purgeTime for the last period. Each pass examines the first maxGeneration periods.
     */
    private static List<LifecyclePeriod> findBestSuitedPeriods(List<StorageGeneration> gens, List<LifecyclePeriod> periods,
            long purgeTime, int maxGeneration)
    {
        List<LifecyclePeriod> result = new ArrayList<LifecyclePeriod>(); 
        
        int index = 0;
        // Produces maxGeneration-1 entries, and one period can be chosen for several generations.
        for ( int x = 1; x < maxGeneration; x++)
        {           
            long genSize = gens.get(x).getGenerationSize().toMilliseconds();
            double bestValue = Double.MAX_VALUE;
            LifecyclePeriod best = null;
            index = 0;
            // The caller only gets here when periods.size() is at least maxGeneration, so index
            // stays in range.
            for ( int y = 0; y < maxGeneration; y++)
            {
                LifecyclePeriod p = periods.get(index);
                long test = (index < periods.size()-1) ? periods.get(index+1).getAge() : purgeTime;
                
                // For a 24h generation, an end age of 48h scores 0.5 and one of 6h scores 3, so
                // the 48h period wins; on a tie the earlier period is kept because the test is
                // strict.
                double val = 1.0 * Math.abs(test - genSize)/test;
                if (val < bestValue || best == null)
                {
                    bestValue = val;
                    best = p;                   
                }
                index++;
            }
            
            result.add(best);
            
        }
        
        return result;
    }

    /**
     * Sentinel meaning no purge period was found; only a Long.MAX_VALUE-granularity period changes
     * purgeTime from it.
     */
    private static final long NO_PURGE_AGE = 864000000000L;
}
