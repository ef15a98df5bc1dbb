/*
 * Turns admin UI requests into topology and registry service calls: listing types as JSON,
 * creating and deleting custom domain models, linking and unlinking list members, and setting
 * object properties from a comma-separated "field=value" string. Most entry points get their
 * service handles from the servlet context, run inside a try, and report a status string
 * ("<success>", "<failure>" or a message) instead of propagating exceptions. Edits to an existing
 * object follow beginUpdate, change, endUpdate, and each call's returned object replaces the local
 * reference. Property strings are read twice: loadProperties sets typed values, then
 * loadRegistryProperties turns '!'-prefixed values into registry values keyed on the object's
 * unique ID.
 */
package com.raldaro.nitro.admin.ui.data.model;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.nitro.admin.ui.xwork.support.RegistryVariableHelper;
import com.raldaro.nitro.admin.ui.xwork.support.TopologyModelHelper;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryValueInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryVariableInterface;
import com.raldaro.nitro.service.sl.interfaces.topology.OptimisticLockException;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;
import com.raldaro.nitro.service.uiquery.UIQueryServiceMBean;
import com.raldaro.nitro.service.util.TopologyHelper;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.Type;

import java.util.List;
import java.util.Set;

import javax.management.RuntimeMBeanException;
import javax.servlet.ServletContext;

/**
 * Utility updater for the topology model: create, delete and update models.
 *
 */
public class TopologyModelUpdater {
    /**
     * Shared by every method here, static and instance alike, to log caught exceptions.
     */
    private static final LogCategory CAT = LogCategory.getInstance(TopologyModelUpdater.class);

    /**
     * Get the list of topology type names, as a JSON string.
     *
     * @param servletContext The servlet context.
     * @return A JSON string.
     */
    public String getTopologyTypes(ServletContext servletContext){
        // The "<failure>" sentinel is returned unchanged whenever a step throws, because the catch
        // only logs.
        String result = "<failure>";

        try{
            TopologyServiceInterface service = TopologyModelHelper.getTopologyService(servletContext);
            // The JSON text is built entirely by TopologyModelData from the topology service.
            result = TopologyModelData.computeTopologyTypesJSON(service);
        }
        catch(Exception e){
            CAT.errorUnexpected("Error: ", e);
        }

        return result;
    }

    /**
     * Get all the type inforamtion.
     *
     * @param servletContext The servlet context.
     * @return A JSON string.
     */
    public String getTypeInformation(ServletContext servletContext){
        String result = "<failure>";
        
        try{
            TopologyServiceInterface topologyService = TopologyModelHelper.getTopologyService(servletContext);
             UIQueryServiceMBean uiQueryService = TopologyModelHelper.getUIQueryService(servletContext);
             RegistryServiceInterface registryService = TopologyModelHelper.getRegistryService(servletContext);
            
            // Type information needs all three services, unlike getTopologyTypes which uses only
            // the topology service.
            result = TopologyModelData.computeTypeInformationJSON(topologyService, uiQueryService, registryService);
        }
        catch(Exception e){
            CAT.errorUnexpected("Error: ", e);
        }

        return result;
    }

    /**
     * Create a new custom domain model of the indicated name.
     *
     * @param name The name of the new model.
     */
    public String createNewModel(String name, ServletContext servletContext){
        String result = "<failure>";
        
        try{
            // The name is checked before any service is touched; an invalid name returns a
            // readable message rather than "<failure>".
            if(TopologyHelper.isValidPropertyName(name)){
                TopologyServiceInterface service = TopologyModelHelper.getTopologyService(servletContext);
                TopologyType customDomainRootType = service.getType("CustomDomainRoot");
                // A shell of the CustomDomainRoot type gets its name and is handed to mergeData;
                // unlike the list edits, no beginUpdate/endUpdate pair is used.
                TopologyObject customDomainRoot = service.getObjectShell(customDomainRootType);
                customDomainRoot.set("name", name);
                service.mergeData(customDomainRoot);
                result = "<success>";
            }
            else{
                result = "Invalid name: " + name + "!";
            }
        }
        catch(RuntimeMBeanException e){
            // Handled the same way as any other exception: logged, with "<failure>" returned.
            CAT.errorUnexpected("Error: ", e);
        }
        catch(Exception e){
            CAT.errorUnexpected("Error: ", e);
        }

        return result;
    }

    /**
     * Delete the indicated model.
     *
     * @param modelID The unique ID of the model to delete.
     */
    public String deleteModel(String modelID, ServletContext servletContext){
        String result = "<failure>";
        
        try{
            TopologyServiceInterface service = TopologyModelHelper.getTopologyService(servletContext);
            // The model is fetched by unique ID and passed whole to deleteObject.
            TopologyObject containingObject = service.getObject(modelID);
            service.deleteObject(containingObject);
            result = "<success>";
        }
        catch(RuntimeMBeanException e){
            CAT.errorUnexpected("Error: ", e);
        }
        catch(Exception e){
            CAT.errorUnexpected("Error: ", e);
        }

        return result;
    }

    /**
     * Add an item to a list property of a custom domain object.
     *
     * @param modelID The unique ID of the object holding the list.
     * @param propertyTypeName The type name.
     * @param propertyID The unique ID of the item to add.
     * @param listPropertyName The name of the list to add to.
     * @param servletContext The servlet context.
     * @return "<success>" if successful.
     */
    @FindbugsSuppressWarnings(value = "DLS_DEAD_LOCAL_STORE")
    public String addExistingItemToList(String modelID, String propertyTypeName, String propertyID, String listPropertyName, ServletContext servletContext){
        String result = "<failure>";
        
        try{
            TopologyServiceInterface service = TopologyModelHelper.getTopologyService(servletContext);
            UIQueryServiceMBean queryService = TopologyModelHelper.getUIQueryService(servletContext);
            TopologyType containingObjectType = service.getType(propertyTypeName);
            TopologyObject propertyObject = service.getObject(propertyID);

            // Only the item to add is checked here; a missing item yields a message naming its ID
            // instead of "<failure>".
            if(propertyObject != null){
                    TopologyObject groupingObject = service.getObject(modelID);
                    // The object returned by beginUpdate is the one whose list is changed, and
                    // endUpdate commits that change.
                    groupingObject = service.beginUpdate(groupingObject);
                    groupingObject.getList(listPropertyName).add(propertyObject);
                    groupingObject = service.endUpdate(groupingObject);

                    result = "<success>";
            }
            else{
                result = "Failed to find object " + propertyID;
            }
        }
        catch(RuntimeMBeanException e){
            CAT.errorUnexpected("Error: ", e);
        }
        catch(Exception e){
            CAT.errorUnexpected("Error: ", e);
        }

        return result;
    }

    @FindbugsSuppressWarnings(value = {"DLS_DEAD_LOCAL_STORE",
                                       "QSFT_EXCEPTION_NOT_LOGGED"})
    public String addNewItemToList(String modelID, String itemTypeName, String identityFields, String listPropertyName, ServletContext servletContext){
        String result = "<failure>";
        
        try{
            TopologyServiceInterface service = TopologyModelHelper.getTopologyService(servletContext);
            UIQueryServiceMBean queryService = TopologyModelHelper.getUIQueryService(servletContext);
            RegistryServiceInterface registryService = RegistryVariableHelper.getRegistryService(servletContext);
            TopologyObject containingObject = service.getObject(modelID);
            // The list property's declared value type tells whether members are primitive values
            // or topology objects.
            Property listProperty = (Property)containingObject.getTopologyType().getProperty(listPropertyName);
            String memberTypeName = listProperty.getValueType().getName();
            
            // Lists of plain String or Integer values report success without adding anything.
            if(memberTypeName.equals("String") || memberTypeName.equals("Integer")){
                return "<success>";
            }

            TopologyType containingObjectType = service.getType(memberTypeName);
            TopologyType itemType = service.getType(itemTypeName);
            TopologyObject item = service.createObject(itemType);
            // One-slot array used as an out-parameter, so loadProperties can pass back its error
            // message alongside its boolean result.
            String[] errorStrings = new String[1];
            if(loadProperties(queryService, itemType, item, identityFields, errorStrings) == false){
                return errorStrings[0];
            }

            // Items added to the serviceLevelPolicies list get a "target" reference back to the
            // object that holds the list.
            if(listPropertyName.equals("serviceLevelPolicies")){
                item.set("target", containingObject);
            }

            // The item is committed before the registry pass, which ties registry values to the
            // item's unique ID, and before it is linked into the container.
            item = service.endUpdate(item);

            //Process properties again for registry
            loadRegistryProperties(registryService, itemType, item, identityFields);

            // Linking the new item is a separate update of the containing object, after the item
            // itself has been committed.
            containingObject = service.beginUpdate(containingObject);
            List<TopologyObject> listToWhichToAdd = containingObject.getList(listPropertyName);
            listToWhichToAdd.add(item);
            containingObject = service.endUpdate(containingObject);

            result = "<success>";
        }
        catch(RuntimeMBeanException e){
            // Service errors arrive wrapped; the cause's text is returned, and an
            // OptimisticLockException is reported as reuse of existing ID field values.
            Throwable t = e.getCause();
            result = t.toString();
            if(t instanceof OptimisticLockException){
                result = "Error! These ID field values have already been used!";
            }
        }
        catch(Exception e){
            // Any other failure, including a bad registry number from loadRegistryProperties, is
            // returned as the exception's text.
            result = e.toString();
        }

        return result;
    }

    /**
     * Sets fields on an existing object from the same "field=value" string format, then applies
     * registry values after endUpdate. If loadProperties fails, its message is returned before
     * endUpdate is called.
     */
    @FindbugsSuppressWarnings(value = {"QSFT_EXCEPTION_NOT_LOGGED"})
    public static String updateProperties(String objectID, String propertyTypeName, String propertyFields, ServletContext servletContext){
        String result = "<failure>";

        try{
            TopologyServiceInterface service = TopologyModelHelper.getTopologyService(servletContext);
            UIQueryServiceMBean queryService = TopologyModelHelper.getUIQueryService(servletContext);
            RegistryServiceInterface registryService = RegistryVariableHelper.getRegistryService(servletContext);
            TopologyType topologyType = service.getType(propertyTypeName);
            TopologyObject topologyObject = service.getObject(objectID);
            topologyObject = service.beginUpdate(topologyObject);

            String[] errorStrings = new String[1];
            if(loadProperties(queryService, topologyType, topologyObject, propertyFields, errorStrings) == false){
                return errorStrings[0];
            }

            topologyObject = service.endUpdate(topologyObject);
            loadRegistryProperties(registryService, topologyType, topologyObject, propertyFields);
            result = "<success>";
        }
        catch(RuntimeMBeanException e){
            Throwable t = e.getCause();
            result = t.toString();
        }
        catch(Exception e){
            result = e.toString();
        }

        return result;
    }

    /**
     * Fills topologyObject from entries such as "name=web1,port=8080,host=h1,weight=!2.5": name is
     * set as a String, port as Integer 8080, host as the object of that property's type titled
     * "h1", and weight is skipped here. Returns false at the first bad field, with the message in
     * outErrorStrings[0]; fields set before it stay set.
     */
    public static boolean loadProperties(UIQueryServiceMBean queryService, TopologyType topologyType, TopologyObject topologyObject, String propertyFields, String[] outErrorStrings){
        String[] ids = propertyFields.split(",");
        
        for(int i=0; i<ids.length; i++){
            String expression = ids[i];
            // Only the first '=' divides the entry, so "a=b=c" gives field "a" and value "b=c".
            int division = expression.indexOf("=");
            String field = expression.substring(0, division);
            String value = expression.substring(division+1);

            // An empty value is still applied: a String field gets the safeString of "", while an
            // Integer field fails with the "should be a number" message.
            if(value.length() == 0 || value.charAt(0) != '!'){ //Defaults are starred with a '!'
                try{
                    Property p = topologyType.findProperty(field);
                    if(p.getValueType().getName().equals("String")){
                        topologyObject.set(field, TopologyModelData.safeString(value));
                    }
                    else if(p.getValueType().getName().equals("Integer")){
                        topologyObject.set(field, Integer.valueOf(value));
                    }
                    else{
                        // Any other value type is treated as a reference, resolved by title; when
                        // no object matches, null is set.
                        TopologyObject subordinateObject = objectNamed(p.getValueType().getName(), value, queryService);
                        topologyObject.set(field, subordinateObject);
                    }
                }
                catch(NumberFormatException e){
                    // Integer.valueOf failures get a specific message; anything else, such as an
                    // unknown field, gets the generic one below.
                    outErrorStrings[0] = "Field " + field + " should be a number.";
                    CAT.errorUnexpected(outErrorStrings[0], e);
                    return false;
                }
                catch(Exception e){
                    outErrorStrings[0] = "Problem loading field " + field + "!";
                    CAT.errorUnexpected(outErrorStrings[0], e);
                    return false;
                }
            }
        }

        return true;
    }


    /**
     * Second pass over the same string for registry values. Only entries with exactly one '=' and
     * a value starting with '!' qualify, and "!<Default>" is skipped; "weight=!2.5" adds a value
     * 2.5 to the registry variable "weight" for this object's unique ID.
     */
    public static void loadRegistryProperties(RegistryServiceInterface registryService, TopologyType topologyType, TopologyObject topologyObject, String propertyFields){

    	String[] ids = propertyFields.split(",");

        for(int i = 0; i < ids.length; i++){
            String[] parts = ids[i].split("=");
     
            //Starred with a !, not equal to Default, set registry value
            if((parts.length == 2) && (parts[1].charAt(0) == '!') && (!parts[1].equals("!<Default>"))){
                String regVarName = parts[0]; 
                // The number is parsed outside the try below, so a non-numeric value such as
                // "!abc" throws to the caller and ends the loop.
                Double regVarValue = Double.valueOf(parts[1].substring(1));
               
                try{
                	// The variable is opened for editing by name, given a new value bound to the
                	// object's unique ID, and saved; a failure is logged and the loop goes on to
                	// the next entry.
                	RegistryVariableInterface variable = registryService.editRegistryVariable(regVarName);
                	RegistryValueInterface rvalue = variable.createTopologyObjectRegistryValue(topologyObject.getUniqueId());
                	rvalue.setDefaultValue(regVarValue);
                    variable.getRegistryValues().add(rvalue);
                    registryService.saveRegistryVariable(variable);
                    
                }catch (RegistryNotFoundException e){
                    CAT.errorUnexpected("RegistryNotFoundException: ", e);
                
                }catch(RuntimeMBeanException r){
                    CAT.errorUnexpected("Registry value error: ", r);
                
                }catch(Throwable t){
                    CAT.errorUnexpected("Registry value error: ", t);
                }
                
            }
        }
    }


    /**
     * Scans every object of the type and compares its title from TopologyModelData.titleFor with
     * the wanted name. Without a break the last match wins; with no match the result is null.
     */
    public static TopologyObject objectNamed(String propertyTypeName, String propertyName, UIQueryServiceMBean queryService){
        TopologyObject result = null;

        Object[] objects = queryService.getObjectsOfType(propertyTypeName).toArray();
        if(objects != null){
            for(int i=0; i<objects.length; i++){
                String title = TopologyModelData.titleFor((TopologyObject)objects[i]);

                if((title != null) && title.equals(propertyName)){
                    result = (TopologyObject)objects[i];
                }
            }
        }
        return result;
    }

    /**
     * Builds a JSON-style array of single-quoted names, e.g. types A and B give "['A', 'B']", in
     * the set's iteration order.
     */
    @FindbugsSuppressWarnings(value = "SBSC_USE_STRINGBUFFER_CONCATENATION")
    String toJSON(Set<TopologyType> types){
        String result = "[";

        for(TopologyType type : types){
            // A length above 1 means a name already follows "[", so a separator is needed first.
            if(result.length() > 1){
                 result += ", ";
            }

            result += "'" + type.getName() + "'";
        }

        result += "]";
        return result;
    }

    /**
     * Returns the JSON for one node, built from the model that TopologyModelData makes for it;
     * "<failure>" is returned only when a step throws.
     */
    public static String loadNode(String nodeID, ServletContext servletContext){
        String result = "<failure>";

        try{
            TopologyServiceInterface service = TopologyModelHelper.getTopologyService(servletContext);
            TopologyObject node = service.getObject(nodeID);
            StringBuffer buf = new StringBuffer();
            TopologyModelData.makeModelForTopology("<models>", "<models>", node, 1).getJson(buf, 2);
            return buf.toString();
        }
        catch(RuntimeMBeanException e){
            CAT.errorUnexpected(e.toString(), e);
        }
        catch(Exception e){
            CAT.errorUnexpected(e.toString(), e);
        }

        return result;
    }

    /**
     * Removes the child from the list but keeps the child object itself.
     */
    public static String unlinkListMember(String modelID, String listPropertyName, String childID, ServletContext servletContext){
        return xDeleteListMember(modelID, listPropertyName, childID, servletContext, false);
    }

    /**
     * Removes the child from the list and then deletes the child object.
     */
    public static String deleteListMember(String modelID, String listPropertyName, String childID, ServletContext servletContext){
        return xDeleteListMember(modelID, listPropertyName, childID, servletContext, true);
    }

    /**
     * Removes the first list member whose unique ID equals childID. If none matches, the list is
     * left as it is, endUpdate still runs, and the result is still "<success>". With
     * actuallyDelete, the child is deleted only after the container's update is committed, so the
     * container no longer lists it.
     */
    @FindbugsSuppressWarnings(value = "DLS_DEAD_LOCAL_STORE")
    private static String xDeleteListMember(String modelID, String listPropertyName, String childID, ServletContext servletContext, boolean actuallyDelete){
        String result = "<failure>";

        try{
            TopologyServiceInterface service = TopologyModelHelper.getTopologyService(servletContext);
            UIQueryServiceMBean queryService = TopologyModelHelper.getUIQueryService(servletContext);
            TopologyObject containingObject = service.getObject(modelID);
            containingObject = service.beginUpdate(containingObject);
            List<TopologyObject> list = containingObject.getList(listPropertyName);

            for(TopologyObject o : list){
                if(o.getUniqueId().equals(childID)){
                    list.remove(o);
                    // Leaving the loop right after remove keeps the for-each from advancing over a
                    // list it has just changed, which standard lists reject with
                    // ConcurrentModificationException.
                    break;
                }
            }
            containingObject = service.endUpdate(containingObject);
            if(actuallyDelete){
                // The child is fetched again by ID for deletion rather than reusing the reference
                // that was removed from the list.
                TopologyObject topologyObject = service.getObject(childID);
                service.deleteObject(topologyObject);
            }
            result = "<success>";
        }
        catch(RuntimeMBeanException e){
            CAT.errorUnexpected(e.toString(), e);
        }
        catch(Exception e){
            CAT.errorUnexpected(e.toString(), e);
        }

        return result;
    }
}
