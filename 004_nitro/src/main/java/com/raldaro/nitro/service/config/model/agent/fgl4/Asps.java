/*
 * Holds the list of ASPs and switches it between a flat form, with one entry per ASP, and a
 * structured form, where a single PrimaryAsp holds the secondaries. inflate links each ASP's rows
 * and values to its structure, folds the secondaries into the primary and keeps only the primary.
 * deflate reverses this: it lists the ASPs the primary returns, then adds the primary last.
 * mIsFlat records the current form, and each method returns at once when the list is already in
 * its target form.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 *
 * @JIBX-mapping
 */

public class Asps extends AbstractFgl4ConfigObject {
    private LinkedList<Asp> mAsps;
    private boolean mIsFlat;

    public Asps() {
        this(null);
    }

    public Asps(List<Asp> asps) {
        // The caller's list is copied, so later changes to it leave this object alone; a null list
        // gives an empty flat list.
        mAsps = (asps == null) ? new LinkedList<Asp>() : new LinkedList<Asp>(asps);
        mIsFlat = true;
    }

    public List<Asp> getAsps() {
        return mAsps;
    }

    public void inflate() {
        if (!mIsFlat)
            return;

        List<SecondaryAsp> secondaryAspList = new ArrayList<SecondaryAsp>(mAsps.size());
        PrimaryAsp primaryAsp = null;
        for(Asp asp : mAsps) {
            asp.inflate();
            // Any other entry is cast to SecondaryAsp, so an entry of another Asp type throws
            // ClassCastException. If several ASPs qualify as primary, the last one wins.
            if (asp.getName().equals("primary") && (asp instanceof PrimaryAsp))
                primaryAsp = (PrimaryAsp)asp;
            else
                secondaryAspList.add((SecondaryAsp)asp);
        }
        if (primaryAsp == null) {
            throw new RuntimeException("Couldn't find primary ASP.");
        }
        primaryAsp.inflate(secondaryAspList);
        mAsps = new LinkedList<Asp>();
        mAsps.add(primaryAsp);
        mIsFlat = false;
    }

    public void deflate() {
        if (mIsFlat)
            return;
        // In the structured form the primary is always the only entry, at index 0.
        PrimaryAsp primaryAsp = (PrimaryAsp)mAsps.get(0);
        mAsps = new LinkedList<Asp>(primaryAsp.deflate());
        mAsps.add(primaryAsp);
        mIsFlat = true;    
    }

    public boolean isFlat() {
        return mIsFlat;
    }

    /**
     * We just want one config-var
     * @return thrown UnsupportedOperationException
     */
    public ConfigVariable emitConfigVariable() {
        throw new UnsupportedOperationException();
    }
}
