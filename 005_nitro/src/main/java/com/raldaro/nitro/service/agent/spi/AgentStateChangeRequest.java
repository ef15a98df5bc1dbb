/*
 * Asks for an asynchronous agent to move to a target state and reports the outcome as an Integer
 * through a progress object.
 */
package com.raldaro.nitro.service.agent.spi;

public interface AgentStateChangeRequest {
	
	/**
	 * Each target maps to one StateAwareAgent state code, so getStateId yields 6 for
	 * RUNNING_NOT_COLLECTING_DATA, 5 for COLLECTING_DATA and 1 for NOT_RUNNING.
	 */
	public enum TargetAgentState {
		
        RUNNING_NOT_COLLECTING_DATA(StateAwareAgent.STATE_NOT_COLLECTING_DATA),
        COLLECTING_DATA(StateAwareAgent.STATE_COLLECTING_DATA),
        NOT_RUNNING(StateAwareAgent.STATE_NOT_RUNNING);
		
		private final
		int mStateId;
		
		private
        TargetAgentState(
			int stateId)
        {
			mStateId = stateId;
		}
		
		
		
		public
		int
		getStateId()
		{
			return mStateId;
		}
		
		
	}
    
    
    
    public
    AsyncStateAgent
    getAgent();
    
    
    
    
    public
    TargetAgentState
    getTargetState();
    
    
    
    public
    AsyncOperationProgress<Integer>
    getProgress();

	
}
