/*
 * The definition sub-tab of rule creation, which holds the topology choices, cartridge names and
 * rule-type choices shown on the page. setComplete runs only when the strict required-field check
 * passes. It snapshots the name, the no-scope flag and the query, and puts a rule of the matching
 * kind on the wrapper. getIsComplete then requires the wrapper's current name and query to still
 * match that snapshot, so editing either after setComplete makes the step incomplete again. Each
 * failed required-field check records its reason in errorCode.
 */
package com.raldaro.nitro.admin.ui.state.rule.impl.substate;

import com.raldaro.nitro.admin.ui.data.rule.impl.TopologyObjectWrapper;
import com.raldaro.nitro.admin.ui.state.rule.CreateRuleSubstate;
import com.raldaro.nitro.admin.ui.state.rule.impl.CreateCompleteRuleState;
import com.raldaro.nitro.admin.ui.xwork.action.rule.RuleActionConstants;
import com.raldaro.nitro.service.sl.interfaces.rule.Rule;
import com.raldaro.nitro.service.sl.interfaces.rule.SeverityFamilyRule;
import com.raldaro.nitro.service.sl.interfaces.rule.SimpleRule;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

public class CreateRuleDefinitionState extends CreateRuleSubstate {
    private Set<String> cartridgeNames;
    private Set<TopologyObjectWrapper> topologyObjectList;
    private String topologyType;
    private String topologyObject;
    private Map<String,Set<String>> topologyProperties;
    private boolean strikeThrough=false;
    private boolean isValidated = false;

    private boolean shouldFocus=false;
    /**
     * Maps a localized type label to its rule-type constant; the constructor fills it with two
     * entries.
     */
    private HashMap<String,Integer> typechoice=new HashMap<String, Integer>(4);
    private int errorCode=0;//0-->all good, -1-->no name, -2-->no query, -3-->no time interval, -4-->no event name (-3 and -4 on strict check only)
    private String completedName;
    private String completedQuery;
    private boolean noScope=false;

    public CreateRuleDefinitionState(CreateCompleteRuleState parent, Set<String> cartridgeNames, Map<String, Set<String>> propertyList) {
        super(parent);
        this.topologyProperties=propertyList;
        this.cartridgeNames = cartridgeNames;
        topologyObjectList =new TreeSet<TopologyObjectWrapper>();
        // Labels come from the RuleLabels bundle for this state's locale. The label text is the
        // key, so two labels with identical text would leave one entry.
        typechoice.put(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.labels.rule.RuleLabels",getLocale()).getString("ruletype_simplerule"),RuleActionConstants.RULE_SIMPLE);
        typechoice.put(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.labels.rule.RuleLabels",getLocale()).getString("ruletype_severityrule"),RuleActionConstants.RULE_SEVERITY_FAMILY);
    }

    /**
     * Does nothing when the strict check fails, leaving any earlier snapshot in place.
     */
    public void setComplete(Rule newRule) throws Throwable{
        if(this.getHasValuesInRequiredFields(true)){
            completedName=getRule().getName();
            noScope=getRule().getIsNoScope();
            if(!noScope){
                completedQuery=getRule().getDomainQuery();
            }else{
                completedQuery=null;
            }

            Rule mRule=getRule().getRule();  //existing rule, if any

            // The existing rule is kept unless its kind conflicts with the selected type. A
            // SeverityFamilyRule under a simple type, or a SimpleRule under a severity-family
            // type, is replaced by newRule.
            if(mRule==null)mRule=newRule;
            else{
                if(getRule().getType()==RuleActionConstants.RULE_SIMPLE){
                    if(mRule instanceof SeverityFamilyRule){
                        mRule=newRule;
                    }
                }else if(getRule().getType()==RuleActionConstants.RULE_SEVERITY_FAMILY){
                    if(mRule instanceof SimpleRule){
                        mRule=newRule;
                    }
                }
            }
            // The snapshot name is set on whichever rule was chosen, including a newly passed one.
            mRule.setName(completedName);
            getRule().setRuleForCreate(mRule);
        }
    }

    @Override
    public boolean getIsComplete() {
        // Also false before setComplete has run, since completedName is then still null.
        if(!getHasValuesInRequiredFields(true))return false;
        if(completedName==null){
            return false;
        }
        // A scoped rule needs a saved query; without scope the query snapshot is null and is not
        // required.
        if(!noScope){
            if(completedQuery==null)
                return false;
        }
        // Both the current and the saved name and query are trimmed before comparing, so
        // surrounding spaces do not affect the match.
        if(!getRule().getName().trim().equals(completedName.trim()) || (!getRule().getIsNoScope() && (completedQuery==null || !completedQuery.trim().equals(getRule().getDomainQuery().trim())))){
            return false;
        }else{
            return true;
        }
    }

    public boolean getRenderTimeDrivenParameters(){
        // Any trigger type other than TIME_DRIVEN zeroes the firing interval's hour, minute and
        // second on every call.
        if(getRule()!=null &&getRule().getTriggerType().equals("TIME_DRIVEN"))return true;
        else{//reset the firing interval when not time driven
            getRule().getFiringInterval().setHour(0L);
            getRule().getFiringInterval().setMinute(0L);
            getRule().getFiringInterval().setSecond(0L);
            return false;
        }
    }

    public Set<TopologyObjectWrapper> getTopologyObjectList() {
        return topologyObjectList;
    }

    public void setTopologyObjectList(Set<TopologyObjectWrapper> topologyObjectList) {
        this.topologyObjectList = topologyObjectList;
    }

    public String getTopologyObject() {
        if(topologyObject==null) return "";
        return topologyObject;
    }

    public String getTopologyType() {
        if(topologyType==null)return "";
        return topologyType;
    }

    public void setTopologyType(String topologyType) {
        this.topologyType = topologyType;
    }

    public Set<String> getProperties(){
        // A topology type with no entry in the property map yields a new empty set.
        Set<String> returnProp=topologyProperties.get(topologyType);
        if(returnProp==null) returnProp=new TreeSet<String>();
        return returnProp;
    }

    public void setTopologyObject(String topologyObject) {
        this.topologyObject = topologyObject;
    }


    public boolean getStrikeThrough() {
        return strikeThrough;
    }

    public void setStrikeThrough(boolean strikeThrough) {
        this.strikeThrough = strikeThrough;
    }

    public boolean getIsValidated() {
        return isValidated;
    }

    public void setIsValidated(boolean isValidated) {
        this.isValidated = isValidated;
    }

    public boolean getShouldFocus() {
        return shouldFocus;
    }

    public void setShouldFocus(boolean shouldFocus) {
        this.shouldFocus = shouldFocus;
    }

    public Set<Map.Entry<String,Integer>> getTypechoice(){
        return typechoice.entrySet();
    }

    @Override
    public RuleActionConstants.CREATESUBTAB getType() {
        return RuleActionConstants.CREATESUBTAB.DEFINITION;

    }

    @Override
    public boolean getIsDomainQuery(){
        return true;
    }

    public boolean getHasValuesInRequiredFields(){
        // The lenient form skips the trigger-type checks and tests only the name and the domain
        // query.
        return getHasValuesInRequiredFields(false);
    }

    public boolean getHasValuesInRequiredFields(boolean strict){
        String currentName=getRule().getName();
        if (currentName==null || currentName.trim().equals("")){
            errorCode=-1;
            return false;
        }
        // A blank domain query is allowed only for a simple rule with no scope; a severity-family
        // rule always needs one.
        if(!((getRule().getType()==RuleActionConstants.RULE_SIMPLE && getRule().getIsNoScope()) ||(getRule().getDomainQuery()!=null && !getRule().getDomainQuery().trim().equals("")))){
            errorCode=-2;   //a domain query is needed unless a simple rule has no scope
            return false;
        }
        if(strict){
            // In strict mode, a time-driven rule needs a nonzero firing interval and an
            // event-driven rule needs an event name; other trigger types pass.
            if(getRule().getTriggerType().equals("TIME_DRIVEN")&&getRule().getFiringInterval().getTime()==0){
                errorCode=-3;
                return false;
            }else if(getRule().getTriggerType().equals("EVENT_DRIVEN")&&(getRule().getEventName()==null || getRule().getEventName().equals(""))){
                errorCode=-4;
                return false;
            }
        }
        // Resetting to 0 on success stops an earlier failure code from lingering.
        errorCode=0;
        return true;
    }

    public int getErrorCode(){
        return errorCode;
    }


    public Set<String> getCartridgeNames() {
        return cartridgeNames;
    }
}
