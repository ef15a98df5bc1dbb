/*
 * Accumulates the outcome of cartridge deployment operations, keyed by each cartridge's
 * identifying name. Separate maps record installed, uninstalled, enabled and disabled cartridges,
 * per-id errors, pending dependency exceptions, and the deployment used when enabling or
 * disabling. The add methods keep enabled, disabled and error mutually exclusive for an id, and
 * the most recent call wins. Installed, uninstalled and pending entries are recorded independently
 * of that state. merge folds another result into this one through the same add methods, and
 * getCartridgesStatus flattens everything into one status record per map entry.
 */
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

public class InternalDeploymentResultImpl implements InternalDeploymentResult, Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Each map starts at capacity 4; most getters return live views of these maps, so callers see
     * later additions and can remove entries through them.
     */
    private Map<String, Cartridge> mInstalledCartridges = new HashMap<String, Cartridge>(4);
    private Map<String, Cartridge> mUninstalledCartridges = new HashMap<String, Cartridge>(4);
    private Map<String, Cartridge> mEnabledCartridges = new HashMap<String, Cartridge>(4);
    private Map<String, Cartridge> mDisabledCartridges = new HashMap<String, Cartridge>(4);
    /**
     * Deployment per id, written by addEnabledCartridge and addDisabledCartridge; addError leaves
     * an existing entry in place.
     */
    private Map<String, Deployment> mCartridgeDeployment = new HashMap<String, Deployment>(4);
    private Map<String, Throwable> mErrors = new HashMap<String, Throwable>(4);
    private Map<String, CartridgeDependencyException> mPendingExceptions = new HashMap<String, CartridgeDependencyException>(4);

    public Collection<Cartridge> getEnabledCartridges()
    {
        return this.mEnabledCartridges.values();
    }

    public Collection<Cartridge> getDisabledCartridges()
    {
        return this.mDisabledCartridges.values();
    }

    public Collection<Cartridge> getInstalledCartridges()
    {
        return this.mInstalledCartridges.values();
    }

    public Collection<Cartridge> getUninstalledCartridges()
    {
        return this.mUninstalledCartridges.values();
    }

    /**
     * Unlike the other getters this view is read-only, though it still reflects later
     * addPendingException calls.
     */
    public Map<String, CartridgeDependencyException> getPendingExceptions()
    {
        return Collections.unmodifiableMap(this.mPendingExceptions);
    }

    public Collection<String> getInstalledCartridgeIds()
    {
        return this.mInstalledCartridges.keySet();
    }

    public Collection<String> getUninstalledCartridgeIds()
    {
        return this.mUninstalledCartridges.keySet();
    }

    public Collection<String> getEnabledCartridgeIds()
    {
        return this.mEnabledCartridges.keySet();
    }

    public Collection<String> getDisabledCartridgeIds()
    {
        return this.mDisabledCartridges.keySet();
    }

    public Collection<String> getErrorCartridgeIds()
    {
        return this.mErrors.keySet();
    }

    public Deployment getDeploymentType(String cartridgeId)
    {
        return this.mCartridgeDeployment.get(cartridgeId);
    }

    public Throwable getError(String cartridgeId)
    {
        return this.mErrors.get(cartridgeId);
    }

    public boolean hasError()
    {
        return !this.mErrors.isEmpty();
    }

    /**
     * Writes one line per error in HashMap iteration order, separated by the platform line
     * separator with none after the last. With errors on ids a and b the result is two lines
     * beginning "Error with cartridge a :" and "Error with cartridge b :", in whichever order the
     * map yields them. With no errors the result is the empty string.
     */
    public String getErrorString()
    {
        CharArrayWriter writer = new CharArrayWriter();
        PrintWriter pWriter = new PrintWriter(writer);

        boolean firstLine = true;
        for (String id : this.mErrors.keySet())
        {
            if (!firstLine)
            {
                pWriter.println();
            }
            Throwable t = this.mErrors.get(id);
            // String.valueOf prints null for a null throwable instead of failing.
            pWriter.printf(Locale.getDefault(), "Error with cartridge %s : %s", id, String.valueOf(t));
            firstLine = false;
        }
        pWriter.close();
        writer.close();

        return writer.toString();
    }

    /**
     * Marks the id as failed and drops it from enabled and disabled, so it is reported in only one
     * of those states; installed, uninstalled and pending records are kept.
     */
    public void addError(String id, Throwable t)
    {
        this.mErrors.put(id, t);
        this.mEnabledCartridges.remove(id);
        this.mDisabledCartridges.remove(id);
    }

    /**
     * Same as the string form, keyed by the cartridge's identifying name.
     */
    public void addError(Cartridge cartridge, Throwable t)
    {
        String id = cartridge.getIdentity().getIdentfingName();
        this.mErrors.put(id, t);
        this.mEnabledCartridges.remove(id);
        this.mDisabledCartridges.remove(id);
    }

    /**
     * Clears any earlier disabled or error record for the id, so a later success overrides an
     * earlier failure.
     */
    public void addEnabledCartridge(Cartridge cartridge, Deployment deployment)
    {
        String id = cartridge.getIdentity().getIdentfingName();
        this.mEnabledCartridges.put(id, cartridge);
        this.mDisabledCartridges.remove(id);
        this.mErrors.remove(id);
        this.mCartridgeDeployment.put(id, deployment);
    }

    /**
     * Applies addDisabledCartridge to each cartridge in iteration order, all with the same
     * deployment.
     */
    public void addDisabledCartridges(CartridgeList cartridges, Deployment deployment)
    {
        for (Cartridge cartridge : cartridges)
        {
            addDisabledCartridge(cartridge, deployment);
        }
    }

    /**
     * Adding the same id again replaces the stored cartridge; enabled, disabled and error state
     * are untouched.
     */
    public void addInstalledCartridge(Cartridge cartridge)
    {
        String id = cartridge.getIdentity().getIdentfingName();

        this.mInstalledCartridges.put(id, cartridge);
    }

    public void addUninstalledCartridge(Cartridge cartridge)
    {
        String id = cartridge.getIdentity().getIdentfingName();
        this.mUninstalledCartridges.put(id, cartridge);
    }

    public void addDisabledCartridge(Cartridge cartridge, Deployment deployment)
    {
        String id = cartridge.getIdentity().getIdentfingName();
        this.mDisabledCartridges.put(id, cartridge);
        this.mEnabledCartridges.remove(id);
        this.mErrors.remove(id);
        this.mCartridgeDeployment.put(id, deployment);
    }

    public CartridgeDependencyException getPendingException(String id)
    {
        return this.mPendingExceptions.get(id);
    }

    /**
     * Stored independently of the other maps, so a pending id may also be enabled, disabled or in
     * error.
     */
    public void addPendingException(String id, CartridgeDependencyException e)
    {
        this.mPendingExceptions.put(id, e);
    }

    /**
     * The set removes duplicates by Cartridge equality, so a cartridge that is both installed and
     * enabled appears once; error and pending entries are held by id only and are not included.
     */
    public Collection<Cartridge> getAffectedCartridges()
    {
        Collection<Cartridge> results = new HashSet<Cartridge>(4);

        results.addAll(this.mInstalledCartridges.values());
        results.addAll(this.mUninstalledCartridges.values());
        results.addAll(this.mEnabledCartridges.values());
        results.addAll(this.mDisabledCartridges.values());
        return results;
    }

    // ------------------------- status -------------------------

    private static enum Status
    {
        /**
         * One value for each map that getCartridgesStatus reads, in the order it visits them.
         */
        INSTALLED, UNINSTALLED, ENABLED, DISABLED, ERROR, PENDING
    }

    /**
     * Internal class to store status
     */
    private class CartridgeOperationStatus
    {
        /**
         * Each constructor sets one of cartridge and id and sets the other to null. Records from
         * the four cartridge maps carry the cartridge; records from the error and pending maps
         * carry only the id.
         */
        Cartridge cartridge;
        String id;

        Status status;
        Deployment deployment;
        Throwable error;
        CartridgeDependencyException pendingException;

        public CartridgeOperationStatus(Cartridge cartridge, Status status, Deployment deployment, Throwable error,
                        CartridgeDependencyException pendingException)
        {
            this.cartridge = cartridge;
            this.id = null;
            this.status = status;
            this.deployment = deployment;
            this.error = error;
            this.pendingException = pendingException;
        }

        public CartridgeOperationStatus(String id, Status status, Deployment deployment, Throwable error,
                        CartridgeDependencyException pendingException)
        {
            this.cartridge = null;
            this.id = id;
            this.status = status;
            this.deployment = deployment;
            this.error = error;
            this.pendingException = pendingException;
        }
    }

    /**
     * Deployment type is looked up by cart.getId(), while the maps are keyed by
     * getIdentity().getIdentfingName(); it is null unless the two agree. Pending entries carry
     * Status.PENDING and a non-null pendingException.
     */
    protected Collection<CartridgeOperationStatus> getCartridgesStatus()
    {
        // Records are added map by map in a fixed order, so a cartridge that is both installed and
        // enabled yields two records.
        Collection<CartridgeOperationStatus> results = new ArrayList<CartridgeOperationStatus>();

        for (Cartridge cart : this.mInstalledCartridges.values())
        {
            results.add(new CartridgeOperationStatus(cart, Status.INSTALLED, getDeploymentType(cart.getId()), null,
                            null));
        }
        for (Cartridge cart : this.mUninstalledCartridges.values())
        {
            results.add(new CartridgeOperationStatus(cart, Status.UNINSTALLED, getDeploymentType(cart.getId()), null,
                            null));
        }
        for (Cartridge cart : this.mEnabledCartridges.values())
        {
            results.add(new CartridgeOperationStatus(cart, Status.ENABLED, getDeploymentType(cart.getId()), null, null));
        }
        for (Cartridge cart : this.mDisabledCartridges.values())
        {
            results.add(new CartridgeOperationStatus(cart, Status.DISABLED, getDeploymentType(cart.getId()), null, null));
        }
        for (String errorId : this.mErrors.keySet())
        {
            // Error and pending records have no Cartridge object, so getDeploymentType is called
            // with the stored id directly.
            results.add(new CartridgeOperationStatus(errorId, Status.ERROR, getDeploymentType(errorId), this.mErrors
                            .get(errorId), null));
        }
        for (String pendingId : this.mPendingExceptions.keySet())
        {
            results.add(new CartridgeOperationStatus(pendingId, Status.PENDING, getDeploymentType(pendingId), null,
                            this.mPendingExceptions.get(pendingId)));
        }
        return results;

    }

    public InternalDeploymentResultImpl merge(InternalDeploymentResult result)
    {
        // Checked only when assertions are enabled; otherwise another implementation fails at the
        // cast with ClassCastException.
        assert result instanceof InternalDeploymentResultImpl;

        InternalDeploymentResultImpl resultImpl = (InternalDeploymentResultImpl)result;

        // Replays the other result through this object's add methods, so the exclusivity of
        // enabled, disabled and error still holds, and the incoming state wins over this one for a
        // shared id.
        for (Cartridge cart : resultImpl.mInstalledCartridges.values())
        {
            addInstalledCartridge(cart);
        }
        for (Cartridge cart : resultImpl.mUninstalledCartridges.values())
        {
            addUninstalledCartridge(cart);
        }
        for (Cartridge cart : resultImpl.mEnabledCartridges.values())
        {
            addEnabledCartridge(cart, resultImpl.getDeploymentType(cart.getIdentity().getIdentfingName()));
        }
        for (Cartridge cart : resultImpl.mDisabledCartridges.values())
        {
            addDisabledCartridge(cart, resultImpl.getDeploymentType(cart.getIdentity().getIdentfingName()));
        }
        // Errors are applied after enabled and disabled, but the incoming maps already exclude
        // each other for an id, so this order does not decide which state wins.
        for (Map.Entry<String, Throwable> errorEntry : resultImpl.mErrors.entrySet())
        {
            addError(errorEntry.getKey(), errorEntry.getValue());
        }
        for (Map.Entry<String, CartridgeDependencyException> pendingEntry : resultImpl.mPendingExceptions.entrySet())
        {
            addPendingException(pendingEntry.getKey(), pendingEntry.getValue());
        }

        // Returns this for chaining; the argument is only read.
        return this;
    }
}
