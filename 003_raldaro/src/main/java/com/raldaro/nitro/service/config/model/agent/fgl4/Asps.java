package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Holder for a set of ASPs, either flat or nested under the primary ASP.
 */
public class Asps extends AbstractFgl4ConfigObject
{
    private LinkedList<Asp> mAsps;
    private boolean mIsFlat;

    public Asps ()
    {
        this(null);
    }

    /**
     *
     * @param asps a flat set of Asps, as they occur in an AgentConfig's
     *             AspList.
     */
    public Asps (List<Asp> asps)
    {
        // The list passed in is copied, so later changes to the caller's list do not reach this
        // holder. Null gives an empty list.
        mAsps = (asps == null ? new LinkedList<Asp>() : new LinkedList<Asp>(asps));
        mIsFlat = true;
    }

    public List<Asp> getAsps ()
    {
        return mAsps;
    }

    /**
     * Nests all secondary ASPs under the primary ASP, which then becomes the only
     * element.  Does nothing if already nested.
     */
    public void inflate ()
    {
        if (!mIsFlat) {
            return;
        }

        final List<SecondaryAsp> secondaryAspList = new ArrayList<SecondaryAsp>(mAsps.size());        
        PrimaryAsp primaryAsp = null;

        for (Asp asp : mAsps) {
            // Each Asp is inflated before nesting, so its rows have their fields bound when the
            // primary receives them.
            asp.inflate();

            if (asp.getName().equals("primary") && (asp instanceof PrimaryAsp)) {
                primaryAsp = (PrimaryAsp) asp;
            }
            else {
                secondaryAspList.add((SecondaryAsp) asp);
            }
        }
        if (primaryAsp == null) {
            throw new RuntimeException("Couldn't find primary ASP.");
        }
        primaryAsp.inflate(secondaryAspList);
        mAsps = new LinkedList<Asp>();
        mAsps.add(primaryAsp);        
        
        mIsFlat = false;
    }

    /**
     * Turns the nested structure back into a flat list, with the primary ASP last.
     */
    public void deflate ()
    {
        if (mIsFlat) {
            return;
        }

        // When nested, the list holds only the primary, as inflate leaves it.
        final PrimaryAsp primaryAsp = ((PrimaryAsp) mAsps.get(0));
        mAsps = new LinkedList<Asp>(primaryAsp.deflate());
        mAsps.add(primaryAsp);

        mIsFlat = true;
    }
    
    public boolean isFlat ()
    {
        return mIsFlat;
    }

    public ConfigVariable emitConfigVariable(final ConfigurationService configService) {
        throw new UnsupportedOperationException();
    }    
}
