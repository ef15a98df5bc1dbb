/*
 * Backs the derivation admin screens by wrapping injected query, rule, topology, registry,
 * schedule, scripting and cartridge services in helpers that turn a domain query into display
 * data: the names of matching objects, the query's topology type, its property and observation
 * names, the registry variables that have values, and an annotated rendering of its uniqueId
 * clauses. Services arrive through setters, so each helper expects its service to be set before it
 * is called. Most helpers catch exceptions, log them at debug level and return an empty or partial
 * result. Per-user state lives in the session map: dialog data, and a grid server whose owner
 * receives row-cache updates, either through this action's session or through static variants that
 * are given a session map.
 */
package com.raldaro.nitro.admin.ui.xwork.action.derivation;

import com.opensymphony.xwork2.ActionContext;
import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.common.CSSString;
import com.raldaro.nitro.admin.ui.data.common.CartridgeBasedTopology;
import com.raldaro.nitro.admin.ui.data.common.ListGenerator;
import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.admin.ui.data.common.scoping.ScopedTopologies;
import com.raldaro.nitro.admin.ui.data.derivation.grid.DerivationGridDataOwner;
import com.raldaro.nitro.admin.ui.data.derivation.grid.DerivationGridServer;
import com.raldaro.nitro.admin.ui.data.derivation.impl.DerivationCalculationWrapper;
import com.raldaro.nitro.admin.ui.data.registry.impl.RegistryVariableComparator;
import com.raldaro.nitro.admin.ui.data.registry.impl.RegistryVariableInfoWrapper;
import com.raldaro.nitro.admin.ui.data.rule.impl.TopologyObjectWrapper;
import com.raldaro.nitro.admin.ui.data.schedule.impl.ScheduleComparator;
import com.raldaro.nitro.admin.ui.data.schedule.impl.ScheduleInfo;
import com.raldaro.nitro.admin.ui.state.derivation.DerivationTestingState;
import com.raldaro.nitro.admin.ui.xwork.action.QuestActionSupport;
import com.raldaro.nitro.admin.ui.xwork.action.rule.RuleActionConstants;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataOwner;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.Finder;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationCalculationInterface;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationInfoInterface;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryResult;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryService;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryStatement;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryException;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryValueInfo;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryVariableInfo;
import com.raldaro.nitro.service.sl.interfaces.rule.InvalidExpressionException;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleService;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleValidationException;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.scripting.Scripting;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptAnnotationContainer;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;
import com.raldaro.wcf.data.wcfdo.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

public class DerivationAction extends QuestActionSupport
{
	
	/**
	 * Shared logger; the helpers log the exceptions they swallow here at debug level.
	 */
	private static final LogCategory CAT = LogCategory.getInstance(DerivationAction.class);
	private IQueryService queryService;
	private RuleService ruleService;
	private DerivationServiceInterface derivationService;
	private RegistryServiceInterface registryService;
	private TopologyServiceInterface topologyService;
	private SecurityHelper securityHelper;
	private ScheduleServiceInterface scheduleService;
	private Finder cartridgeFinder;
	private Scripting scriptingService;
    /**
     * Filled by both setDerivationId and setId, so a request parameter with either name sets it.
     */
    private String derivationId;
    private String from;
    /**
     * page and auditPage hold -1 until a request sets them.
     */
    private int page=-1;
    private int auditPage = -1;
    
	/**
	 * Builds the helper lazily from the ActionContext current at the first call; later calls reuse
	 * that instance.
	 */
	protected void initSecurityHelper()
	{
		if(securityHelper == null)
		{
			securityHelper = new SecurityHelper(ActionContext.getContext());
		}
	}
	
	/**
	 * setValue and getValue go straight to the session map, which also holds the grid server that
	 * getGridOwner looks up.
	 */
	public void setValue(String key, Object val)
	{
		getSession().put(key,val);
	}
	
	public Object getValue(String key)
	{
		return getSession().get(key);
	}

	/**
	 * Returns whatever is stored in the session under "#{dialog.data}", or null if nothing is
	 * stored there.
	 */
	public Object getDialog()
	{
		return getValue("#{dialog.data}");
	}

	public void setScheduleService(ScheduleServiceInterface scheduleService) {
		this.scheduleService = scheduleService;
	}
	
	
	public DerivationServiceInterface getDerivationService() {
		return derivationService;
	}

	public void setDerivationService(DerivationServiceInterface derivationService) {
		this.derivationService = derivationService;
	}

	public void setRuleService(RuleService mRuleService)
	{
		ruleService = mRuleService;
	}
	
    //gets the names of the objects matched by the domain query
    protected String getImpactedObjectsString(String domainQuery )
    {
    	// Result has the form "--<label> A, B, C" for three matches, or is empty when the query
    	// fails or matches nothing.
    	StringBuilder returnString = new StringBuilder();
    	try
    	{
    		IQueryStatement stmt = queryService.createStatement(domainQuery);
    		stmt.setQueryTopologyObjects(true);
    		IQueryResult result = queryService.executeStatement(stmt);
    		 
    		List<TopologyObject> objectSet = result.getTopologyObjects();
    		// The label comes from the derivation message bundle in the action's locale.
    		ResourceBundle msgs = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.derivation.DerivationMessages", getLocale());
    		if(objectSet != null && objectSet.size()>0)
    		{
    			returnString.append("--" + msgs.getString("derivation_domainquery_objectlist") + " ");
    			int index = 0;
                for (TopologyObject tObj : objectSet)
                {
                    returnString.append(topologyService.getDisplayableName(tObj, false));
            		// The counter makes ", " appear only between names, never after the last one.
            		if( index < objectSet.size() - 1)
            		{
            			returnString.append(", ");
            		}
                    index ++;
                }
    		}
    	}
    	catch (Exception e)
    	{
    		CAT.debug("error in derivation action: " + e, e);
    	}
    	return returnString.toString();
    }
    
    /**
     * Returns the variables that have a global default value or a value set for the query's topology
     */
	protected Set<RegistryVariableInfoWrapper> getRegistryVariableWithValueForQuery(String domainQuery)
	{
		// Ordering and duplicate removal follow RegistryVariableComparator rather than equals.
		TreeSet<RegistryVariableInfoWrapper> returnVal = new TreeSet<RegistryVariableInfoWrapper>(new RegistryVariableComparator()); 
		Set<String> mySet = new TreeSet<String>();
		// A null query skips the scoped lookup, so only variables with global defaults are
		// returned; getRegistryVariableWithDefaultValues relies on this.
		if(domainQuery != null)
		{
			Set<String> vInfo = getRegistryVariableWithValue(domainQuery);
			
			if(vInfo!=null)
			{
				for(String ii: vInfo)
				{
					mySet.add(ii);
				}
			}
		}
		try {
			Collection<RegistryVariableInfo<?>> rvars = registryService.getAllRegistryVariableInfo();
			// A variable is kept if it has a non-null global default value, or if its name was
			// found for the query's object or type; both branches build the same wrapper. An
			// exception partway through returns what has been collected so far.
			for(RegistryVariableInfo<?> mInfo: rvars)
			{
				RegistryValueInfo<?> rvValueInterface = mInfo.getGlobalDefaultValueInfo();
				if(rvValueInterface != null && rvValueInterface.getDefaultValue()!=null)
				{
					returnVal.add(new RegistryVariableInfoWrapper(mInfo, getLocale(), true, false, false));

				}
				else if (mySet.contains(mInfo.getName()))
				{
					returnVal.add(new RegistryVariableInfoWrapper(mInfo, getLocale(), true, false, false));
				}

			}
		} catch (Exception e) {
			CAT.debug("Error in DerivationAction.getRegistryVariableWithDefaultValues: " + e, e);
		}
		return returnVal;
	}
	
	/**
	 * Collects the names of registry variables that have values either on the single object the
	 * query matches, keyed by its unique id, or on the query's type, keyed by the type name.
	 */
	private Set<String> getRegistryVariableWithValue(String domainQuery) {
		TreeSet<String> returnVal = new TreeSet<String>();
		try {
			Object mObj = getTopologyTypeOrObject(domainQuery);
			Collection<String> rInfo = null;
			String mKey = null;
			// Anything that is not a TopologyType, including null, takes the object branch; any
			// exception raised there is caught and yields an empty set.
			if (mObj instanceof TopologyType)
			{
				mKey = ((TopologyType) mObj).getName();
				rInfo = registryService.getRegistryVariableNamesByTopologyType(mKey);

				if (rInfo != null) {
					returnVal.addAll(rInfo);
				}
			}
			else
			{
				mKey = ((TopologyObject) mObj).getUniqueId();
				rInfo = registryService.getRegistryVariableNamesByTopologyObject(mKey);

				if (rInfo != null) {
					returnVal.addAll(rInfo);
				}
				
			}
			
		} catch (Exception e) {
			CAT.debug("Error in DerivationAction.getRegistryVariableWithValues: " + e, e);
		}
		return returnVal;
	}
	
    /**
     * Returns the matched object when the query matches exactly one object. With zero or several
     * matches, or a failed query, it falls back to the query's type; for example, a query matching
     * three hosts returns their type.
     */
    private Object getTopologyTypeOrObject(String query) throws RuleValidationException
    {
        List<TopologyObject> mObj = null;
		try
		{
			IQueryStatement stmt = queryService.createStatement(query);
	        stmt.setQueryTopologyObjects(true);
            IQueryResult result = queryService.executeStatement(stmt);
	        mObj = result.getTopologyObjects();
		}
		catch (Exception e)
		{
			CAT.debug("DerivationAction.getTopologyTypeOrObject got exception: " + e, e);
		}
		if(mObj != null && mObj.size()==1)
		{
			return mObj.iterator().next();
		}
        // Exceptions from the object query were swallowed above, but a RuleValidationException
        // from this type lookup reaches the caller.
        return ruleService.getTypeByTopologyQuery(query);
    }
    
    /**
     * Returns the variables that have a global default value
     */
	protected Set<RegistryVariableInfoWrapper> getRegistryVariableWithDefaultValues()
	{
		return getRegistryVariableWithValueForQuery(null);
	}
	
	public RuleService getRuleService(){
		return ruleService;
	}
	
    /**
     * Returns the name of the type the query resolves to, or null when the rule service finds
     * none; validation errors propagate.
     */
    public String testDomainQuery(String domainQuery) throws RuleValidationException
    {

		TopologyType topology = ruleService.getTypeByTopologyQuery(domainQuery);
    	if(topology!=null)
    	{
    		return topology.getName();
    	}
    	else
    	{
    		return null;
    	}
    }
  
    /**
     * Splits the domain query into CSSString pieces, so that each uniqueId = 'id' clause naming a
     * known object displays as instance "Name" with the raw clause as its title. Ids not found in
     * the map keep their raw text, titled with the derivation_no_interpreted_objectname message.
     * Any exception replaces the whole result with a single derivation_no_interpretation piece.
     */
    public void updateInterpretation(DerivationTestingState state, String domainQuery, Set<TopologyObjectWrapper> topologyObjects, Locale locale)
    {
    	ResourceBundle messages = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.derivation.DerivationMessages");
    	try
    	{
    	    // Maps id to display name; when two wrappers share an id, the later one wins.
    	    HashMap<String,String> objectIdNameMap = new HashMap<String,String>(4);

    		for(TopologyObjectWrapper mWrapper: topologyObjects)
    		{
    			objectIdNameMap.put(mWrapper.getId(), mWrapper.getName());
    		}
    		
    		ArrayList<CSSString> resultQuery = new ArrayList<CSSString>();    	
    		//find the key word
    		String uniqueIdKeyword = "uniqueId";
    		String equalsSign = "=";
    		String openingQuote = "'";
    		String closingQuote = "'";
    		int mIndex = 0;
    		int lastMIndex = 0;
    		// Starting one keyword length below zero makes the first search in the loop begin at
    		// index 0.
    		mIndex = mIndex - uniqueIdKeyword.length();
    		
    		// Each search resumes just past the previous keyword match, so overlapping or repeated
    		// keywords are each visited once.
    		while ((mIndex = domainQuery.indexOf(uniqueIdKeyword, mIndex + uniqueIdKeyword.length()))!= -1)
    		{
    			openingQuote = "'";
    			closingQuote = "'";
    			
    			// Emits the plain text between the end of the last consumed clause and this
    			// keyword.
    			resultQuery.add(new CSSString(domainQuery.substring(lastMIndex, mIndex)));
    			// Moving lastMIndex only to the keyword means that, if this clause can't be
    			// parsed, its text is emitted later as plain text.
    			lastMIndex = mIndex;
    			
    			//locate "="
    			int eqIndex = domainQuery.indexOf(equalsSign,mIndex);
                // The '=' must be the first one after the keyword, with only the characters
                // Utility.areTheySpaces accepts between them.
                if(eqIndex != -1 && Utility.areTheySpaces(domainQuery, mIndex+uniqueIdKeyword.length(), eqIndex))
                {
                    //now look for '
                	int beginQuote = domainQuery.indexOf(openingQuote, eqIndex);
                    // Double quotes are tried only when no single quote follows the '=' at all;
                    // both quote strings are reset at the start of each iteration.
                    if (beginQuote == -1)
                    {
                        openingQuote = "\"";
                        closingQuote = "\"";
                        beginQuote = domainQuery.indexOf(openingQuote, eqIndex);
                    }
                    
                    // The opening quote must also be separated from the '=' only by characters
                    // that areTheySpaces accepts.
                    if(beginQuote != -1&& Utility.areTheySpaces(domainQuery, eqIndex+equalsSign.length(), beginQuote))
                    {
            			//look for ending '
                    	int endQuote = domainQuery.indexOf(closingQuote, beginQuote+openingQuote.length());
                        if (endQuote == -1)
                        {
                            // An unterminated quote skips the clause, leaving it to be emitted as
                            // plain text.
                            continue;
                        }
                        
                        // Example: "type = 'Host' and uniqueId = 'abc'" with abc mapped to web01
                        // yields the pieces "type = 'Host' and " and instance "web01", titled
                        // uniqueId="abc".
                        String extractedId = domainQuery.substring(beginQuote+openingQuote.length(), endQuote);
                        String objectName = objectIdNameMap.get(extractedId);
                        if(objectName!=null)
            			{
            				CSSString aString = new CSSString("instance \"" + objectName + "\"");
            				aString.setTitle(uniqueIdKeyword + equalsSign + "\"" + extractedId + "\"");
            				resultQuery.add(aString);
            			}
            			else
            			{
            				CSSString aString = new CSSString(domainQuery.substring(mIndex, endQuote + closingQuote.length()));
            				aString.setTitle(messages.getString("derivation_no_interpreted_objectname"));
            				resultQuery.add(aString);
            			}
            			// Jumping past the closing quote keeps the consumed clause from being
            			// emitted again.
            			lastMIndex = endQuote + closingQuote.length();
                    }
                }
    		}
   			// Appends any text after the last consumed clause; nothing is added when the query
   			// ends with a clause.
   			if(lastMIndex < domainQuery.length())
   			{
   				resultQuery.add(new CSSString(domainQuery.substring(lastMIndex)));
   			}
    		
    		state.setInterpretedString(resultQuery);
    	}
    	catch (Exception e)
    	{
    		CAT.debug("Error in updateInterpretation: " + e, e);
    		ArrayList<CSSString> resultQuery = new ArrayList<CSSString>();
    		resultQuery.add(new CSSString(messages.getString("derivation_no_interpretation")));
    		state.setInterpretedString(resultQuery);
    	}
    	
    }
    
    /**
     * Returns normally if the rule service accepts the expression for the query, and throws
     * otherwise.
     */
    public void testExpression(String domainQuery, String expression) throws InvalidExpressionException
    {
    	this.ruleService.validateExpression(expression, domainQuery);
    }
    
	public String getDerivationId() {
		return derivationId;
	}

	public void setDerivationId(String derivationId) {
		this.derivationId = derivationId;
	}

	public void setId(String derivationId) {
		this.derivationId = derivationId;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}
	
	/**
	 * True as soon as any calculation's domain query resolves to a type that has a property named
	 * propertyName. Entries of other classes, and entries with null queries, are skipped.
	 */
	protected boolean isPropertyName(List<?> queries, String propertyName) throws RuleValidationException
	{
		boolean returnValue = false;
		
		if(queries != null)
		{
			for (Object query : queries)
			{
				String cDomainQuery = null;
				// A wrapper is checked first, so its new domain query is used even if it also
				// implements the calculation interface.
				if(query instanceof DerivationCalculationWrapper)
				{
					cDomainQuery = ((DerivationCalculationWrapper)query).getNewDomainQuery();
				}
				else if(query instanceof DerivationCalculationInterface)
				{
					cDomainQuery = ((DerivationCalculationInterface)query).getDomainQuery();
				}
				
				if(cDomainQuery != null)
				{
					if(isPropertyNameHelper(cDomainQuery, propertyName))
					{
						returnValue = true;
						break;
					}
				}
				
			}
		}
		return returnValue;
	}
	
	/**
	 * Compares each property of the query's type against the trimmed name, using case-sensitive
	 * equality.
	 */
	private boolean isPropertyNameHelper(String domainQuery, String propertyName)
	throws RuleValidationException
	{
		if (domainQuery != null && propertyName !=null)
		{
			TopologyType mType = this.ruleService.getTypeByTopologyQuery(domainQuery);
			
			Set<String> properties = this.ruleService.getPropertiesOfTopologyType(mType);
			
			for(String prop: properties)
			{
				if(prop.equals(propertyName.trim()))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Scans every derivation for an exact property-name match; a service failure returns false,
	 * the same as finding no match.
	 */
	protected boolean doesSameNameExist(String mPropertyName)
	{
		try
		{
			for(DerivationInfoInterface dInfo: derivationService.getAllDerivationsInfo())
			{
				if(dInfo.getPropertyName()!=null)
				{
					if(dInfo.getPropertyName().equals(mPropertyName))
					{
						return true;
					}
				}
			}
		}
		catch (Exception e)
		{
			CAT.debug("Exception in DerivationAction.doesSameNameExist: " + e, e);
			return false;
		}
		return false;	
	}
	/**
	 * Same scan as isPropertyName, but against observation names. Here the interface is checked
	 * first, so an entry that is both kinds uses getDomainQuery instead of getNewDomainQuery.
	 */
	protected boolean doesTypeNameExist(List<?> queries, String propertyName ) throws RuleValidationException
	{
		boolean returnValue = false;
		if(queries != null)
		{
			for (Object query : queries)
			{
				String cDomainQuery = null;
				if(query instanceof DerivationCalculationInterface)
				{
					cDomainQuery = ((DerivationCalculationInterface)query).getDomainQuery();
				}
				else if (query instanceof DerivationCalculationWrapper)
				{
					cDomainQuery = ((DerivationCalculationWrapper)query).getNewDomainQuery();
				}
				
				if(cDomainQuery != null)
				{
					if(doesTypeNameExistHelper(cDomainQuery, propertyName))
					{
						returnValue = true;
						break;
					}
				}
			}
		}
		return returnValue;
	}
	
	protected boolean doesTypeNameExistHelper( String domainQuery, String propertyName) throws RuleValidationException
	{
		if (domainQuery != null && propertyName != null)
		{
			TopologyType mType = this.ruleService.getTypeByTopologyQuery(domainQuery);
			

			// Only names of the "Observation" kind are fetched; a null or empty set means no
			// match.
			Set<String> metrics = topologyService.getObservationsByTopologyType(mType, "Observation");
			
			if (metrics == null || metrics.size() == 0)
			{
				return false;
			}
			
			for(String mName : metrics)
			{
				// Both sides are trimmed before comparison, so " cpu" matches "cpu".
				if (mName != null && mName.trim().equals(propertyName.trim()))
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	protected Set<TopologyObjectWrapper> getTopologyObjectList(String  tName) throws QueryException
	{
		// The wrapper instance passed here serves as the set's comparator, so ordering and
		// duplicate removal follow TopologyObjectWrapper's compare.
		TreeSet<TopologyObjectWrapper> returnString = new TreeSet<TopologyObjectWrapper>(new TopologyObjectWrapper("","0"));
        // Unlike most helpers here, a query failure propagates as QueryException to the caller.
        IQueryStatement stmt = queryService.createStatement(tName);
        stmt.setQueryTopologyObjects(true);
        IQueryResult result = queryService.executeStatement(stmt);
        for (TopologyObject obj : result.getTopologyObjects())
        {
             returnString.add(new TopologyObjectWrapper(topologyService.getDisplayableName(obj, false), obj.getUniqueId()));
        }
        return returnString;
	}
	
	public void setQueryService(IQueryService queryService) {
		this.queryService = queryService;
	}
	
	public void setRegistryService (RegistryServiceInterface registryService)
	{
		this.registryService = registryService;
	}
	
	public void setTopologyService2(TopologyServiceInterface topologyService)
	{
		this.topologyService = topologyService;
	}
	
	public Set<String> getMetricsNamesForDomainQuery(String dQuery)
	{
		TreeSet<String> returnSet = new TreeSet<String>();
		// A null or blank query returns an empty set without contacting any service.
		if(dQuery!=null && !dQuery.trim().equals(""))
		{
			try
			{
				TopologyType mTopologyType = this.ruleService.getTypeByTopologyQuery(dQuery);
				returnSet.addAll(getMetricsNamesForDomainQuery(mTopologyType));
			}
			catch (Exception e)
			{
				CAT.debug("error in dQuery", e);
			}
		}
		return returnSet;
	}
	
	
	
	private Set<String> getMetricsNamesForDomainQuery(TopologyType mTopologyType)
	{
		TreeSet<String> returnSet = new TreeSet<String>();
		try
		{
			// If the service returns null, addAll throws; the exception is caught and an empty set
			// is returned.
			Set<String> observationList = topologyService.getObservationsByTopologyType(mTopologyType, "Observation");
			returnSet.addAll(observationList);
		}
		catch (Exception e)
		{
			CAT.debug("error in dQuery", e);
		}
		return returnSet;
	}
	
	/**
	 * Returns non-private property names minus observation names. For example, properties {name,
	 * cpu, state} with observation {cpu} give {name, state}.
	 */
	public Set<String> getPropertyNamesOnlyForTopology(String topologyName)
	{
		TreeSet<String> sortedPropNames = new TreeSet<String>();
		if(topologyName!=null && !topologyName.trim().equals(""))
		{
			try {
				
				TopologyType mTopologyType = this.ruleService.getTypeByTopologyQuery(topologyName);
					
				Set<String> observation = getMetricsNamesForDomainQuery(mTopologyType);
				Set<String> properties = this.getPropertyNamesForTopology(mTopologyType);
				// Safe to modify because the TopologyType overload returns a set it has just
				// built.
				properties.removeAll(observation);
				sortedPropNames.addAll(properties);
			} catch (Exception e) { 
				CAT.debug("error in getPropertyNamesOnlyForTopology", e);
			}
		}
		
		return sortedPropNames;
	}
	
	protected Set<String> getPropertyNamesForTopology(String topologyName)
	{
    	try
    	{
    		// Resolves the name through the query service's scoping lookup; any failure gives an
    		// empty set.
    		TopologyType tType = queryService.getScopingTopologyObjectType(topologyName);
            return getPropertyNamesForTopology(tType);
    	}
    	catch (Exception e)
    	{
    		CAT.debug("could not retrieve the topology type for the name: " + topologyName + " with exception: " + e, e);
    		return new TreeSet<String>();
    	}
		
	}
	
	protected Set<String> getPropertyNamesForTopology(TopologyType tType)
	{
		TreeSet<String> returnSet = new TreeSet<String>();
		// A null type gives an empty set, so callers can pass lookup results unchecked.
		if(tType == null)
		{
			return returnSet;
		}
			
		for (Property mProperty: tType.getProperties())
		{
			// Private properties are left out of every property list shown by this action.
			if(!mProperty.isPrivate())
			{
				returnSet.add(mProperty.getName());
			}
			
		}
		
		return returnSet;
	}
	
	/**
	 * 
	 * @return returns a list of cartidge names deployed in the servers services
	 */
	public Set<String> getListOfCartridges()
	{
    	TreeSet<String> returnString = new TreeSet<String>();
    	try
    	{
	    	for (EntityInfo cInfo : cartridgeFinder.find())
	        {
	            // Null or blank cartridge names are skipped.
	            if(cInfo.getName()!=null && !cInfo.getName().trim().equals(""))
	            {
	            	returnString.add(cInfo.getName());
	            }
	        }
	    	// "Core" is added after the finder's names, so it appears even when no cartridge is
	    	// found, but not when find throws.
	    	returnString.add("Core");
    	}
    	catch(Exception e)
    	{
    		CAT.debug("error in getListOfCartridges", e);
    	}
		return returnString;
	}
	
	/**
	 * Returns a list of topologies deployed from the cartridge specified in the argument
	 * @param cName - cartridge name
	 * @return a list of topologies
	 */
	public Set<String> getTopologies(String cName)
	{
    	TreeSet<String> returnString = new TreeSet<String>();
    	try
    	{
    		TopologyType objectType = topologyService.getType("TopologyObject");
    		
	    	for ( TopologyType tT: topologyService.getDescendentTypes(objectType))
	        {
	            // A type that has a cartridge name is listed only when that name equals cName; a
	            // type without one is listed only when cName is null or blank. For example, cName
	            // "Core" lists only types whose cartridge name is "Core".
	            if(tT.getCartridgeName()!= null && !tT.getCartridgeName().equals(""))
	            {
	            	if(cName != null && tT.getCartridgeName().equals(cName))
	            	{
	            		returnString.add(tT.getName());	
	            	}
	            }
	            else if (cName == null || cName.trim().equals(""))
	            {
	            	returnString.add(tT.getName());
	            }
	        }
    	}
    	catch (Exception e)
    	{
    		CAT.debug("error in getListOfCartridges", e);
    	}

		return returnString;
	}
	
    public CartridgeBasedTopology getTypeNamesDescendentOfTopologyObjectGroupByCartridge()
    {
    	// Delegates grouping to ListGenerator, passing the finder, the topology service and the
    	// action's locale.
    	return ListGenerator.getTypeNamesDescendentOfTopologyObjectGroupByCartridge(cartridgeFinder, topologyService,getLocale());
    }
    
    /**
     * Has no try/catch, so topology service exceptions reach the caller, unlike the neighbouring
     * helpers.
     */
    protected Set<String> getTypeNamesDescendentOfTopologyObject()
    {
		TopologyType mType = topologyService.getType("TopologyObject");
		Set<String> rNames = new TreeSet<String>();
		for(TopologyType tType: topologyService.getDescendentTypes(mType))
		{
			rNames.add(tType.getName());
		}
		return rNames;
    }
    
    public Set<String> getCurrentlyAvailableScripts()
	{
    	// RuleActionConstants.useFiltered selects annotation-filtered named scripts over the raw
    	// list of script names.
    	if(RuleActionConstants.useFiltered())
    	{
    		return getCurrentlyAvailableScriptsFiltered();
    	}
    	
    	return getCurrentlyAvailableScriptsUnfiltered();
	}
    
    private Set<String> getCurrentlyAvailableScriptsFiltered()
    {
    	Set<String> returnList = new TreeSet<String>();
    	try
    	{
    		for(NamedScript minfo:scriptingService.getAllNamedScripts())
    		{
    			ScriptAnnotationContainer annotations = minfo.getAnnotationContainer();
    			// Scripts annotated INTERNAL or HIDDEN_FROM_DERIVATION_UI are left out of the
    			// derivation UI.
    			if(annotations.isAnnotationPresent("INTERNAL") || annotations.isAnnotationPresent("HIDDEN_FROM_DERIVATION_UI"))
    			{
    				continue;
    			}
    			returnList.add(minfo.getName());
    		}
    	}
    	catch(Exception e)
    	{
    		CAT.debug("Error retrieving scripts",e);
    	}
    	return returnList;
    }
    
    private Set<String> getCurrentlyAvailableScriptsUnfiltered()
    {
    	Set<String> returnList = new TreeSet<String>();
    	try
    	{
    		// A failure leaves the set empty; it is logged rather than thrown.
    		returnList.addAll(scriptingService.getAllScriptNames());
    	}
    	catch(Exception e)
    	{
    		CAT.debug("Error retrieving scripts",e);
    	}
    	return returnList;
    }
	
	protected TreeSet<ScheduleInfo> getSchedules()
    {
    	// Ordering and duplicate removal follow ScheduleComparator; a failure partway through
    	// returns the schedules wrapped so far.
    	TreeSet<ScheduleInfo> schedInfo= new TreeSet<ScheduleInfo>(new ScheduleComparator());
    	
    	try
    	{
    		for(com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInfo mInfo: this.scheduleService.getAllSchedulesInfo())
    		{
    			
    			schedInfo.add(new ScheduleInfo(mInfo, getLocale(), true, true, true));
    		}
    	}
    	catch (Exception e)
    	{
    		CAT.debug("getSchedules got exception: " + e, e);
    	}
    	
    	return schedInfo;
    }

	/**
	 * These accessors expose cartridgeFinder under the property name findAllActiveCartridges,
	 * which is the name used for injection.
	 */
	public Finder getFindAllActiveCartridges() {
		return cartridgeFinder;
	}

	public void setFindAllActiveCartridges(Finder cartridgeFinder) {
		this.cartridgeFinder = cartridgeFinder;
	}
	
    /**
     * Returns null on any exception, whereas testDomainQuery lets validation errors propagate.
     */
    protected TopologyType getTopologyType(String query)
    {
    	TopologyType rType = null;
    	
    	try
    	{
    		rType = ruleService.getTypeByTopologyQuery(query); 
    		return rType;
    	}
    	catch (Exception e)
    	{
    		CAT.debug("getTopologyType threw exception for query: " + query, e);
    	}
    	return null;
    }
	
	public ScopedTopologies getScopedTopologies(String domainQuery)
	{
		try
		{
			// A null type from getTopologyType is passed on unchanged; a QueryException from
			// construction yields an empty ScopedTopologies.
			return new ScopedTopologies(getTopologyType(domainQuery), topologyService, queryService);
		}
		catch (QueryException e)
		{
			CAT.debug("error in query verification", e);
			return new ScopedTopologies();
		}
	}

	public void setScriptingService(Scripting scriptingService)
	{
		this.scriptingService = scriptingService;
	}
    
   public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getAuditPage() {
		return auditPage;
	}

	public void setAuditPage(int auditPage) {
		this.auditPage = auditPage;
	}
	
	  /**
	   * The instance variants use this action's session through getValue; the static ones take a
	   * session map for callers without an action. Each does nothing if no DerivationGridServer is
	   * stored.
	   */
	  public void invalidateAllCache()
	    {
	    	GridDataOwner owner = getGridOwner();
	    	if(owner!=null)
	    	{
	    		owner.invalidateAll();
	    	}
	    }
	    public static void invalidateAllCache(Map session)
	    {
	    	GridDataOwner owner = getGridOwner(session);
	    	if(owner!=null)
	    	{
	    		owner.invalidateAll();
	    	}
	    }  
	    /**
	     * Tells the grid owner that the row with this id was deleted, so its cached data can
	     * follow.
	     */
	    public void deleteRowCache(String nnId) {
	    	GridDataOwner owner = getGridOwner();
	    	if(owner!=null)
	    	{
	    		owner.recordDeleted(nnId);
	    	}
	    }
	    public static void deleteRowCache(String nnId, Map session) {
	    	GridDataOwner owner = getGridOwner(session);
	    	if(owner!=null)
	    	{
	    		owner.recordDeleted(nnId);
	    	}
	    }
	    /**
	     * Tells the grid owner that a row with this id was added.
	     */
	    public void insertRowCache(String nnId) {
	    	GridDataOwner owner = getGridOwner();
	    	if(owner!=null)
	    	{
	    		owner.recordAdded(nnId);
	    	}
	    }
	    public static void insertRowCache(String nnId, Map session) {
	    	GridDataOwner owner = getGridOwner(session);
	    	if(owner!=null)
	    	{
	    		owner.recordAdded(nnId);
	    	}
	    }
	    /**
	     * Marks only the cached row with this id as invalid, rather than the whole grid.
	     */
	    public void invalidateRowCache(String nnId) {
	    	GridDataOwner owner = getGridOwner();
	    	if(owner!=null)
	    	{
	    		owner.invalidate(nnId);
	    	}
	    }
	    public static void invalidateRowCache(String nnId, Map session) {
	    	GridDataOwner owner = getGridOwner(session);
	    	if(owner!=null)
	    	{
	    		owner.invalidate(nnId);
	    	}
	    }
	    
	    /**
	     * Returns the owner of the DerivationGridServer stored under that session key, or null
	     * when the entry is absent or is of another type.
	     */
	    private GridDataOwner getGridOwner()
	    {
	    	Object o = getValue("DerivationGridServer");
	    	if(o != null && o instanceof DerivationGridServer )
	    	{
	    		DerivationGridServer mServer = (DerivationGridServer) o;
	    		return mServer.getOwner();
	    	}
	    	return null;
	    }
	    
	    private static GridDataOwner getGridOwner( Map session )
	    {
	    	Object o = session.get("DerivationGridServer");
	    	if(o != null && o instanceof DerivationGridServer )
	    	{
	    		DerivationGridServer mServer = (DerivationGridServer) o;
	    		return mServer.getOwner();
	    	}
	    	return null;
	    }
	    
	    /**
	     * Maps schedule id to name; the initial capacity is only a hint, and a repeated id keeps
	     * the later name in set order.
	     */
	    protected Map<String, String> getScheduleMap(TreeSet<ScheduleInfo> sInfo)
	    {
	    	Map<String, String> rtnMap = new HashMap<String, String>(4);
	    	for(ScheduleInfo sI:sInfo)
	    	{
	    		rtnMap.put(sI.getId(), sI.getName());
	    	}
	    	return rtnMap;
	    }
	    
	    /**
	     * If the scoped lookup throws, falls back to variables that have global default values
	     * only.
	     */
	    protected Set<RegistryVariableInfoWrapper> getRegistryInfoWrappers(String domainQuery)
	    {
	    	Set<RegistryVariableInfoWrapper> returnWrapper = null;
	    	try
	    	{
	    		returnWrapper = getRegistryVariableWithValueForQuery(domainQuery);
	    	}
	    	catch (Exception e)
	    	{
	    		CAT.debug("Exception getting variables scoped with query: " + e, e);
	    		returnWrapper = getRegistryVariableWithDefaultValues();
	    	}
	    	return returnWrapper;
	    }
	    
	    public IQueryService getQueryService() {
			return queryService;
		}
		
	    public RegistryServiceInterface getRegistryService()
	    {
	    	return this.registryService;
	    }

		public ScheduleServiceInterface getScheduleService() {
			return scheduleService;
		}

		public Scripting getScriptingService() {
			return scriptingService;
		}

		/**
		 * Calling the getter triggers the lazy creation in initSecurityHelper.
		 */
		public SecurityHelper getSecurityHelper() {
			initSecurityHelper();
			return securityHelper;
		}

		public TopologyServiceInterface getTopologyService() {
			return topologyService;
		}

}
