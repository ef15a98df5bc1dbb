/*
 * Turns topology objects and types into UI data: `ModelNode` trees for browsing objects and
 * JavaScript literal strings describing types, their instances, editable fields and category bins.
 * `makeModelForTopology` names a node through `titleFor` and, while depth remains, hands off to
 * `loadPropertiesAndChildren`, which builds property nodes and uses `childList` to recurse into
 * list-valued properties. `titleFor` keeps static counter maps that all callers share and that are
 * never cleared, so a uniqueId keeps the same title suffix across calls.
 * `computeTypeInformationJSON` and `computeTopologyTypesJSON` assemble their strings from the
 * type, instance, property and subclass helpers, passing every text value except type and property
 * names through `escapeJavaScript`. Most entry points catch `Throwable`, log it and return an
 * "Error" node or whatever output was built so far.
 */
package com.raldaro.nitro.admin.ui.data.model;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.impl.topology.TopologyServiceBean;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryVariableInterface;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.topology.provider.wcfsdo.DataObjectImpl;
import com.raldaro.nitro.service.topology.provider.wcfsdo.TopologyObjectImpl;
import com.raldaro.nitro.service.uiquery.UIQueryServiceMBean;
import com.raldaro.nitro.service.util.TopologyHelper;
import com.raldaro.nitro.util.CollectionFactory;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.SimpleType;
import com.raldaro.wcf.data.wcfdo.Type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.management.RuntimeMBeanException;

public class TopologyModelData {
  private static final LogCategory CAT = LogCategory.getInstance(TopologyModelData.class);
  
  /**
   * 
   * Make a model recursively walking the topology.
   * 
   */
  public static ModelNode makeModelForTopology(final String inListName, final String inListType,
      TopologyObject inObject, final int depth) {
    // Any failure here, including one deep in the recursion, is caught at the nearest enclosing
    // call, so a bad child object becomes an "Error" node inside its parent's list instead of
    // aborting the whole tree.
    try {
      // Calling `titleFor` also registers this object in the static counters, so the order in
      // which objects are modelled decides which one gets the plain name and which get "-2", "-3"
      // suffixes.
      final String title = titleFor(inObject);
      final String idString = inObject.getUniqueId();
      final ModelNode folder = new ModelNode(title, idString);
      
      folder.setType(inObject.getType().getName());
      folder.setList(inListName);
      folder.setListType(inListType);
      
      // Depth counts the levels still to load. With depth 2 the root gets properties and children,
      // each child is built with depth 1 and gets its own properties, and grandchildren are built
      // with depth 0 as bare nodes with no property or child lists set.
      if (depth > 0) {
        loadPropertiesAndChildren(inObject, folder, depth - 1);
      }
      
      return folder;
    } 
    catch (Throwable t) {
      CAT.errorUnexpected("Make model error: ", t);
    }
    return new ModelNode("Error", "Error");
  }
  
  /**
   * 
   * Recursively load properties and children of a Topology object into a Model.
   * 
   */
  public static void loadPropertiesAndChildren(TopologyObject inParent, ModelNode inModel, int depth) {
    final List<ModelNode> properties = new ArrayList<ModelNode>();
    final List<ModelNode> children = new ArrayList<ModelNode>();
    
    // The properties list always starts with this marker node, which carries the parent's id, so
    // it is never empty even when every property is skipped.
    ModelNode placeholderProp = new ModelNode("<list>", inModel.getId());
    placeholderProp.setList("<properties>");
    placeholderProp.setListType("<properties>");
    properties.add(placeholderProp);
    
    for (final Property prop : inParent.getType().getProperties()) {
      final Object value = inParent.get(prop);
      
      // Unset and non-editable properties produce no node at all.
      if (value == null) {
        continue;
      }
      
      // Assumes every property of a topology type is a `TopologyProperty`; otherwise the
      // `ClassCastException` propagates to the caller.
      final TopologyProperty typedProp = (TopologyProperty) prop;
      if (!TopologyHelper.isEditable(typedProp)) {
        continue;
      }

      // List-valued properties whose element type is Alarm, String or Integer are dropped
      // entirely; all other lists become child nodes through `childList`, which casts the value to
      // a list of topology objects.
      if (prop.isMany()) {
        String listType = prop.getValueType().getName();
        if (!(listType.equals("Alarm") || listType.equals("String") || listType.equals("Integer"))) {
          children.addAll(childList(prop.getName(), listType, (List<TopologyObject>) value, inModel.getId(), depth));
        }
      }
      else {
        // uniqueId is skipped because the node already carries that value as its id.
        if (!prop.getName().equals("uniqueId")) {
          final ModelNode child = new ModelNode(prop.getName(), null);
          
          // Single quotes in the value are turned into double quotes before it is stored.
          String valueString = convertQuotes(value.toString()).toString();
          final String propType = prop.getValueType().getName();
          // For a value that is a topology object, only the third colon-separated token of its
          // string form is kept, so "a:b:c:d" becomes "c"; a string with fewer than two colons
          // throws `ArrayIndexOutOfBoundsException` out of this method.
          if (value.getClass().getSimpleName().equals("TopologyObjectImpl")) {
            String[] tokens = valueString.split(":");
            valueString = tokens[2];
          }
          child.setValue(valueString);
          child.setType(propType);
          properties.add(child);
        }
      }
    }
    
    // Only child nodes are sorted; properties keep the type's declaration order behind the marker.
    // Because '<' orders before letters, each "<list>" placeholder leads its list group unless a
    // sibling's name starts with a digit or a lower-ordered symbol.
    sortChildren(children);
    inModel.setProperties(properties);
    inModel.setChildren(children);
  }
  
  /**
   * Wraps a bare list under a named parent with an empty property list; its placeholder has no
   * parent id and no list type, and the children are not sorted here.
   */
  public static ModelNode loadList(String inParentName, String inListName, List<TopologyObject> inList, int depth) {
    try {
      final List<ModelNode> children = childList(inListName, null, inList, null, depth);
      final List<ModelNode> properties = new ArrayList<ModelNode>();
      return new ModelNode(inParentName, null, properties, children);
    } 
    catch (Throwable t) {
      CAT.errorUnexpected("Make list error", t);
    }
    return new ModelNode("Error", "Error");
  }
    
  public static List<ModelNode> childList(
      String inListName, String inListTypeName, List<TopologyObject> inList, String inParentId, int inDepth) {
    final List<ModelNode> children = new ArrayList<ModelNode>();
    // Each list group begins with a placeholder that names the list, its element type and the
    // parent id, so an empty list still produces one node.
    ModelNode placeholder = new ModelNode("<list>", inParentId);
    placeholder.setList(inListName);
    placeholder.setListType(inListTypeName);
    children.add(placeholder);
    for (final TopologyObject value : inList) {
      children.add(makeModelForTopology(inListName, inListTypeName, value, inDepth));
    }
    return children;
  }

  /**
   * Reads the "userDrivenModels" list from the merged root object.
   */
  public static List<TopologyObject> getUserDrivenModels(TopologyServiceMBean inTopology) {
    TopologyObject customModelRoot = getCustomModelRoot(inTopology);
    return customModelRoot.getList("userDrivenModels");
  }

  /**
   * Builds an empty shell of type CustomModelRoot whose name is set to "CustomModelRoot", and
   * returns whatever `mergeData` gives back for that shell.
   */
  public static TopologyObject getCustomModelRoot(TopologyServiceMBean inTopology) {
    final TopologyType type = inTopology.getType("CustomModelRoot");
    final TopologyObject customModelRoot = inTopology.getObjectShell(type);
    customModelRoot.set("name", "CustomModelRoot");
    return inTopology.mergeData(customModelRoot);
  }

  /**
   * 
   * Sorted by list, and alphabetical by name within the list.
   * 
   */
  public static void sortChildren(List<ModelNode> inChildren) {
    // List names are compared only when both nodes have one. If either list is null, the nodes are
    // ordered by name alone, for example "B" with list null before "a" with list "x" gives a
    // negative result from "B" vs "a".
    Collections.sort(inChildren, new Comparator() {
      public int compare(Object inO1, Object inO2) {
        final ModelNode n1 = (ModelNode) inO1;
        final ModelNode n2 = (ModelNode) inO2;
        int result = 0;
        if (n1.getList() != null && n2.getList() != null) {
          result =  n1.getList().compareToIgnoreCase(n2.getList());
        }
        if (result == 0) {
          result = n1.getName().compareToIgnoreCase(n2.getName());
        }
        return result;
      }
    });
  }
  
  /**
   * Records the first uniqueId seen for each produced title; later objects that get the same title
   * do not overwrite it.
   */
  static Map<String, String> sNamesToIDs = new HashMap<String, String>(4);
  /**
   * For each object name, maps each uniqueId to its suffix number, assigned in order of first
   * appearance.
   */
  static Map<String, Map<String, Integer>> sNameCounter = new HashMap<String, Map<String, Integer>>(4);
  /**
   * Last fallback number used per type, used only when reading an object's name throws.
   */
  static Map<SimpleType, Integer> sTypeCounter = new HashMap<SimpleType, Integer>(4);
  /**
   * Fallback suffix per uniqueId, so an object whose name cannot be read keeps the same number on
   * later calls.
   */
  static Map<String, Integer> sIDIdentifier = new HashMap<String, Integer>(4);
  

  /**
   * Unlike objects, each dataobject must have a unique name, so these compose a name based on 
   * the name of a type.
   */
  
  @FindbugsSuppressWarnings(
      value= {
          ("DM_NUMBER_CTOR"),
          ("QSFT_EXCEPTION_NOT_LOGGED")
          })
  public static String titleFor(final DataObject inObject) {
    String title;
    try {
      final String name = inObject.getName();
      int counter=1;
      // Worked case: the first "Host" seen, with id A, gets counter 1 and title "Host". A second,
      // with id B, gets `ids.size() + 1 = 2` and title "Host-2". A later call for A finds its
      // stored 1 and again returns "Host".
      if (sNameCounter.get(name) != null) {
        final Map<String, Integer> ids = sNameCounter.get(name);
        if (ids.get(inObject.getUniqueId()) != null) {
          counter = ids.get(inObject.getUniqueId()).intValue();
        }
        else {
          counter = ids.size() + 1;
          ids.put(inObject.getUniqueId(), new Integer(counter));
        }
      }
      else {
        final Map<String, Integer> ids = new HashMap<String, Integer>(4);
        ids.put(inObject.getUniqueId(), new Integer(counter));
        sNameCounter.put(name, ids);
      }
      title = counter == 1 ? name : name + "-" + counter;
    }
    catch (Throwable t) {
      final String abyss = "Title for DataObject not found by most obvious method." + t;
      
      // Reached when `getName` or another step above throws. Numbering is then per type: the first
      // such object of type X gets "X-1", the next distinct id gets "X-2", and a repeat of an id
      // reuses its stored number.
      int counter=1;
      final SimpleType type = inObject.getType();
      if (sIDIdentifier.get(inObject.getUniqueId()) != null) {
        counter = sIDIdentifier.get(inObject.getUniqueId()).intValue();
      }
      else {
        if (sTypeCounter.get(type) != null) {
          counter = sTypeCounter.get(type).intValue() + 1;
        }
        sTypeCounter.put(type, new Integer(counter));
        sIDIdentifier.put(inObject.getUniqueId(), new Integer(counter));
      }

      title = inObject.getType().getName() + "-" + counter;
    }
    // Only a null name that receives counter 1 leaves the title null here.
    if (title == null) {
      title = "Nameless";
    }
    if (sNamesToIDs.get(title) == null) {
      sNamesToIDs.put(title, inObject.getUniqueId());
    }
    
    return title;
  }

  /**
   * Falls back to the class name for anything that is not one of the two implementation classes,
   * so the result is non-null for any non-null argument.
   */
  public static String identifierFor(Object inObject) {
    String result = inObject.getClass().getName();
    if (inObject instanceof TopologyObjectImpl) {
      result = ((TopologyObjectImpl) inObject).getUniqueId();
    }
    else if (inObject instanceof DataObjectImpl) {
      result = ((DataObjectImpl) inObject).getUniqueId();
    }
    return result;
  }

  
  /**
   * 
   * Convert topology stuff into Javascript strings.
   * 
   */
  public static StringBuffer convertQuotes(String inString) {
    // Replaces every single quote with a double quote and copies all other characters unchanged,
    // for example it's becomes it"s.
    StringBuffer newString = new StringBuffer();
    for (int i=0; i<inString.length(); i++) {
      final Character c = inString.charAt(i);
      newString.append(c == '\'' ? '\"' : c);
    }
    return newString;
  }
    
  /**
   * In order to support the different ways of doing things, it also accepts MBeans.
   */
  public static String computeTypeInformationJSON(TopologyServiceMBean inMBean, UIQueryServiceMBean uiQueryServiceMBean, RegistryServiceInterface registryService) {
    // Adapts the MBean to the service interface so both overloads share one implementation.
    final TopologyServiceBean betterInterface = new TopologyServiceBean();
    betterInterface.setTopologyServiceMBean(inMBean);
    return computeTypeInformationJSON(betterInterface, uiQueryServiceMBean, registryService);
  }
  
  @FindbugsSuppressWarnings(value="SBSC_USE_STRINGBUFFER_CONCATENATION")
  public static String computeTypeInformationJSON(TopologyServiceInterface inTopology, UIQueryServiceMBean uiQueryService, RegistryServiceInterface registryService) {
    // Builds an object literal keyed by type name, for example { Host: { instances: [ ['h1',
    // 'id1'] ], fields: [ { name: 'x', ... } ], subclasses: [ 'Host' ] } followed by a newline and
    // " }". With no types the result is just " }", and after a failure the partial text built so
    // far is returned.
    String result = "";
    try {
      final Set<TopologyType> types = getInterestingTypes(inTopology);
      
      for (TopologyType type : types) {
        // The first type opens the literal with "{ "; each later type is separated by ", ".
        result = result + (result.length() == 0 ? "{ " : ", ");
        result = result + type.getName() + ": { instances: [ ";
        List<InstanceInfo> instances = instanceNames(type, uiQueryService);
        for (int i=0; i<instances.size(); i++) {
          result = result + "['" + escapeJavaScript(instances.get(i).title) + "', '"
              + escapeJavaScript(instances.get(i).identifier) + "']";
          if (i<instances.size()-1) {
            result = result + ", ";
          }
        }
        result = result + "], fields: [ " ;
        // Each entry is already a complete object literal string from `editablePropertiesJSON`, so
        // entries are only joined with commas here.
        final List<String> mandatoryProperties = editablePropertiesJSON(type, uiQueryService, registryService, types);
        for (int i=0; i<mandatoryProperties.size(); i++) {
          result = result + mandatoryProperties.get(i);
          if (i<mandatoryProperties.size()-1) {
            result = result + ", ";
          }
        }
        result = result + " ], subclasses: [ " ;
        List<String> subclasses = subclassNames(type, inTopology);
        for (int i=0; i<subclasses.size(); i++) {
          result = result + "'" + subclasses.get(i) + "'";
          if (i<subclasses.size()-1) {
            result = result + ", ";
          }
        }
        result = result + " ] }\n";
      }
      result = result + " }";
    }
    catch (Throwable t) {
      CAT.errorUnexpected("IDFields: ", t);
    }
    return result;
  }

  public static Set<TopologyType> getInterestingTypes(TopologyServiceInterface inTopology) {
    // The order of types in the generated literal follows this set's iteration order.
    Set<TopologyType> types = CollectionFactory.getSet();
    TopologyType topologyObjectType = inTopology.getType("TopologyObject");
    final Set<TopologyType> topologyTypes = inTopology.getDescendentTypes(topologyObjectType);
    types.addAll(topologyTypes);
    
    // ApplicationTier is added explicitly and only when the topology defines it.
    final TopologyType tier = inTopology.getType("ApplicationTier");
    if (tier != null) {
      types.add(tier);
    }
    
    return types;
  }
  public static List<String> editablePropertiesJSON(TopologyType inType, UIQueryServiceMBean inUIQueryService, RegistryServiceInterface inRegistryService, Set<TopologyType> inTypes) {
    final List<String> result = new ArrayList<String>();
    try {
      for (TopologyProperty p : getPropertiesForType(inType, inTypes)) {
        // Produces one literal per property, for example { name: 'host', type: 'String', identity:
        // false, registry: false }; registry properties also get a defaultValue entry.
        final StringBuffer q = new StringBuffer("{ ");
        q.append("name: '" + p.getName() + "'");
        q.append(", type: '" + p.getValueType().getName() + "'");
        q.append(", identity: " + (p.isIdentity() ? "true" : "false"));
        q.append(", registry: " + (p instanceof RVProperty ? "true" : "false"));
        if (p instanceof RVProperty) {
          String defaultValue = "undefined";
          try {
            // Looks up the registry variable named after the property and uses the string form of
            // its global default.
            RegistryVariableInterface variable = inRegistryService.editRegistryVariable(p.getName());
            defaultValue = variable.getGlobalDefault().getDefaultValue().toString();
          } catch (RegistryNotFoundException e) {
            CAT.errorUnexpected("Couldn't find registry value: ", e);
            defaultValue = "";
          }
          q.append(", defaultValue: '" + escapeJavaScript(defaultValue) + "'");
        }
        q.append(" }");
        result.add(q.toString());        
      }
    }
    catch (Throwable m) {
      CAT.errorUnexpected("Mandatory Properties Error: ", m);
    }
    return result;
  }

  /**
   * Minimal `TopologyProperty` that represents a registry variable by name. Its value type and
   * type are both the owning topology type passed in, it reports itself as a single-valued
   * reference, and its other members return constants or null. `editablePropertiesJSON` recognises
   * it with `instanceof` to add the registry flag and default value.
   */
  static public class RVProperty implements TopologyProperty {
    String mName; Type mType;
    RVProperty(String inName, Type inType) {mName = inName; mType = inType;}
    public String getName() { return mName; }
    public boolean isMany() { return false; }
    public Type getValueType() { return mType; }
    public Type getType() { return mType; }
    public boolean isIdentity() { return false; }
    public boolean isDerived() { return false; }
    public boolean isTimeRangeSensitive() { return false; }
    public Object getDefault() { return null; }
    public boolean isReference() { return true; }
    public boolean isContainment() { return false; }
    public boolean isEnum() { return false; }
    public String getDescription() { return "Registry Variable"; }
    public String getDescription(Locale l) { return "Registry Variable"; }
    public boolean hasThresholds() { return false; }
    public Type getThresholdEnumType() { return null; }

    public String getName(Locale l) {
      return "";
    }

    public Object getAnnotation(String a) {
      return null;
    }

    public DataObject getUnit() {
      return null;
    }

    public int getPrecision() {
      return 0;
    }

    public Type getContainingType() {
      return null;
    }

    public boolean isPrivate() {
      return false;
    }

    public long getPropertyID() {
      return 0;
    }

    public int getPropertyNameId() {
      return 0;
    }

    public TopologyType getTopologyType() {
      return null;
    }

    public String getDefaultValueLiteral() {
      return "";
    }

    public String getUnitName() {
      return "";
    }

    public Set<? extends TopologyType> getAnnotations() {
      return null;
    }

    public Object getAnnotationValue(TopologyType a) {
      return null;
    }

    public void setAnnotationValue(TopologyType t, Object o) {
    }
  }
  
  public static Collection<TopologyProperty> getPropertiesForType(TopologyType inType, Set<TopologyType> inTypes) {
    final List<TopologyProperty> props = new ArrayList<TopologyProperty>();
    // Keeps editable, single-valued properties other than uniqueId whose value type is String,
    // Integer or one of the given types.
    for (Property prop : inType.getProperties()) {
      TopologyProperty p = (TopologyProperty) prop;
      if (TopologyHelper.isEditable(p) && 
          !p.getName().equals("uniqueId") && !p.isMany() && 
          (p.getValueType().getName().equals("String")
          || p.getValueType().getName().equals("Integer")
          || inTypes.contains(p.getValueType()))) {
        props.add(p);
      }
    }
    
    /* Policy types drop their target property; some of them add registry variable properties instead. */
    if (inType.getName().equals("ServiceLevelPolicy")) {
      removeTarget(props);
    }
    if (inType.getName().equals("AvailabilitySLP")) {
      removeTarget(props);
    }
    
    if (inType.getName().equals("BaselineResponseTimeSLP")) {
      removeTarget(props);
      props.add(new RVProperty("BaselineFactor", inType));
    }
    
    if (inType.getName().equals("ThresholdResponseTimeSLP")) {
      removeTarget(props);
      props.add(new RVProperty("ResponseTimeThreshold", inType));
    }
    if (inType.getName().equals("PercentileSLP")) {
      removeTarget(props);
      props.add(new RVProperty("AvailabilityWarning", inType));
      props.add(new RVProperty("AvailabilityCritical", inType));
      props.add(new RVProperty("AvailabilityFatal", inType));
    }
    return props;
  }
  
  public static void removeTarget(Collection<TopologyProperty> inProperties) {
    // Removes only the first property named "target" and returns at once, so iteration never
    // continues over the modified collection, which would risk `ConcurrentModificationException`.
    for (TopologyProperty p : inProperties) {
      if (p.getName().equals("target")) {
        inProperties.remove(p);
        return;
      }
    }
  }
  
  /**
   * Pairs the display title from `titleFor` with the identifier from `identifierFor` for one
   * instance.
   */
  public static class InstanceInfo {
    public String title;
    public String identifier;
    public InstanceInfo(String inTitle, String inIdentifier) {
      title = inTitle; identifier = inIdentifier;
    }
  }
 
  @FindbugsSuppressWarnings(value="SE_COMPARATOR_SHOULD_BE_SERIALIZABLE")
  static class NoCaseInstanceInfoComparator implements Comparator {
    public int compare(Object inA, Object inB) {
      InstanceInfo sA = (InstanceInfo) inA;
      InstanceInfo sB = (InstanceInfo) inB;
      return sA.title.compareToIgnoreCase(sB.title);
    }
  }

  /**
   * Each returned object must be a `DataObject`. Titles come from `titleFor`, so the static suffix
   * numbering also depends on the order in which the query returns objects. A failure part-way
   * returns the entries gathered so far, unsorted.
   */
  public static List<InstanceInfo> instanceNames(TopologyType inType, UIQueryServiceMBean inUIQueryService) {
    final List<InstanceInfo> result = new ArrayList<InstanceInfo>();
    try {
      Object[] objects = inUIQueryService.getObjectsOfType(inType.getName()).toArray();
      for (int i=0; i<objects.length; i++) {
        String title = titleFor((DataObject) objects[i]);
        String identifier = identifierFor(objects[i]);
        if (title != null && identifier != null) {
          result.add(new InstanceInfo(title, identifier));
        }
      }
      Collections.sort(result, new NoCaseInstanceInfoComparator());
    }
    catch (RuntimeMBeanException e) {
      // For MBean failures the logged message also includes the wrapped cause.
      CAT.errorUnexpected(
          "Topology Names Error: " + e.getCause() + " looking for instances of type " + inType.getName(),
          e);
    }    
    catch (Throwable t) {
      CAT.errorUnexpected("Topology Names Error:  looking for instances of type " + inType.getName(), t);
    }    
    return result;
  }
  
  /**
   * 
   * Names of the type and its descendants, leaving out system-managed and abstract subclasses.
   * 
   */
  public static List<String> subclassNames(TopologyType inType, TopologyServiceInterface inTopology) {
    // A descendant flagged SystemManaged or Abstract is left out, but the given type itself is
    // kept whenever it appears in the descendant set, whatever its flags. The names are sorted
    // ignoring case.
    final List<String> result = new ArrayList<String>();
    final Set<TopologyType> types = inTopology.getDescendentTypes(inType);
    for (TopologyType t : types) {
      if ((t.getTypeID() == inType.getTypeID() || 
          !(TopologyHelper.getBooleanAnnotationValue(t, "SystemManaged") || TopologyHelper.getBooleanAnnotationValue(t, "Abstract")))) {
        result.add(t.getName());
      }
    }
    Collections.sort(result, new NoCaseStringComparator());
    return result;
  }
  
  /**
   * Same query as the `TopologyType` overload, but returns only the titles, sorted ignoring case;
   * a failure returns whatever was collected so far.
   */
  public static List<String> instanceNames(Type inType, UIQueryServiceMBean inUIQueryService) {
    final List<String> result = new ArrayList<String>();
    try {
      Object[] objects = inUIQueryService.getObjectsOfType(inType.getName()).toArray();
      for (int i=0; i<objects.length; i++) {
        String title = titleFor((DataObject) objects[i]);
        if (title != null) {
          result.add(title);
        }
      }
      Collections.sort(result, new NoCaseStringComparator());
    }
    catch (Throwable t) {
      CAT.errorUnexpected("Instance Names Error: ", t);
    }    
    return result;
  }
  @FindbugsSuppressWarnings(value="SE_COMPARATOR_SHOULD_BE_SERIALIZABLE")
  static class NoCaseStringComparator implements Comparator {
    public int compare(Object inA, Object inB) {
      String sA = (String) inA;
      String sB = (String) inB;
      return sA.compareToIgnoreCase(sB);
    }
  }
  
  /* Escape a string for use inside a quoted Javascript string literal. */
  private static String escapeJavaScript(String inString) {
    // `String.valueOf` turns a null argument into the text "null" instead of throwing.
    final String source = String.valueOf(inString);
    final StringBuilder result = new StringBuilder(source.length());
    for (int i = 0; i < source.length(); i++) {
      final char c = source.charAt(i);
      if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c == '&'
          || c == '\u2028' || c == '\u2029') {
        result.append(String.format("\\u%04x", Integer.valueOf(c)));
      }
      else {
        result.append(c);
      }
    }
    return result.toString();
  }

  /* Remove single quotation marks from a string. */
  public static String safeString(String inString) {
    // Drops every single quote and keeps all other characters, for example it's becomes its; a
    // null argument throws.
    final StringBuffer result = new StringBuffer();
    for (int i=0; i<inString.length(); i++) {
      char c;
      if ((c=inString.charAt(i)) != '\'') {
        result.append(c);
      }
    }
    return result.toString();
  }  
  
  /**
   * Types with these names go to the Abstract bin, but only when they are not annotated
   * SystemManaged or Abstract.
   */
  static final String[] abstractTypeNames = new String[] {
    "Agent", "Enumeration", "TopologyObject", "ServiceLevelPolicy"
  };
  
  static final String abstractCategory = "Abstract";
  static final String enumCategory = "Enumerations";
  
  static final String physicalCategory = "Physical";
  static final String[] physicalTypeNames = new String[] {
    "IPAddress", "LogicalDisk", "Memory", "NetworkInterface", "NetworkPath", 
    "OperatingSystem", "PhysicalDisk", "Processor", "SecondaryStorage"
  };
  
  static final String javaCategory = "Java";
  static final String[] javaTypeNames = new String[] {
    "JVM", "JVMClass", "JVMClassLoader", "JVMCompilerStatistics", "JVMComponent", 
    "JVMGarbageCollector", "JVMGeneration", "JVMGenerationAgeTable", "JVMGenerationSpace", 
    "JVMJITCompiler", "JVMThreadLocalAllocationBuffer"
  };

  /**
   * Same adapter as the type-information overload.
   */
  public static String computeTopologyTypesJSON(TopologyServiceMBean inMBean) {
    final TopologyServiceBean betterInterface = new TopologyServiceBean();
    betterInterface.setTopologyServiceMBean(inMBean);
    return computeTopologyTypesJSON(betterInterface);
  }

  @FindbugsSuppressWarnings(value = ("WMI_WRONG_MAP_ITERATOR"))  
  public static String computeTopologyTypesJSON(TopologyServiceInterface inTopology) {
    //
    // The resulting structure will look like this: 
    //
    // [['Category1', ['Name1', 'Name2']], ['Category2', ['Name3']]]
    //

    final Map<String, List<String>> internalResult = new TreeMap<String, List<String>>();
    
    TopologyType topologyObjectType = inTopology.getType("TopologyObject");
    final Set<TopologyType> descendentTypes = inTopology.getDescendentTypes(topologyObjectType);
    // Cartridge bins are filled first. The fixed bins below are put afterwards, so a cartridge
    // keyword equal to Abstract, Enumerations, Physical or Java has its entries replaced by that
    // fixed bin's contents.
    findCartridges(descendentTypes, internalResult);
    
    final Set<String> namedAbstractTypeNames = CollectionFactory.getSet();
    Collections.addAll(namedAbstractTypeNames, abstractTypeNames);
    internalResult.put(abstractCategory, new ArrayList<String>());
    
    final TopologyType enumerationType = inTopology.getType("Enumeration");
    final Set<TopologyType> enumerationDescendents = inTopology.getDescendentTypes(enumerationType);
    internalResult.put(enumCategory, new ArrayList<String>());
    
    final Set<String> physicalTypes = CollectionFactory.getSet();
    Collections.addAll(physicalTypes, physicalTypeNames);
    internalResult.put(physicalCategory, new ArrayList<String>());

    final Set<String> javaTypes = CollectionFactory.getSet();
    Collections.addAll(javaTypes, javaTypeNames);
    internalResult.put(javaCategory, new ArrayList<String>());
  
    // Sort the list into its various bins.
    for (TopologyType t : descendentTypes) {
      if (!TopologyHelper.getBooleanAnnotationValue(t, "SystemManaged") &&
          !TopologyHelper.getBooleanAnnotationValue(t, "Abstract")) {
        if (namedAbstractTypeNames.contains(t.getName())) {
          internalResult.get(abstractCategory).add(t.getName());
        }
        else if (enumerationDescendents.contains(t)) {
          internalResult.get(enumCategory).add(t.getName());
        }
        else if (physicalTypes.contains(t.getName())) {
          internalResult.get(physicalCategory).add(t.getName());
        }
        else if (javaTypes.contains(t.getName())) {
          internalResult.get(javaCategory).add(t.getName());
        }
      }
    }
    
    // Do the "to string"
    final StringBuffer resultBuffer = new StringBuffer("[");
    // Every category is written, even an empty one, for example ['Java', []]. Each name list is
    // sorted in place ignoring case before it is written.
    for (Iterator categoryIterator = internalResult.keySet().iterator(); categoryIterator.hasNext();) {
      final String categoryName = (String) categoryIterator.next();
      resultBuffer.append("['" + escapeJavaScript(categoryName) + "', [");
      
      List<String> objects = internalResult.get(categoryName);
      Collections.sort(objects, new NoCaseStringComparator());
      for (Iterator typesIterator = objects.iterator(); typesIterator.hasNext();) {
        final String name = (String) typesIterator.next();
        resultBuffer.append("'" + escapeJavaScript(name) + "'");
        if (typesIterator.hasNext()) {
          resultBuffer.append(", ");
        }
      }
      resultBuffer.append("]]");
      if (categoryIterator.hasNext()) {
        resultBuffer.append(", ");
      }
    }
    resultBuffer.append("]");
    return resultBuffer.toString();
  }
  
  static void findCartridges(
      Set<TopologyType> inTypes, 
      Map<String, List<String>> inResult) {
    // Takes the first value of a type's Keywords annotation as its cartridge bin, creating the bin
    // on first use; an empty keyword list places the type in no bin.
    for (TopologyType type : inTypes) {
      final Set<? extends TopologyType> annotations = type.getAnnotations();
      for (TopologyType annotation : annotations) {
        if (annotation.getName().equals("Keywords")) {
          List<String> keys = (List<String>) type.getAnnotationValue(annotation);
          if (keys.size() > 0) {
            String cartridgeName = keys.get(0);
            if (inResult.get(cartridgeName) == null) {
              inResult.put(cartridgeName, new ArrayList<String>());
            }
            inResult.get(cartridgeName).add(type.getName());
          }
        }
      }
    }
  }
}
