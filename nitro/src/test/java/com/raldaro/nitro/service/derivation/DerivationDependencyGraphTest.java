package com.raldaro.nitro.service.derivation;

import static org.junit.Assert.assertTrue;

import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.Node;
import com.raldaro.nitro.model.canonical.Observation;
import com.raldaro.nitro.model.canonical.bean.CanonicalFactoryImpl;
import com.raldaro.nitro.service.scripting.ScriptingServiceMBean;

import org.junit.Test;

/**
 * A data update on a host walks the derivations it triggers, level by level, through the
 * dependency graph.
 */
public class DerivationDependencyGraphTest {

    private final CanonicalFactory mFactory = new CanonicalFactoryImpl() {};

    /** A rulette on "host" that is triggered by the input observation and produces the output. */
    private DerivationRulette rulette(String input, String output) {
        ComplexDerivationDefinition definition = new ComplexDerivationDefinition();
        definition.setPropertyName(output);
        DerivationRulette rulette = new DerivationRulette(mFactory, "host", new DerivationCalculation(definition)) {
            @Override
            protected Observation arm(ScriptingServiceMBean scriptingService, CanonicalFactory canonicalFactory,
                    DerivationBatchContext batchContext) {
                return null;
            }
        };
        rulette.getTriggeringObservationsKeys().add(mFactory.createObservationKey("host", input));
        return rulette;
    }

    private Node update(String observation) {
        Node node = mFactory.createNode();
        Observation obs = mFactory.createObservation();
        obs.setObservationKey(mFactory.createObservationKey("host", observation));
        obs.setValue(mFactory.createObservedValue());
        node.getObservations().add(obs);
        return node;
    }

    @Test(timeout = 10000)
    public void twoDerivationsTriggeringEachOtherWithoutDepthLimit() {
        DerivationDependencyGraph graph = new DerivationDependencyGraph();
        DerivationRulette first = rulette("second", "first");
        DerivationRulette second = rulette("first", "second");
        graph.addNode(first);
        graph.addNode(second);

        graph.getTriggeredDerivationRulettes(update("first"));

        assertTrue("the cycle is disabled", !first.isEnabled() || !second.isEnabled());
    }

    @Test
    public void derivationChainAsLongAsTheDepthLimit() {
        int maxCascadingDepth = DerivationDependencyGraph.getMaxCascadingDepth();
        DerivationDependencyGraph.setMaxCascadingDepth(1);
        try {
            DerivationDependencyGraph graph = new DerivationDependencyGraph();
            DerivationRulette rulette = rulette("input", "output");
            graph.addNode(rulette);

            graph.getTriggeredDerivationRulettes(update("input"));

            assertTrue(rulette.isEnabled());
        } finally {
            DerivationDependencyGraph.setMaxCascadingDepth(maxCascadingDepth);
        }
    }
}
