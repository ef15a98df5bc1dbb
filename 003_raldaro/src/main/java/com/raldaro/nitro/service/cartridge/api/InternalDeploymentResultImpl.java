package com.raldaro.nitro.service.cartridge.api;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

/**
 * Information about the deployment of a {@link Cartridge}: installation
 * and current state. This also contains information about errors and
 * pending dependency exceptions of the deployed cartridges.
 */
public class InternalDeploymentResultImpl implements InternalDeploymentResult, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Each map is keyed by the identity name from getIdentity().getIdentfingName(), so putting the
     * same cartridge twice replaces the earlier entry instead of duplicating it.
     */
    private HashMap<String, Cartridge> mInstalledCartridges = new HashMap<>(4);
    private HashMap<String, Cartridge> mUninstalledCartridges = new HashMap<>(4);
    private HashMap<String, Cartridge> mEnabledCartridges = new HashMap<>(4);
    private HashMap<String, Cartridge> mDisabledCartridges = new HashMap<>(4);
    private HashMap<String, Cartridge> mEnableDelayedCartridges = new HashMap<>(4);
    private HashMap<String, Deployment> mCartridgeDeployment = new HashMap<>(4);
    /**
     * An id in this map is removed from the enabled, disabled and enable-delayed maps, so a
     * cartridge is never both failed and in one of those states.
     */
    private HashMap<String, Throwable> mErrors = new HashMap<>(4);
    private HashMap<String, CartridgeDependencyException> mPendingExceptions = new HashMap<>(4);

    @Override
    public Collection<Cartridge> getEnabledCartridges() {
        // The map's live view is returned, so later add calls show through it; removing from it
        // also changes this result.
        return mEnabledCartridges.values();
    }

    @Override
    public Collection<Cartridge> getEnabledDelayedCartridges() {
        return mEnableDelayedCartridges.values();
    }

    @Override
    public Collection<Cartridge> getDisabledCartridges() {
        return mDisabledCartridges.values();
    }

    @Override
    public Collection<Cartridge> getInstalledCartridges() {
        return mInstalledCartridges.values();
    }

    @Override
    public Collection<Cartridge> getUninstalledCartridges() {
        return mUninstalledCartridges.values();
    }

    @Override
    public Map<String, CartridgeDependencyException> getPendingExceptions() {
        // This is the only getter wrapped read-only; the others hand out live views.
        return Collections.unmodifiableMap(mPendingExceptions);
    }

    @Override
    public Collection<String> getInstalledCartridgeIds() {
        return mInstalledCartridges.keySet();
    }

    @Override
    public Collection<String> getEnableDelayedCartridgeIds() {
        return mEnableDelayedCartridges.keySet();
    }

    @Override
    public Collection<String> getUninstalledCartridgeIds() {
        return mUninstalledCartridges.keySet();
    }

    @Override
    public Collection<String> getEnabledCartridgeIds() {
        return mEnabledCartridges.keySet();
    }

    @Override
    public Collection<String> getDisabledCartridgeIds() {
        return mDisabledCartridges.keySet();
    }

    @Override
    public Collection<String> getErrorCartridgeIds() {
        return mErrors.keySet();
    }

    /**
     * Return the method the cartridge was deployed by
     * @param cartridgeId The identity of the cartridge
     * @return The method the cartridge was deployed by (or null if the cartridge id was not found)
     */
    public Deployment getDeploymentType(String cartridgeId) {
        return mCartridgeDeployment.get(cartridgeId);
    }

    /**
     * Get the error for a cartridge operation
     *
     * @param cartridgeId The identity of the cartridge to fetch
     * @return An error, or null if one did not occur
     */
    public Throwable getError(String cartridgeId) {
        return mErrors.get(cartridgeId);
    }

    /**
     * See if an error occurred for any cartridge operations during installation
     * @return true, if there was at least one deployment failure
     */
    public boolean hasError() {
        return !mErrors.isEmpty();
    }

    /**
     * Generate a string with information about any errors that occurred
     *
     * @return The error message string
     */
    public String getErrorString() {
        // Entries are joined by line breaks with none at the end, so one error gives a single line
        // and no errors give an empty string.
        CharArrayWriter writer = new CharArrayWriter();
        PrintWriter pWriter = new PrintWriter(writer);
        boolean firstLine = true;
        for (String id : mErrors.keySet()) {
            if (!firstLine) {
                pWriter.println();
            }
            Throwable t = mErrors.get(id);
            // String.valueOf prints "null" for a null error instead of throwing, and the line
            // order follows the HashMap order, not the order errors were added.
            pWriter.printf(Locale.getDefault(), "Error with cartridge %s : %s", id, String.valueOf(t));
            firstLine = false;
        }
        pWriter.close();
        writer.close();
        return writer.toString();
    }

    /**
     * Add an error result for an operation using the cartridge's identity name.
     *
     * @param id The identity name of the cartridge
     * @param t  The error
     */
    public void addError(String id, Throwable t) {
        // An error replaces any earlier enabled, disabled or delayed state, but the installed,
        // uninstalled and deployment entries stay.
        mErrors.put(id, t);
        mEnabledCartridges.remove(id);
        mDisabledCartridges.remove(id);
        mEnableDelayedCartridges.remove(id);
    }

    /**
     * Add an error result for an operation using the cartridge object.
     *
     * @param cartridge The cartridge with the error
     * @param t  The error
     */
    public void addError(Cartridge cartridge, Throwable t) {
        // This does the same as the id-based overload, using the cartridge's identity name as the
        // key.
        String id = cartridge.getIdentity().getIdentfingName();
        mErrors.put(id, t);
        mEnabledCartridges.remove(id);
        mDisabledCartridges.remove(id);
        mEnableDelayedCartridges.remove(id);
    }

    /**
     * Add a successfully enabled cartridge
     * @param cartridge The cartridge to enable
     * @param deployment The deployment type the cartridge was installed with
     */
    public void addEnabledCartridge(Cartridge cartridge, Deployment deployment) {
        String id = cartridge.getIdentity().getIdentfingName();
        // Enabling clears a previous disabled, delayed or error state for the same id, so the last
        // call decides the state.
        mEnabledCartridges.put(id, cartridge);
        mDisabledCartridges.remove(id);
        mEnableDelayedCartridges.remove(id);
        mErrors.remove(id);
        mCartridgeDeployment.put(id, deployment);
    }

    /**
     * Add a collection of cartridges to the disabled cartridge list
     *
     * @param cartridges The cartridges to disable
     * @param deployment The deployment type the cartridge was installed with
     */
    public void addDisabledCartridges(CartridgeList cartridges, Deployment deployment) {
        // Each cartridge goes through addDisabledCartridge, so each one clears its own enabled,
        // delayed and error entries.
        for (Cartridge cartridge : cartridges) {
            addDisabledCartridge(cartridge, deployment);
        }
    }

    /**
     * Add an installed cartridge to the list
     * @param cartridge The installed cartridge
     */
    public void addInstalledCartridge(Cartridge cartridge) {
        String id = cartridge.getIdentity().getIdentfingName();
        // Installing does not touch the enabled, disabled or error maps, so one id can be both
        // installed and enabled.
        mInstalledCartridges.put(id, cartridge);
    }

    /**
     * Add an enabled delayed (pending) cartridge to the list
     * @param cartridge The enabled delayed cartridge
     */
    public void addEnableDelayedCartridge(Cartridge cartridge) {
        String id = cartridge.getIdentity().getIdentfingName();
        // Unlike enable and disable, this does not clear other states, so a cartridge already
        // listed as enabled also stays there.
        mEnableDelayedCartridges.put(id, cartridge);
    }

    /**
     * Add an uninstalled cartridge to the list
     * @param cartridge The uninstalled cartridge
     */
    public void addUninstalledCartridge(Cartridge cartridge) {
        String id = cartridge.getIdentity().getIdentfingName();
        mUninstalledCartridges.put(id, cartridge);
    }

    /**
     * Add a disabled cartridge to the disabled cartridge list
     * @param cartridge The cartridge to disable
     * @param deployment The deployment type the cartridge was installed with
     */
    public void addDisabledCartridge(Cartridge cartridge, Deployment deployment) {
        String id = cartridge.getIdentity().getIdentfingName();
        mDisabledCartridges.put(id, cartridge);
        mEnabledCartridges.remove(id);
        mEnableDelayedCartridges.remove(id);
        mErrors.remove(id);
        mCartridgeDeployment.put(id, deployment);
    }

    /**
     * Get the pending exception for a cartridge id, if there is one
     *
     * @param id Fetch the pending exception for a cartridge id
     * @return The exception, or null if there isn't one
     */
    public CartridgeDependencyException getPendingException(String id) {
        return mPendingExceptions.get(id);
    }

    /**
     * Add a pending exception to the list
     *
     * @param id The cartridge id
     * @param e  The pending exception
     */
    public void addPendingException(String id, CartridgeDependencyException e) {
        // Pending exceptions are stored apart from errors and do not change any cartridge state or
        // hasError().
        mPendingExceptions.put(id, e);
    }

    /**
     * Get the tracked cartridges that were affected by this operation
     *
     * @return The set of cartridges affected by this operation
     */
    public Collection<Cartridge> getAffectedCartridges() {
        // A HashSet removes a cartridge found in several maps, for example both installed and
        // enabled, and delayed cartridges are left out.
        Collection<Cartridge> results = new HashSet<>(4);
        results.addAll(mInstalledCartridges.values());
        results.addAll(mUninstalledCartridges.values());
        results.addAll(mEnabledCartridges.values());
        results.addAll(mDisabledCartridges.values());
        return results;
    }

    private enum Status {
        INSTALLED, UNINSTALLED, ENABLED, DISABLED, ERROR, PENDING;
    }

    /**
     * This is a flat view of one state entry. Entries built from a Cartridge have a null id, and
     * entries built from an id have a null cartridge.
     */
    protected static class CartridgeOperationStatus {
        private Cartridge cartridge;
        private String id;
        private Status status;
        private Deployment deployment;
        private Throwable error;
        private CartridgeDependencyException pendingException;

        public CartridgeOperationStatus(Cartridge cartridge, Status status, Deployment deployment, Throwable error,
                CartridgeDependencyException pendingException) {
            this.cartridge = cartridge;
            this.id = null;
            this.status = status;
            this.deployment = deployment;
            this.error = error;
            this.pendingException = pendingException;
        }

        public CartridgeOperationStatus(String id, Status status, Deployment deployment, Throwable error,
                CartridgeDependencyException pendingException) {
            this.cartridge = null;
            this.id = id;
            this.status = status;
            this.deployment = deployment;
            this.error = error;
            this.pendingException = pendingException;
        }

        public Cartridge getCartridge() {
            return cartridge;
        }

        public String getId() {
            return id;
        }

        public Status getStatus() {
            return status;
        }

        public Deployment getDeployment() {
            return deployment;
        }

        public Throwable getError() {
            return error;
        }

        public CartridgeDependencyException getPendingException() {
            return pendingException;
        }
    }

    protected Collection<CartridgeOperationStatus> getCartridgesStatus() {
        Collection<CartridgeOperationStatus> results = new ArrayList<>();

        for (Cartridge cart : mInstalledCartridges.values()) {
            // Deployment is looked up with cart.getId(), while the maps are keyed by the identity
            // name, so the lookup only finds a value when those two strings match.
            results.add(new CartridgeOperationStatus(cart, Status.INSTALLED, getDeploymentType(cart.getId()), null, null));
        }

        for (Cartridge cart : mUninstalledCartridges.values()) {
            results.add(new CartridgeOperationStatus(cart, Status.UNINSTALLED, getDeploymentType(cart.getId()), null, null));
        }

        for (Cartridge cart : mEnabledCartridges.values()) {
            results.add(new CartridgeOperationStatus(cart, Status.ENABLED, getDeploymentType(cart.getId()), null, null));
        }

        for (Cartridge cart : mDisabledCartridges.values()) {
            results.add(new CartridgeOperationStatus(cart, Status.DISABLED, getDeploymentType(cart.getId()), null, null));
        }

        for (String errorId : mErrors.keySet()) {
            // Failed entries only have an id, because the error map holds no Cartridge object.
            results.add(new CartridgeOperationStatus(errorId, Status.ERROR, getDeploymentType(errorId), mErrors.get(errorId), null));
        }

        for (String pendingId : mPendingExceptions.keySet()) {
            // Pending exceptions are reported with the PENDING status and carry the
            // pendingException field.
            results.add(new CartridgeOperationStatus(pendingId, Status.PENDING, getDeploymentType(pendingId), null, mPendingExceptions.get(pendingId)));
        }

        return results;
    }

    /**
     * Merge the results from another operation into this object
     *
     * @param result The result to merge
     * @return this object
     */
    public InternalDeploymentResultImpl merge(InternalDeploymentResult result) {
        // The assertion only runs when assertions are enabled. Otherwise the cast below throws
        // ClassCastException for any other implementation.
        assert (result instanceof InternalDeploymentResultImpl);

        InternalDeploymentResultImpl resultImpl = (InternalDeploymentResultImpl) result;

        // States are replayed in a fixed order: installed, uninstalled, enabled, disabled, delayed, errors,
        // then pending. A later step overrides an earlier one, so an incoming error wins over an
        // incoming enable for the same id.
        for (Cartridge cart : resultImpl.mInstalledCartridges.values()) {
            addInstalledCartridge(cart);
        }
        for (Cartridge cart: resultImpl.mUninstalledCartridges.values()) {
            addUninstalledCartridge(cart);
        }
        for (Cartridge cart : resultImpl.mEnabledCartridges.values()) {
            addEnabledCartridge(cart, resultImpl.getDeploymentType(cart.getIdentity().getIdentfingName()));
        }
        for (Cartridge cart : resultImpl.mDisabledCartridges.values()) {
            addDisabledCartridge(cart, resultImpl.getDeploymentType(cart.getIdentity().getIdentfingName()));
        }
        // Incoming delayed cartridges are merged before errors, so an incoming error still wins.
        for (Cartridge cart : resultImpl.mEnableDelayedCartridges.values()) {
            addEnableDelayedCartridge(cart);
        }
        for (Map.Entry<String, Throwable> errorEntry : resultImpl.mErrors.entrySet()) {
            addError(errorEntry.getKey(), errorEntry.getValue());
        }
        for (Map.Entry<String, CartridgeDependencyException> pendingEntry : resultImpl.mPendingExceptions.entrySet()) {
            addPendingException(pendingEntry.getKey(), pendingEntry.getValue());
        }

        return this;
    }
}
