package com.raldaro.nitro.service.derivation;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.canonical.Node;
import com.raldaro.nitro.model.canonical.Observation;
import com.raldaro.nitro.model.canonical.ObservationKey;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.service.rule.rule.Rule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DerivationDependencyGraph {
    private static final LogCategory CAT = LogCategory.getInstance(DerivationDependencyGraph.class);

    /**
     * This map holds information about all the DerivationRulette we manage.
     */
    final Map<DerivationRulette, DerivationNode> mDerivationNodes = new HashMap<DerivationRulette, DerivationNode>(4);

    /**
     * This map associates with a given observation key the list of DerivationRulette that
     * are triggered by the corresponding timeseries update.
     */
    final Map<ObservationKey, Set<DerivationNode>> mObservationConsumers = new HashMap<ObservationKey, Set<DerivationNode>>(4);

    /**
     * This map associates with a given observation key the list of DerivationRulette that
     * generate the corresponding timeseries (type derivation that is).
     */
    final Map<ObservationKey, Set<DerivationNode>> mObservationProducers = new HashMap<ObservationKey, Set<DerivationNode>>(4);

    protected static int sMaxCascadingDepth = 0;

    DerivationDependencyGraph() {
        
    }

    /**
     * Sets the maximum depth for cascading triggers of derivation rules on a given transaction. For example if a rule A is
     * triggered by a rule B which is itself triggered by a rule C then the depth is 2.
     *
     * @param maxCascadingDepth maximum number of cascading trigger rules. 0 means no limit.
     */
    protected static void setMaxCascadingDepth(int maxCascadingDepth) {
        sMaxCascadingDepth = maxCascadingDepth;
    }

    /**
     * Returns the maximum number of cascading update rules that can be triggered on a given transaction.
     * See setMaxCascadingDepth for more information.
     *
     * @return the maximum number of cascading update rules that can be triggered on a given transaction.
     */
    protected static int getMaxCascadingDepth() {
        return sMaxCascadingDepth;
    }

    /**
     * Returns the list of DerivationRulette triggered by a data node update. The method also takes
     * care of verifying that doing the update would not trigger cyclic dependencies (or that thresholds were not exceeded).
     * It also builds the list of cascading nodes if any.
     *
     * @param dataNode the data node of the update.
     *
     * @return the batch context holding the DerivationRulettes triggered by this update.
     */
    protected DerivationBatchContext getTriggeredDerivationRulettes(Node dataNode) {
        KeyCollectorAndTimeNormalizer visitor;

        Set<ObservationKey> triggeringKeys = new HashSet<ObservationKey>(4);
        Map<DerivationNode, Set<ObservationKey>> triggeredNodes = new HashMap<DerivationNode, Set<ObservationKey>>(4);

        visitor = new KeyCollectorAndTimeNormalizer();

        visitObservations(dataNode, visitor);
        triggeringKeys = visitor.getKeys();

        Set<ObservationKey> outputKeys;
        int i = 0;
        // The walk runs one level per pass: each pass turns the keys of the current level into the
        // output keys of the rulettes they trigger. With a limit of 3, levels 0, 1 and 2 are
        // walked; keys still pending after that count as a cycle or an over-deep cascade. A limit
        // of 0 bounds the walk by the number of rulettes plus one, which only a cycle can exceed.
        for (;!triggeringKeys.isEmpty() && (i < ((sMaxCascadingDepth == 0) ? mDerivationNodes.size() + 1 : sMaxCascadingDepth)); i++) {
            outputKeys = new HashSet<ObservationKey>(4);
            for (ObservationKey key : triggeringKeys) {
                Set<DerivationNode> consumers = getConsumers(key);
                if (consumers != null)
                    for (DerivationNode consumer : consumers) {
                        if (consumer.getDerivationRulette().isEnabled()) {
                            // A node reached on several levels keeps the last (deepest) level.
                            // This makes it sort after every rulette whose output it may consume.
                            consumer.setTriggerOrder(i);
                            // Output keys that no rulette consumes end the cascade here.
                            if (getConsumers(consumer.getDerivationRulette().getOutputObservationKey()) != null)
                                outputKeys.add(consumer.getDerivationRulette().getOutputObservationKey());

                            Set<ObservationKey> triggers = triggeredNodes.get(consumer);
                            if (triggers == null) {
                                triggers = new HashSet<ObservationKey>(4);
                                triggeredNodes.put(consumer, triggers);
                            }

                            // This records which input keys triggered each node, so the batch
                            // context can tell a rulette why it fired.
                            triggers.add(key);
                        }
                    }
            }
            triggeringKeys = outputKeys;
        }

        // Keys left over mean the cascade did not die out within the limit. Every rulette
        // producing such a key is disabled, so later updates stop cascading through it.
        if (!triggeringKeys.isEmpty()) {
            // List the offending keys and disable all the rules involved:
            StringBuffer ignoredKeys = new StringBuffer(1024);

            for (ObservationKey key : triggeringKeys) {
                ignoredKeys.append(key.getObservationName()).append(',');
                Set<DerivationNode> disableNodes = getProducers(key);
                for (DerivationNode node : disableNodes) {
                    node.getDerivationRulette().disable("Cyclic dependency");
                }
            }

            CAT.log("derivationDepthExceeded", new Object[] {ignoredKeys.toString(), new Integer(sMaxCascadingDepth)});
        }

        // Both values start at Long.MIN_VALUE. A data node with no observations anywhere in its
        // subtree yields that value here.
        long triggerTime = visitor.getNormalizedEnd();
        long samplePeriod = visitor.getNormalizedSamplePeriod();

        return new DerivationBatchContext(sortTriggeredNodes(triggeredNodes.keySet()), triggeredNodes, triggerTime, samplePeriod);
    }

    /**
     * A single pass collects the subtree's observation keys, the latest period end and the longest
     * sampled period. The batch shares one trigger time and period.
     */
    private class KeyCollectorAndTimeNormalizer implements ObservationVisitor {
        private Set<ObservationKey> keys = new HashSet<ObservationKey>(4);

        private long normalizedEnd = Long.MIN_VALUE;
        private long normalizedSamplePeriod = Long.MIN_VALUE;

        public void visit(Observation observation) {
            keys.add(observation.getObservationKey());

            ObservedValue ov = observation.getValue();

            if (normalizedEnd < ov.getPeriodEnd())
                normalizedEnd = ov.getPeriodEnd();

            if (normalizedSamplePeriod < ov.getSampledPeriod())
                normalizedSamplePeriod = ov.getSampledPeriod();
        }

        public Set<ObservationKey> getKeys() {
            return keys;
        }

        public long getNormalizedEnd() {
            return normalizedEnd;
        }

        public long getNormalizedSamplePeriod() {
            return normalizedSamplePeriod;
        }
    }

    /**
     * Depth-first walk: the node's own observations are visited before its children.
     */
    private void visitObservations(Node dataNode, ObservationVisitor visitor) {
        for (Observation observation : dataNode.getObservations()) {
            visitor.visit(observation);
        }

        for (Node subNode : dataNode.getChildren()) {
            visitObservations(subNode, visitor);
        }
    }

    /*
     * Collects all observation keys of the subtree and returns its latest period end.
     * */
    private long gatherAllKeys(Set<ObservationKey> keys, Node dataNode) {
        long timestamp = Long.MIN_VALUE;

        for (Observation observation : dataNode.getObservations()) {
            keys.add(observation.getObservationKey());

            if (timestamp < observation.getValue().getPeriodEnd())
                timestamp = observation.getValue().getPeriodEnd();
        }

        for (Node subNode : dataNode.getChildren()) {
            long subNodeTimestamp = gatherAllKeys(keys, subNode);

            if (subNodeTimestamp > timestamp)
                timestamp = subNodeTimestamp;
        }

        return timestamp;
    }

    /**
     * Trigger orders are per thread, so sorting and clearing them here must happen on the thread
     * that set them in getTriggeredDerivationRulettes.
     */
    private List<DerivationRulette> sortTriggeredNodes(Set<DerivationNode> nodes) {
        List<DerivationNode> sortedNodes = new ArrayList<DerivationNode>(nodes);
        Collections.sort(sortedNodes, new DerivationNodeComparator());

        List<DerivationRulette> sortedDerivationRulettes = new ArrayList<DerivationRulette>(sortedNodes.size());

        for (DerivationNode node : sortedNodes) {
            // Don't add disabled DerivationRulette:
            if (node.getDerivationRulette().isEnabled())
                sortedDerivationRulettes.add(node.getDerivationRulette());

            // The order is cleared even for disabled rulettes. Otherwise a stale level would leak
            // into the next batch handled by this thread.
            node.clearTriggerOrder();
        }

        return sortedDerivationRulettes;
    }

    /**
     * Callers must not add a rulette twice; syncTopology removes a rulette before adding it again.
     */
    protected synchronized void addNode(DerivationRulette derivationRulette) {
        assert mDerivationNodes.get(derivationRulette) == null;

        DerivationNode node = new DerivationNode(derivationRulette);
        mDerivationNodes.put(derivationRulette, node);

        Set<ObservationKey> triggeringObKeys = derivationRulette.getTriggeringObservationsKeys();
        DerivationCalculation calculation = derivationRulette.getCalculation();

        // A rulette with no triggering keys gets no consumer entry. It stays enabled only when it
        // is not data-driven and is allowed to trigger without data. It is still registered as a
        // producer.
        if (triggeringObKeys.isEmpty() && ((calculation.getTriggerType() == Rule.TriggerType.DATA_DRIVEN) || !calculation.isTriggerWithoutData()))
            node.getDerivationRulette().disable("No trigger");
        else
            for (ObservationKey key : triggeringObKeys)
                addConsumer(key, node);

        addProducer(derivationRulette.getOutputObservationKey(), node);
    }

    private void addProducer(ObservationKey key, DerivationNode node) {
        Set<DerivationNode> producers = mObservationProducers.get(key);

        if (producers == null) {
            // Copy-on-write sets let getTriggeredDerivationRulettes iterate them, unsynchronized,
            // while addNode or removeNode change them.
            producers = new CopyOnWriteArraySet<DerivationNode>();
            producers.add(node);

            mObservationProducers.put(key, producers);
        } else {
            producers.add(node);
        }
    }

    private synchronized Set<DerivationNode> getConsumers(ObservationKey key) {
        return mObservationConsumers.get(key);
    }

    private synchronized Set<DerivationNode> getProducers(ObservationKey key) {
        return mObservationProducers.get(key);
    }

    private void addConsumer(ObservationKey key, DerivationNode node) {
        Set<DerivationNode> consumers = mObservationConsumers.get(key);

        if (consumers == null) {
            consumers = new CopyOnWriteArraySet<DerivationNode>();
            consumers.add(node);

            mObservationConsumers.put(key, consumers);
        } else {
            consumers.add(node);
        }
    }

    /**
     * The current trigger key set is used for removal. syncTopology therefore swaps in the new
     * keys only after this call.
     */
    protected synchronized void removeNode(DerivationRulette derivationRulette) {
        DerivationNode node = mDerivationNodes.get(derivationRulette);

        if (node != null) {
            for (ObservationKey key : derivationRulette.getTriggeringObservationsKeys())
                removeConsumer(key, node);

            removeProducer(derivationRulette.getOutputObservationKey(), node);

            mDerivationNodes.remove(derivationRulette);
        }
    }

    private void removeProducer(ObservationKey key, DerivationNode node) {
        Set<DerivationNode> producers = mObservationProducers.get(key);

        if (producers != null) {
            producers.remove(node);

            // Empty sets are dropped so that a null lookup is the only "no producer" case.
            if (producers.isEmpty())
                mObservationProducers.remove(key);
        }
    }

    private void removeConsumer(ObservationKey key, DerivationNode node) {
        Set<DerivationNode> consumers = mObservationConsumers.get(key);

        if (consumers != null) {
            consumers.remove(node);

            if (consumers.isEmpty())
                mObservationConsumers.remove(key);
        }
    }

    DerivationNode getDerivationNode(DerivationRulette rulette) {
        return mDerivationNodes.get(rulette);
    }

    static final class DerivationNode {
        private final DerivationRulette mDerivationRulette;
        /**
         * The level is thread-local because each triggering thread computes its own order for the
         * shared nodes.
         */
        private ThreadLocal<Integer> mTriggerOrder = new ThreadLocal<Integer>();

        DerivationNode(DerivationRulette derivationRulette) {
            assert derivationRulette != null;
            mDerivationRulette = derivationRulette;
        }

        public DerivationRulette getDerivationRulette() {
            return mDerivationRulette;
        }

        private int getTriggerOrder() {
            Integer order = mTriggerOrder.get();

            // An unset order sorts last.
            return order == null? Integer.MAX_VALUE: order;
        }

        public void setTriggerOrder(int triggerOrder) {
            mTriggerOrder.set(new Integer(triggerOrder));
        }

        public void clearTriggerOrder() {
            mTriggerOrder.remove();
        }
    }

    private static final class DerivationNodeComparator implements Comparator<DerivationNode> {
        
        public int compare(DerivationNode derivationNode, DerivationNode derivationNode1) {
            // Subtraction cannot overflow here: orders are loop counters from 0 up, or
            // Integer.MAX_VALUE when unset, which gives at most MAX_VALUE.
            return derivationNode.getTriggerOrder() - derivationNode1.getTriggerOrder();
        }
    }

    private interface ObservationVisitor {
        /**
         * Performs an operation on an Observation.
         *
         * @param observation the Observation.
         */
        void visit(Observation observation);
    }
}
