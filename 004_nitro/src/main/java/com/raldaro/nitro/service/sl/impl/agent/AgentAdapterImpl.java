/*
 * Service-level view of one agent adapter, backed by an AdapterInfo. Getters forward to it, except
 * that error messages are copied and the health state is turned into its enum constant name.
 */
package com.raldaro.nitro.service.sl.impl.agent;

import com.raldaro.nitro.service.agent.AdapterInfo;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentAdapter;

import java.util.ArrayList;
import java.util.List;

public class AgentAdapterImpl implements AgentAdapter {

    private AdapterInfo mAdapterInfo;

    /**
     * Package-private, so instances are built inside this package, as AgentAdapterServiceImpl
     * does.
     */
    AgentAdapterImpl(AdapterInfo adapterInfo) {
        mAdapterInfo = adapterInfo;
    }

    @Override
    public boolean getActive() {
        return mAdapterInfo.isActive();
    }

    @Override
    public String getCartridgeName() {
        return mAdapterInfo.getCartridgeName();
    }

    @Override
    public List<String> getErrorMessages() {
        // Copies the messages, so a caller that changes the returned list does not touch the
        // AdapterInfo's own list.
        List<String> result = new ArrayList<String>(4);
        result.addAll( mAdapterInfo.getErrorMessages() );
        return result;
    }

    public String getHealthState() {
        // Returns the enum constant's name; a null health state would throw NullPointerException
        // here.
        return mAdapterInfo.getHealthState().name();
    }

    @Override
    public String getSimpleName() {
        return mAdapterInfo.getSimpleName();
    }

    @Override
    public String getCartridgeVersion() {
        return mAdapterInfo.getCartridgeVersion();
    }
}
