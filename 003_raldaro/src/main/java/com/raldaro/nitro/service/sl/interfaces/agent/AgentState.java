package com.raldaro.nitro.service.sl.interfaces.agent;

/**
 * States of an agent, each with a numeric state code.
 * 
 */
public enum AgentState {

    /**
     * State codes are fixed integers, and valueOf(int) depends on every code being unique.
     */
    UNKNOWN(0),
    NOT_RUNNING(1),
    STARTING(2),
    STOPPING(3),
    RUNNING(4),
    COLLECTING_DATA(5),
    NOT_COLLECTING_DATA(6),
    START_FAILED(7),
    DATA_COLLECTION_FAILED(8);
    
    /**
     * Each constant stores its code once; the codes do not follow ordinal order by contract.
     */
    private AgentState(int i) {
      mStateCode = i ;
    }
    
    public int getStateCode() {
      return mStateCode ;
    }
    
    private final int mStateCode;
    
    /**
     * Converts an integer into an agent state.
     * @param i the integer to convert
     * @return the agent state, or UNKNOWN if no state has that code
     */
    public static AgentState valueOf(int i) {

      // A linear search is enough for nine states; for example valueOf(4) returns RUNNING.
      for (AgentState agentState : values() ) {
          if ( i == agentState.getStateCode() ) {
              return agentState;
          }
      }
      
      // An unknown code such as 99 maps to UNKNOWN rather than throwing.
      return UNKNOWN;
    }
}
