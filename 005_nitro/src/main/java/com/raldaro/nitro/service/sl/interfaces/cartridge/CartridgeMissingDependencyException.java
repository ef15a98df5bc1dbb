/*
 * Reports dependencies that a cartridge needs but cannot find. It builds the message from them and
 * keeps its own copy for callers.
 */
package com.raldaro.nitro.service.sl.interfaces.cartridge;

import java.util.ArrayList;
import java.util.Collection;

public class CartridgeMissingDependencyException extends CartridgeDependencyException {

    private static final long serialVersionUID = 1L;
    private final Collection<? extends DependencySL> mMissingDependencies;

    public CartridgeMissingDependencyException(IdentitySL cartridgeId,
            Collection<? extends DependencySL> dependencies) {
        super(cartridgeId, constructMessage(cartridgeId, dependencies));

        // Copies the collection so that later changes by the caller do not alter what the
        // exception reports.
        mMissingDependencies = new ArrayList<DependencySL>(dependencies);
    }

    private static String constructMessage(IdentitySL cartridgeId, Collection<? extends DependencySL> dependencies) {
        StringBuffer buf = new StringBuffer();
        // Uses the plural wording only for more than one dependency, so an empty collection still
        // reads "Missing dependency for".
        if (dependencies.size() > 1) {
            buf.append("Missing dependencies for ");
        } else {
            buf.append("Missing dependency for ");
        }

        buf.append(cartridgeId).append(":");

        // Appends the entries back to back with no separator, using each dependency's string form.
        for (DependencySL dependency : dependencies) {
            buf.append(dependency);
        }

        return buf.toString();
    }

    public Iterable<? extends DependencySL> getMissingDependencies() {
        return mMissingDependencies;
    }
}
