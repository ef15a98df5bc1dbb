/*
 * Loads a Spring XML context from the classpath. Each UpgradeStep bean becomes an edge in a graph
 * of VersionNodes, keyed by Version in ascending order, and each PreUpgradeValidation bean is kept
 * for validate. upgrade checks that both versions exist as nodes. It then searches depth-first for
 * a chain of steps, logs the chain and executes the steps in order. The first failure stops the
 * remaining steps. The graph is built once in the constructor and only read afterwards.
 */
package com.raldaro.nitro.upgrade;

import com.raldaro.common.log.LogCategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.springframework.context.support.ClassPathXmlApplicationContext;

public class UpgradeController<G extends GlobalUpgradeContext>
{
    private SortedMap<Version, VersionNode> mVersionNodes = new TreeMap<Version, VersionNode>();
    private List<PreUpgradeValidation<G>> mValidations = new ArrayList<PreUpgradeValidation<G>>();

    private static final LogCategory CAT = LogCategory.getInstance(UpgradeController.class);

    public UpgradeController(String upgradeContext)
    {
        CAT.log("controller.init", new Object[] { upgradeContext });
        loadContext(upgradeContext);
        CAT.log("context.loaded");
    }

    /**
     * Depth-first search that tries outgoing steps in ascending target-version order and keeps the
     * first path that reaches finish, which need not be the shortest. Steps are appended while the
     * recursion unwinds, so the list comes out last step first. For example, with steps 1→2 and
     * 2→3, searching from 1 to 3 yields [2→3, 1→2]. The mVersionNodes lookup never returns null,
     * because loadContext creates a node for every target version.
     */
    private boolean findUpgradePath(VersionNode start, VersionNode finish, List<UpgradeStep> upgradePath)
    {
        if (start.equals(finish))
        {
            return true;
        }
        for (Version nextVersion : start.getUpgradeSteps().keySet())
        {
            if (findUpgradePath(mVersionNodes.get(nextVersion), finish, upgradePath))
            {
                upgradePath.add(start.getUpgradeSteps().get(nextVersion));
                return true;
            }
        }
        return false;
    }

    private void loadContext(String upgradeContext)
    {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(upgradeContext);
        // The map goes from bean name to bean. Only the values are used.
        Map steps = context.getBeansOfType(UpgradeStep.class);

        for (Object stepObject : steps.values())
        {
            UpgradeStep step = (UpgradeStep)stepObject;

            // Nodes are created for both ends of each step so that every edge target can be looked
            // up during the search.
            VersionNode versionNode = mVersionNodes.get(step.getVersionFrom());
            if (versionNode == null)
            {
                versionNode = new VersionNode(step.getVersionFrom());
                mVersionNodes.put(versionNode.getVersion(), versionNode);
            }
            // If two steps share both source and target versions, the one seen later replaces the
            // earlier one.
            versionNode.getUpgradeSteps().put(step.getVersionTo(), step);

            versionNode = mVersionNodes.get(step.getVersionTo());
            if (versionNode == null)
            {
                versionNode = new VersionNode(step.getVersionTo());
                mVersionNodes.put(versionNode.getVersion(), versionNode);
            }
        }

        // get the upgrade validations
        Collection<PreUpgradeValidation<G>> validationBeans = context.getBeansOfType(PreUpgradeValidation.class).values();
        // The raw getBeansOfType result is added unchecked, so the generic type of the validations
        // is not verified here.
        mValidations.addAll(validationBeans);
    }

    public Version getLatestVersion()
    {
        // Returns the highest version by Version.compareTo among all step endpoints, or null when
        // no steps were loaded.
        return !mVersionNodes.isEmpty() ? mVersionNodes.lastKey() : null;
    }

    public void upgrade(Version fromVersion, Version toVersion, G context) throws UpgradeException
    {
        if (!mVersionNodes.containsKey(fromVersion))
        {
            throw new UpgradeException("Cannot locate the version to start from: " + fromVersion);
        }
        if (!mVersionNodes.containsKey(toVersion))
        {
            throw new UpgradeException("Cannot locate the version to get to: " + toVersion);
        }

        CAT.log("find.upgrade.path", new Object[] { fromVersion, toVersion });
        List<UpgradeStep> mUpgradePath = new ArrayList<UpgradeStep>();
        // If fromVersion equals toVersion, the search succeeds at once with an empty path and no
        // step runs.
        if (!findUpgradePath(mVersionNodes.get(fromVersion), mVersionNodes.get(toVersion), mUpgradePath))
        {
            throw new UpgradeException("Cannot find an upgrade path from version: " + fromVersion + " to version: " + toVersion);
        }
        // Restores first-to-last execution order, because findUpgradePath builds the list in
        // reverse.
        Collections.reverse(mUpgradePath);
        StringBuilder upgradePath = new StringBuilder();

        for (UpgradeStep step : mUpgradePath)
        {
            upgradePath.append(step.getVersionFrom()).append("->").append(step.getVersionTo()).append("\n");
        }
        CAT.log("upgrade.path.found", upgradePath.toString());

        CAT.log("upgrade.running");
        for (UpgradeStep step : mUpgradePath)
        {
            CAT.log("running.upgrade.step", new Object[] { step.getVersionFrom(), step.getVersionTo() });
            try
            {
                // Steps that already finished are not undone by this loop. A failure only stops
                // the steps after it.
                step.execute(context);
            }
            catch (UpgradeException e)
            {
                CAT.log("upgrade.step.failed", new Object[] { step.getVersionFrom(), step.getVersionTo() }, e);
                throw e;
            }
        }
    }

    /**
     * Every validation runs even after one returns false, because &= does not short-circuit. An
     * exception from any validation ends the loop and propagates. With no validations, the result
     * is true.
     */
    public boolean validate(G globalContext) throws UpgradeException
    {
        if (mValidations.isEmpty())
        {
            return true;
        }
        else
        {
            boolean result = true;
            for (PreUpgradeValidation<G> validation : mValidations)
            {
                result &= validation.validate(globalContext);
            }
            return result;
        }
    }
}
