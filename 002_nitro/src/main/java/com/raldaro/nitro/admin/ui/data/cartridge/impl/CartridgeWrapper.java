/*
 * Builds a locale-aware display view of a cartridge from its service-layer info. It copies the
 * name, version, creation date, ids, type and build id, marks the cartridge as core when its type
 * maps to CORE, and turns its CartridgeStatus into four exclusive flags. The CartridgeSL
 * constructor also keeps the cartridge and fills a sorted set of dependency wrappers from it; the
 * info-only constructor leaves that set empty. Name and version getters return "" for null and
 * offer shortened forms, measured with a font and character limit that CartridgeActionConstants
 * gives per locale.
 */
package com.raldaro.nitro.admin.ui.data.cartridge.impl;

import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.admin.ui.xwork.action.cartridge.CartridgeActionConstants;
import com.raldaro.nitro.service.cartridge.api.CartridgeStatus;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeInfoSL;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeSL;
import com.raldaro.nitro.service.sl.interfaces.cartridge.DependencySL;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public class CartridgeWrapper
{
    private Locale locale;

    private String name;
    private String version;
    private Date creationDate;
    private String id;
    private String author;
    private String type;

    private String buildId;

    private boolean isCore = false;

    // Activation status
    //
    private boolean isTotallyActivated = false;
    private boolean isPartiallyActivated = false;
    private boolean isDeactivated = false;
    private boolean isActivatedPendingDependency = false;

    private boolean confirmOnActivation = false;

    /**
     * Ordered by DependencyWrapperComparator, so dependencies that compare equal collapse into one
     * entry.
     */
    private TreeSet<DependencyWrapper> dependencies = null;
    private CartridgeSL cartridge = null;

    public CartridgeWrapper(CartridgeInfoSL info, Locale loc)
    {
        // Locale
        setLocale(loc);

        // Basic information
        name = info.getName();
        version = info.getVersion();
        creationDate = info.getCreationDate();

        id = info.getId();
        author = info.getAuthor();
        // Both info and its identity are dereferenced here, so neither may be null.
        buildId = info.getIdentity().getBuildId();

        // The set must exist before the CartridgeSL constructor calls setCartridge, which clears
        // it.
        dependencies = new TreeSet<DependencyWrapper>(new DependencyWrapperComparator());
        type = info.getType();

        // For any type that does not map to CORE, isCore stays false.
        if (CartridgeActionConstants.getCartridgeType(this.getType()) == CartridgeActionConstants.CARTRIDGETYPE.CORE)
        {
            this.isCore = true;
        }

        // Set activation status
        setActivationStatus(info.getCartridgeStatus());
    }

    /**
     * Delegates all copying to the info constructor, then attaches the cartridge so that
     * dependencies get filled.
     */
    public CartridgeWrapper(CartridgeSL cartridge, Locale loc)
    {
        this((CartridgeInfoSL) cartridge, loc);

        // Keep reference
        setCartridge(cartridge);
    }

    public void setCartridge(CartridgeSL cartridge)
    {
        this.cartridge = cartridge;

        // We add dependencies
        //
        dependencies.clear();
        List<DependencySL> dependencyList = this.cartridge.getDependencies();
        if (dependencyList != null)
        {
            for (DependencySL dependency : dependencyList)
            {
                // Each dependency wrapper receives the locale current at this call; a later
                // setLocale only replaces this wrapper's field.
                dependencies.add(
                        new DependencyWrapper(dependency, this.getLocale()));
            }
        }
    }

    /**
     * All flags are reset first, so at most one ends up true. PARTIAL_ACTIVATION sets only
     * isPartiallyActivated, and any other status, null included, leaves all four false.
     */
    public void setActivationStatus(CartridgeStatus st)
    {
        isTotallyActivated = false;
        isPartiallyActivated = false;
        isDeactivated = false;
        isActivatedPendingDependency = false;

        if (st == CartridgeStatus.ACTIVATED)
        {
            isTotallyActivated = true;
        }
        else if (st == CartridgeStatus.PARTIAL_ACTIVATION)
        {
            isPartiallyActivated = true;
        }
        else if (st == CartridgeStatus.DEACTIVATED)
        {
            isDeactivated = true;
        }
        else if (st == CartridgeStatus.ACTIVATED_PENDING_DEPENDENCY)
        {
            isActivatedPendingDependency = true;
        }

    }

    public String getAuthor()
    {
        return this.author;
    }

    public String getCreationDateString()
    {
        String dateString = CartridgeActionConstants.getCartridgeDateFormat(this.getLocale()).format(this.getCreationDate());
        return dateString;
    }

    public Date getCreationDate()
    {
        // Returns a copy, so callers cannot change the stored date through the returned object.
        Date theDate = (Date) (this.creationDate.clone());

        return theDate;
    }

    public String getId()
    {
        return this.id;
    }

    public String getName()
    {
        if (this.name == null)
        {
            return "";
        }
        return this.name;
    }

    /**
     * If the name fits the limit, it comes back whole; otherwise it is cut by
     * Utility.getShortString and " ..." is appended.
     */
    public String getNameShort()
    {
        if (this.getIsNameShort())
        {
            return this.getName();
        }
        else
        {
            return Utility.getShortString(CartridgeActionConstants.getFont(this.getLocale()), this.getName(),
                    CartridgeActionConstants.getMaxListCharCartridgeCartridgeName(this.getLocale())) + " ...";
        }
    }

    /**
     * Compares the locale's name limit with the name's length as measured by
     * Utility.getStringLength in the locale's font. A length equal to the limit still counts as
     * fitting.
     */
    public boolean getIsNameShort()
    {
        if (CartridgeActionConstants.getMaxListCharCartridgeCartridgeName(this.getLocale()) >= Utility.getStringLength(CartridgeActionConstants.getFont(this
                .getLocale()), this.getName()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public String getVersion()
    {
        if (this.version == null)
        {
            return "";
        }
        return this.version;
    }

    public String getVersionShort()
    {
        return Utility.getShortString(CartridgeActionConstants.getFont(this.getLocale()), this.getVersion(),
                CartridgeActionConstants.getMaxListCharCartridgeVersion(this.getLocale())) + " ...";
    }

    /**
     * Same fit test as getIsNameShort, but using the version limit.
     */
    public boolean getIsVersionShort()
    {
        if (CartridgeActionConstants.getMaxListCharCartridgeVersion(this.getLocale()) >= Utility.getStringLength(CartridgeActionConstants.getFont(this
                .getLocale()), this.getVersion()))
        {
            return true;
        }
        else
        {
            return false;
        }

    }

    /**
     * Fixed at false; nothing in this class marks a cartridge as new.
     */
    public boolean getIsNew()
    {
        return false;
    }

    public Locale getLocale()
    {
        return locale;
    }

    public void setLocale(Locale loc)
    {
        this.locale = loc;
    }

    /**
     * False unless setConfirmOnActivation has set it.
     */
    public boolean getConfirmOnActivation()
    {
        return confirmOnActivation;
    }

    public void setConfirmOnActivation(boolean confirm)
    {
        confirmOnActivation = confirm;
    }

    public TreeSet<DependencyWrapper> getDependencies()
    {
        return dependencies;
    }

    public boolean getIsPartiallyActivated()
    {
        return isPartiallyActivated;
    }

    public boolean getIsTotallyActivated()
    {
        return isTotallyActivated;
    }

    public boolean getIsActivatedPendingDependency()
    {
        return isActivatedPendingDependency;
    }

    public boolean getIsDeactivated()
    {
        return isDeactivated;
    }

    public String getType()
    {
        return type;
    }

    public boolean getIsCore()
    {
        return this.isCore;
    }

    public String getBuildId()
    {
        return this.buildId;
    }
}
