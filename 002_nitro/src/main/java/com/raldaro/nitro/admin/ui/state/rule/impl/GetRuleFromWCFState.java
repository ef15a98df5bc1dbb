/*
 * Holds a rule for display in one of two modes. Built from a RuleWrapper it is readable; built
 * from a RuleInfo it is not readable and keeps only the info. Style and background colour are
 * optional presentation strings.
 */
package com.raldaro.nitro.admin.ui.state.rule.impl;

import com.raldaro.nitro.admin.ui.data.rule.impl.RuleInfo;
import com.raldaro.nitro.admin.ui.data.rule.impl.RuleWrapper;
import com.raldaro.nitro.admin.ui.state.rule.RuleState;

public class GetRuleFromWCFState extends RuleState{
    private boolean isReadable=false;
    private RuleInfo ruleInfo=null;
    private String style=null;
    private String bgcolor=null;


    public GetRuleFromWCFState(RuleWrapper mRule){
        setRule(mRule);
        isReadable=true;

    }

    public GetRuleFromWCFState(RuleInfo mRule){
        ruleInfo=mRule;
        isReadable=false;
    }

    public RuleInfo getRuleInfo() {
        return ruleInfo;
    }

    public boolean getIsReadable() {
        return isReadable;
    }

    /**
     * An unset style reads back as an empty string rather than null.
     */
    public String getStyle() {
        if(style==null)return "";else
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getBgcolor() {
        // An unset background colour reads back as an empty string rather than null.
        if(bgcolor==null)return "";else
        return bgcolor;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }


}
