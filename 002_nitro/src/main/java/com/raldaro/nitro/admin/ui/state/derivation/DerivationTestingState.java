/*
 * Adds to the derivation state an interpretation held as a list of CSSString entries and a
 * strike-through flag; resetInterpretedString replaces the list content with one localized
 * message.
 */
package com.raldaro.nitro.admin.ui.state.derivation;

import com.raldaro.nitro.admin.ui.data.common.CSSString;

import java.util.ArrayList;
import java.util.ResourceBundle;

public class DerivationTestingState extends DerivationState {
	
    private ArrayList<CSSString> interpretedString = new ArrayList<CSSString>(); 			
	private boolean strikeThrough = false;
		
    /**
     * @return the interpretedString
     */
    public ArrayList<CSSString> getInterpretedString() {
        return interpretedString;
    }

    /**
     * @param interpretedString the interpretedString to set
     */
    public void setInterpretedString(ArrayList<CSSString> interpretedString) {
        this.interpretedString = interpretedString;
    }
    
    /**
     * Reset the interpreted string to the localized "no interpretation" message
     */
    public void resetInterpretedString(){
    	// setInterpretedString accepts null, so the list is recreated before clearing.
    	if(this.interpretedString == null) 
    		this.interpretedString = new ArrayList<CSSString>();
    	
    	this.interpretedString.clear();
    	
    	// The bundle lookup uses getLocale(), which stays null until setLocale runs, and getBundle
    	// rejects a null locale, so the locale must be set before a reset.
    	this.interpretedString.add(new CSSString(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.rule.RuleMessages", this.getLocale()).getString("rule_no_interpretation")));    
    }
    
    public boolean getStrikeThrough()
    {
    	return this.strikeThrough;
    }
    
    public void setStrikeThrough(boolean strikeThrough)
    {
    	this.strikeThrough=strikeThrough;
    }
}
