/*
 * Builds the JSON that an admin console uses to browse agent adapters and to show and edit agent
 * property configurations, and writes the console's edits back through the AgentPropertyService
 * context bean. Tree methods list adapters, agent types, shareables and JavaEE groups as nested
 * nodes. Load methods fetch a PersistableConfigModel whose root is a ConfigTable and walk its rows
 * with one shared ListIterator, turning title rows into sections, prompted rows into entries and
 * each row into a widget config keyed by its row index. Each load rebuilds mNameToOriginalConfig
 * before rendering, because the menu builders read it to decide which entries may be deleted.
 * Save, clone and delete methods apply row-indexed changes to a freshly loaded model, sync it,
 * persist it and reply with a JSON success flag.
 */
package com.raldaro.nitro.admin.ui.data.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.nitro.admin.ui.xwork.support.AbstractGridServer;
import com.raldaro.nitro.service.config.model.common.AnnotatedPCM;
import com.raldaro.nitro.service.config.model.common.PersistableConfigModel;
import com.raldaro.nitro.service.config.model.common.types.ConfigOptionType;
import com.raldaro.nitro.service.config.model.common.variables.ConfigBoolean;
import com.raldaro.nitro.service.config.model.common.variables.ConfigMultiOption;
import com.raldaro.nitro.service.config.model.common.variables.ConfigNumber;
import com.raldaro.nitro.service.config.model.common.variables.ConfigOption;
import com.raldaro.nitro.service.config.model.common.variables.ConfigRef;
import com.raldaro.nitro.service.config.model.common.variables.ConfigSelfDefiningOption;
import com.raldaro.nitro.service.config.model.common.variables.ConfigSettableVariable;
import com.raldaro.nitro.service.config.model.common.variables.ConfigString;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTable;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTableColumn;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTableRow;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTextArea;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTitle;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentPropertyService;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;
import com.raldaro.nitro.service.sl.interfaces.config.IConfigurationService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Each instance keeps its own name-to-original map, so a load call and the menu data it feeds
 * (including the later clone and delete replies) depend on earlier calls made on the same
 * instance.
 */
public class AgentPropertiesServer {
   private static final LogCategory CAT = LogCategory.getInstance(AgentPropertiesServer.class);

   private IConfigurationService configurationService = ServiceLocatorFactory.getLocator().getConfigurationService();
   /**
    * Supplies the warning text and its title that makeWarningJSON places beside menu rows when a
    * warning is requested.
    */
   private ResourceBundle agentMessage = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.agent.AgentMessages");

   /**
    * Node id "0" is the tree root and returns every adapter with its children already embedded;
    * any other id is taken as an adapter id and answered with javaEE and shareables both false, so
    * it always yields the plain agent-type list.
    */
   public String getAdapterTreeNode(String nodeID)
   {
      if (nodeID.equals("0"))
      {
         return findAgentAdapters();
      }
      else
      {
         // the children requested are the Agent Types within the Adapter
         return findTypesForAdapter(nodeID, false, false).toString();
      }
   }

   /**
    * Builds one collapsed, non-leaf node per adapter and fills its children eagerly from
    * findTypesForAdapter, passing the adapter's own JavaEE and shareable flags. The adapter id
    * "SPI" is displayed as "Legacy" while its id stays "SPI", so later requests still use the real
    * id.
    */
   public String findAgentAdapters()
   {
      JSONArray adapters = new JSONArray();
      AgentPropertyService agentPropertyService = (AgentPropertyService) AbstractGridServer.getContextBean("agentPropertyService");
      for (String adapterID : agentPropertyService.findAllAdapterIDs())
      {
         JSONObject adapterJSON = new JSONObject();
         adapterJSON.put("id", adapterID);
         adapterJSON.put("text", adapterID.equals("SPI") ? "Legacy" : adapterID);
         adapterJSON.put("leaf", false);
         boolean javaEE = agentPropertyService.adapterIsJavaEE(adapterID);
         boolean shareables = agentPropertyService.adapterContainsAllShareables(adapterID);
         adapterJSON.put("children", findTypesForAdapter(adapterID, javaEE, shareables));
         adapterJSON.put("expanded", false);
         adapters.add(adapterJSON);
      }
      return adapters.toString();
   }

   /**
    * JavaEE takes precedence over shareables when choosing where the names come from; a JavaEE
    * adapter first lists the shareables of the group named by the empty string, then appends one
    * collapsed node per JavaEE group. Example: JavaEE groups {G1, G2} give the sorted ungrouped
    * leaves followed by a G1 node and a G2 node, each holding its own sorted members.
    */
   public JSONArray findTypesForAdapter(String adapterId, boolean javaEE, boolean shareables)
   {
      AgentPropertyService agentPropertyService = (AgentPropertyService) AbstractGridServer.getContextBean("agentPropertyService");
      List<String> typeNames = new ArrayList<String>(10);
      if (javaEE) {
         typeNames.addAll(agentPropertyService.findShareablesInJavaEEGroup(adapterId, ""));
      } else if (shareables) {
         typeNames.addAll(agentPropertyService.findShareables(adapterId));
      } else {
         typeNames.addAll(agentPropertyService.findAgentTypesForAdapter(adapterId));
      }
      // Sorted in natural String order so the leaves appear alphabetically whatever order the
      // service returns them in.
      Collections.sort(typeNames);
      JSONArray result = subMenu(adapterId, typeNames, javaEE, shareables);
      if (javaEE) {
         Set<String> groupNames = agentPropertyService.findAllJavaEEGroups(adapterId);
         for (String groupName : groupNames) {
            JSONObject subMenuJSON = new JSONObject();
            subMenuJSON.put("id", groupName);
            subMenuJSON.put("text", groupName);
            subMenuJSON.put("leaf", false);
            List<String> members = new ArrayList<>(10);
            members.addAll(agentPropertyService.findShareablesInJavaEEGroup(adapterId, groupName));
            Collections.sort(members);
            // Group members are rendered with shareables false, so their agentType field becomes
            // "JavaEE-Cartridge" rather than the adapter's shareable name.
            subMenuJSON.put("children", subMenu(adapterId, members, javaEE, false));
            subMenuJSON.put("expanded", false);
            result.add(subMenuJSON);
         }         
      }
      return result;
   }
   
   /**
    * Each leaf id is the adapter id and the type name joined with no separator, so adapter "A1"
    * and type "T" give "A1T". The agentType field is the adapter's shareable name when shareables
    * is set, otherwise "JavaEE-Cartridge" for JavaEE, otherwise the type name itself; propertyName
    * always carries the displayed name, and shareable is true if either flag is set.
    */
   public JSONArray subMenu(String adapterId, List<String> typeNames, boolean javaEE, boolean shareables) {
      AgentPropertyService agentPropertyService = (AgentPropertyService) AbstractGridServer.getContextBean("agentPropertyService");
      // Looked up once before the loop because every leaf of a shareable adapter carries the same
      // name; it stays empty and unused otherwise.
      String shareableName = shareables ? agentPropertyService.findShareableName(adapterId) : "";
      
      JSONArray result = new JSONArray();
      for (String agentType : typeNames)
      {
         JSONObject kidJSON = new JSONObject();
         kidJSON.put("id", adapterId + agentType);
         kidJSON.put("text", agentType);
         kidJSON.put("leaf", true);
         kidJSON.put("adapterId",  adapterId);
         kidJSON.put("agentType", shareables ? shareableName : (javaEE ? "JavaEE-Cartridge" : agentType));
         kidJSON.put("propertyName", agentType);
         kidJSON.put("shareable", javaEE || shareables);
         result.add(kidJSON);
      }
      return result;
   }

   // Maps sharing name and known name to the original (non-clone) configs,
   // used to decide whether edit, clone and delete are enabled
   private Map<String, PersistableConfigModel> mNameToOriginalConfig = new HashMap<String, PersistableConfigModel>(5);

   /**
    * Key used both when filling and when querying the original-config map; for example sharing
    * name "db" and known name "main" give "db:main". A null part becomes the text "null" through
    * string concatenation.
    */
   private String getSharingKnownNameKey(String sharingName, String knownName) {
      return sharingName + ":" + knownName;
   }

   /**
    * Clears the map first so entries from a previously loaded agent or type never linger; clones
    * are left out, and when two originals produce the same key the later one in the list wins.
    */
   private void deriveNameToOriginalConfigMap(List<PersistableConfigModel> configs) {
      mNameToOriginalConfig.clear();
      for (PersistableConfigModel config : configs) {
         if (!config.getIsClone()) {
            String key = getSharingKnownNameKey(config.getSharingName(), config.getKnownName());
            mNameToOriginalConfig.put(key, config);
         }
      }
   }

   private AbstractGridServer mAgentGridDataOwner;

   /**
    * Sent to the client in place of encrypted values; savePropertiesInConfig treats a submitted
    * value equal to it as "unchanged" and keeps the stored value.
    */
   public static final String ENCRYPTED_STARS = "********";
   
   public String getPrivatePropertiesForAgent(String adapterId, String type, String agentId)
   {
      return getPrivatePropertiesForAgentWithWarning(adapterId, type, agentId, false);
   }
   
   /**
    * The result starts as an empty JSON array so any failure during lookup or rendering still
    * returns valid JSON. The original-config map is rebuilt from all of the agent's models before
    * rendering, because the menu rows produced by configToJSONWithWarning read it; addWarning adds
    * a warning label beside each menu row.
    */
   public String getPrivatePropertiesForAgentWithWarning(String adapterId, String type, String agentId, boolean addWarning)
   {
      String result = new JSONArray().toString();
      try
      {
         AgentPropertyService agentPropertyService = getAgentPropertyService();
         PersistableConfigModel config = agentPropertyService.findConfigModelForAgent(adapterId, type, agentId);
         deriveNameToOriginalConfigMap(agentPropertyService.findConfigModelsForAgent(adapterId, type, agentId));
         result = configToJSONWithWarning(config, addWarning);
      }
      catch (Exception e)
      {
         CAT.errorUnexpected("Problem loading properties for agent " + agentId, e);
      }
      return result;
   }

   /**
    * Same flow as the per-agent load but for a whole agent type and never with warnings; on
    * failure the empty array is returned and the error is logged.
    */
   public String getPropertiesForAgentType(String adapterId, String agentType)
   {
      String result = new JSONArray().toString();
      try
      {
         AgentPropertyService agentPropertyService = getAgentPropertyService();
         PersistableConfigModel config = agentPropertyService.findConfigModelForType(adapterId, agentType);
         deriveNameToOriginalConfigMap(agentPropertyService.findConfigModelsForType(adapterId, agentType));
         result = configToJSON(config);
      }
      catch (Exception e)
      {
         CAT.errorUnexpected("Problem loading properties for agent type " + agentType, e);
      }
      return result;
   }

   /**
    * Incomplete rows are pruned (and saved) before the model is reloaded for rendering. The result
    * is replaced in stages: a failure during pruning returns "{}", a later failure returns the
    * stub carrying the title and empty rowData and fields, and success returns the rendered grid.
    */
   public String getShareableJSON(String adapterId, String agentType, String propertyName) {
      String result = "{}";
      try {
         deleteUnfinishedRows(adapterId, agentType, propertyName);
         // The agent type is left out when it equals the adapter id; for example adapter "X", type
         // "X" and property "p" give "X - p", while type "Y" gives "X - Y - p".
         String title = adapterId + " - " + (adapterId.equals(agentType) ? ("") : (agentType + " - ")) + propertyName;
         result = "{ title: 'Problem Loading " + title + "', rowData: [], fields: [] }";
         AgentPropertyService agentPropertyService = getAgentPropertyService();
         PersistableConfigModel config = agentPropertyService.findConfigModelForProperty(adapterId, agentType, propertyName);
         result = configToJSON(title, config);
      } catch (Exception e) {
         CAT.errorUnexpected("Problem loading shareable properties " + propertyName, e);
      }
      return result;
   }

   // Deletes rows that are missing a value for a required field.
   private void deleteUnfinishedRows(String adapterId, String agentType, String propertyName) {
      // The model is loaded here separately from the one getShareableJSON later renders, so the
      // rendering sees whatever deleteShareableRows has saved.
      AgentPropertyService agentPropertyService = getAgentPropertyService();
      PersistableConfigModel config = agentPropertyService.findConfigModelForProperty(adapterId, agentType, propertyName);
      ConfigVariable rootConfigVariable = config.getRootConfigVariable();
      // Only table roots are pruned; a text-area root passes through untouched. Indices are
      // collected in ascending order and deleteShareableRows resolves them all to row objects
      // before removing any, so earlier removals do not shift later ones; an empty list removes
      // and saves nothing.
      if (rootConfigVariable.getConfigFieldType() == ConfigFieldType.TABLE) {
         List<Integer> rowsToDelete = new ArrayList<Integer>(3);
         ConfigTable configTable = (ConfigTable) rootConfigVariable;
         for (int r = 0; r < configTable.getRows().size(); r++) {
            ConfigTableRow row = configTable.getRows().get(r);
            if (!rowHasAllRequiredFields(row, configTable.getColumns())) {
               rowsToDelete.add(r);
            }
         }
         deleteShareableRows(adapterId, agentType, propertyName, rowsToDelete);
      }
   }

   /**
    * Only columns carrying the "MustEnter" attribute are checked, and a cell whose value prints as
    * null or as an empty string counts as missing; a table with no such column accepts every row.
    */
   private boolean rowHasAllRequiredFields(ConfigTableRow row, List<ConfigTableColumn> columns) {
      for (ConfigTableColumn column : columns) {
         if (column.getAttributes().contains("MustEnter")) {
            ConfigVariable configVariable = row.getCellForColumn(column).getConfigVariable();
            String value = configVariable.toString();
            if (value == null || value.isEmpty()) {
               return false;
            }
         }
      }
      return true;
   }
   
   /**
    * Produces the grid editor's JSON: "fields" describes each visible column and "rowData" holds
    * one array per row whose cells follow the same visible-column order, so column and cell
    * positions line up. Encrypted columns always show stars instead of the value, a text-area root
    * yields "value" instead of a grid, and "title" is set in every case.
    */
   @FindbugsSuppressWarnings(value="QSFT_EXCEPTION_NOT_LOGGED")
   private String configToJSON(String title, PersistableConfigModel configModel) {
      JSONObject shareableJSON = new JSONObject();
      ConfigVariable rootConfigVariable = configModel.getRootConfigVariable();
      if (rootConfigVariable.getConfigFieldType() == ConfigFieldType.TABLE) {
         JSONArray fieldsJSON = new JSONArray();
         JSONArray rowDataJSON = new JSONArray();
         ConfigTable configTable = (ConfigTable) rootConfigVariable;
         // columns
         for (ConfigTableColumn column : configTable.getColumns()) {
            if (!column.getAttributes().contains("Hidden")) {
               fieldsJSON.add(fieldForColumn(column));
            }
         }
         // rows
         for (int r = 0; r < configTable.getRows().size(); r++) {
            ConfigTableRow row = configTable.getRows().get(r);
            JSONArray rowJSON = new JSONArray();
            for (ConfigTableColumn column : configTable.getColumns()) {
               if (!column.getAttributes().contains("Hidden")) {
                  // Only the value read below is guarded; a null cell variable makes toString
                  // throw, and the caught exception leaves value null, which is then sent as an
                  // empty string.
                  ConfigVariable configVariable = row.getCellForColumn(column).getConfigVariable();
                  String value = null;
                  try {
                     value = column.getAttributes().contains("Encrypted") ? 
                        ENCRYPTED_STARS : configVariable.toString();
                  } catch (NullPointerException npe) {
                     ignore(npe);
                  } 
                  if (value == null) {
                     value = "";
                  }
                  rowJSON.add(value);
               }
            }
            rowDataJSON.add(rowJSON);
         }
         shareableJSON.put("fields", fieldsJSON);
         shareableJSON.put("rowData", rowDataJSON);
      } else if (rootConfigVariable.getConfigFieldType() == ConfigFieldType.TEXT_AREA) {
         shareableJSON.put("value", ((ConfigString) rootConfigVariable).getValue());
      } else {
         // Any root other than a table or text area is logged and answered with a JSON object
         // carrying only the title.
         CAT.errorUnexpected("Config model should be a table!");
      }
      shareableJSON.put("title", title);
      return shareableJSON.toString();
   }

   /**
    * Returns its argument unchanged; used to reference the caught exception without acting on it.
    */
   private Object ignore(Object obj) {
      return obj;
   }

   /**
    * The default value is first written as text and then replaced for booleans (a real boolean)
    * and for option types (the first symbol in declared order, while comboStore lists the symbols
    * sorted). INTEGER and FLOAT both map to the client type "float", so integral columns are not
    * marked as such.
    */
   private JSONObject fieldForColumn(ConfigTableColumn column) {
      JSONObject fieldJSON = new JSONObject();
      fieldJSON.put("name", column.getName());
      fieldJSON.put("description", column.getDescription());
      fieldJSON.put("required", column.getAttributes().contains("MustEnter"));
      fieldJSON.put("encrypted", column.getAttributes().contains("Encrypted"));
      fieldJSON.put("defaultValue", column.getDefaultVariable().toString()); // hard coded 

      switch (column.getDefaultVariable().getConfigFieldType()) {
         case INTEGER:
         case FLOAT:
            fieldJSON.put("type", "float");
            break;
         case BOOLEAN:
            fieldJSON.put("type", "boolean");
            fieldJSON.put("defaultValue", ((ConfigBoolean) column.getDefaultVariable()).getBooleanValue()); // hard coded
            break;
         case REF_OPTION:
         case OPTION:
         case ENUM:
            fieldJSON.put("type", "string");
            fieldJSON.put("comboStore", getMenuArray((ConfigOptionType) column.getDefaultVariable().getConfigType())); // hard coded
            fieldJSON.put("defaultValue", getFirstSymbol((ConfigOptionType) column.getDefaultVariable().getConfigType())); // hard coded
            break;
         default:
            fieldJSON.put("type", "string");
      }
      return fieldJSON;
   }

   public String configToJSON(PersistableConfigModel config) {
      return configToJSONWithWarning(config, false);
   }
   
   /**
    * A single ListIterator is shared by all the readers below, so each readSectionJSON call
    * consumes one title row and every row up to the next title. A null config yields a single
    * message box; a root that is not a table yields an empty array. If an exception occurs, the
    * sections built so far are still returned and the text is indented by 4 spaces.
    */
   private String configToJSONWithWarning(PersistableConfigModel config, boolean addWarning)
   {
      JSONArray result = new JSONArray();
      try
      {
         if (config != null) {
            ConfigVariable rootConfigVariable = config.getRootConfigVariable();
            if (rootConfigVariable.getConfigFieldType() == ConfigFieldType.TABLE) {
               ConfigTable configTable = (ConfigTable) rootConfigVariable;
               ListIterator<ConfigTableRow> rowsIterator = configTable.getRows().listIterator();
               while (rowsIterator.hasNext()) {
                  // The loop ends once the iterator is exhausted; readSectionJSON returns null
                  // only when no title row remains, which stops any rows after the last title from
                  // being rendered.
                  JSONObject sectionJSON = readSectionJSON(configTable, rowsIterator, addWarning);
                  if (sectionJSON != null) {
                     result.add(sectionJSON);
                  }
               }
            }
         } else {
            result.add(makeMessageJSON("This agent type has no properties."));
         }
      }
      catch (Exception e)
      {
         CAT.errorUnexpected("Error while reading ASP configuration.", e);
      }
      String jsonText = result.toString(4);
      return jsonText;
   }

   /**
    * Builds a plain box whose autoEl renders the message as the HTML of a div; the message is
    * inserted as given.
    */
   private JSONObject makeMessageJSON(String message) {
      JSONObject messageJSON = new JSONObject();
      messageJSON.put("xtype", "box"); // hard coded
      JSONObject autoEl = new JSONObject();
      autoEl.put("tag",  "div"); // hard coded
      autoEl.put("html", message);
      messageJSON.put("autoEl", autoEl);
      return messageJSON;
   }

   /**
    * readSectionTitle may skip leading non-title rows before it finds a title. The section is
    * marked hidden until at least one visible entry is added, so a section made only of hidden
    * rows is sent but stays hidden on the client.
    */
   private JSONObject readSectionJSON(ConfigTable configTable, ListIterator<ConfigTableRow> rowsIterator, boolean addWarning)
   {
      JSONObject sectionJSON = null;
      
      // read section title
      String sectionTitle = readSectionTitle(configTable, rowsIterator);
      if (sectionTitle != null)
      {
         JSONObject entryJSON = null;
         sectionJSON = new JSONObject();
         boolean sectionHidden = true;

         // create head object
         sectionJSON.put("title", sectionTitle);
         sectionJSON.put("xtype", "fieldset"); // hard coded
         sectionJSON.put("labelWidth", 200);
         sectionJSON.put("autoHeight", true);
         sectionJSON.put("checkboxToggle", false);
         sectionJSON.put("collapsed", false);
         sectionJSON.put("hideBorders", true);
         
         // create subitems
         JSONArray entriesJSON = new JSONArray();
         // readEntryJSON returns null at the next title row, at the end of the table, or when an
         // entry's first row yields no widget, and any of these closes the section.
         do 
         {
            entryJSON = readEntryJSON(configTable, rowsIterator, addWarning);
            if (entryJSON != null && !(entryJSON.getBoolean("hidden")))
            {
               entriesJSON.add(entryJSON);
               sectionHidden = false;
            }
         } while (entryJSON != null);
         sectionJSON.put("items", entriesJSON);
         sectionJSON.put("hidden", sectionHidden);
      }
      return sectionJSON;
   }

   private JSONObject readEntryJSON(ConfigTable configTable, ListIterator<ConfigTableRow> rowsIterator, boolean addWarning) {
      // Taken before the entry's first row is read, so it is the index of the row just consumed
      // (the title or the previous entry's last row). Example: title at 0, an entry on rows 1 and
      // 2, another on row 3 give entryIndex 0 and then 2; the check box, the label and every input
      // of the entry share this number.
      int entryIndex = rowsIterator.previousIndex();
      JSONObject entryJSON = null;
      // first column is included in label / include checkbox
      JSONObject inputJSON = readInputJSON(configTable, rowsIterator, entryIndex, true, addWarning);
      JSONObject firstObject = inputJSON != null ? inputJSON : null;

      if (inputJSON != null) {
         entryJSON = new JSONObject();
         boolean entryHidden = true;
         JSONArray inputsJSON = new JSONArray();

         entryJSON.put("xtype", "panel");
         entryJSON.put("layout", "column");
         entryJSON.put("header", false);

         // Each entry row is laid out as an include check box 30 wide, a label 200 wide and then
         // the inputs, so the client can tie all three together through entryIndex.
         inputsJSON.add(makeCheckJSON(30, entryIndex));
         String prompt = "";
         if (firstObject != null) {
            prompt = firstObject.getString("prompt");
         }
         inputsJSON.add(makeLabelJSON(prompt, 200, entryIndex));

         // Rows with an empty prompt keep joining the entry; a row that has a prompt is stepped
         // back by readInputJSON so it starts the next entry, and a row whose variable cannot be
         // set returns null and ends the entry after being consumed.
         do {
            if (!inputJSON.getBoolean("hidden")) {
               inputsJSON.add(inputJSON);
               entryHidden = false;
            }
            inputJSON = readInputJSON(configTable, rowsIterator, entryIndex, false, addWarning);
         } while (inputJSON != null);
         entryJSON.put("items", inputsJSON);
         entryJSON.put("hidden", entryHidden);
      }
      return entryJSON;
   }

   /**
    * Returns null without consuming anything at the end of the table or when the next row is a
    * title, which is how entries and sections find their end. For the first row of an entry,
    * getPrompt turns an empty prompt into "<None>", so only a missing Prompt column rejects it; a
    * later row is accepted only when its prompt is empty.
    */
   private JSONObject readInputJSON(ConfigTable configTable, ListIterator<ConfigTableRow> rowsIterator, int entryIndex, boolean firstInEntry, boolean addWarning) {
      JSONObject inputJSON = null;
      // Distinguish last row (null)
      // Distinguish incorrect order (prompt and first vs. not first)
      if (rowIsInCurrentSection(configTable, rowsIterator)) {
         // update configTableRow to next row
         ConfigTableRow configTableRow = rowsIterator.next();
         String prompt = getPrompt(configTable, configTableRow, firstInEntry);
         
         if ((prompt != null && firstInEntry) || (prompt == null && !firstInEntry)) {
            ConfigVariable configVariable = getConfigVariable(configTable, configTableRow);
            List<String> attributes = getAttributeSymbols(configTable, configTableRow);
            if (configVariable != null)
            {
               // create variable JSON
               if (configVariable.canBeSet())
               {
                  // The index of the row just read is sent as rowIndex; savePropertiesInConfig
                  // later uses it as a position in the full row list, titles included.
                  inputJSON = fillInputJSON(configVariable, attributes, prompt, rowsIterator.previousIndex(), entryIndex, addWarning);
               } 
            } else {
               // A row with no Data column value is logged and consumed, and null is returned,
               // which ends the current entry.
               CAT.errorUnexpected("No ConfigVariable object could be obtained from row " + configTable.getRows().indexOf(configTableRow) + " of the ConfigTable object.");
            }
         } else {
            if (!firstInEntry) {
               // A continuation row that carries its own prompt belongs to a new entry, so it is
               // pushed back for the next readEntryJSON call; a rejected first row is not pushed
               // back and is skipped.
               rowsIterator.previous();
            }
         }
      }
      return inputJSON;
   }

   /**
    * The attribute symbols set the shared flags first: "Encrypted" becomes showMasked, "Hidden"
    * becomes hidden and "MustEnter" becomes required. The field type then chooses the widget;
    * strings are the only type whose value is replaced by stars when encrypted, and a size limit
    * of -1 is sent as Integer.MAX_VALUE. Unknown types fall back to a text field and add
    * configType.
    */
   private JSONObject fillInputJSON(ConfigVariable configVariable, List<String> attributes, String prompt, int rowIndex, int entryIndex, boolean addWarning) {
      JSONObject result = new JSONObject();
      // encryption
      boolean encrypted = attributes.contains("Encrypted");
      result.put("showMasked", encrypted);
      // hidden
      boolean hidden = attributes.contains("Hidden");
      result.put("hidden", hidden);
      // required
      result.put("required", attributes.contains("MustEnter"));
      // label row
      result.put("hideLabel",  true); // hard coded
      result.put("rowIndex",  rowIndex);
      result.put("entryIndex",  entryIndex);
      if (prompt != null) {
         result.put("prompt", prompt);  // hard coded
      }
      // rest based on type
      final int i100 = 200;
      String value = configVariable.toString();
      switch (configVariable.getConfigFieldType()) {
         case INTEGER:
         case FLOAT:
            fillStandardObject(result, "numberfield", value, i100);
            result.put("zero", attributes.contains("EqualZero"));
            result.put("nonZero", attributes.contains("NotEqualZero"));
            result.put("nonNegative", attributes.contains("GtEqualZero"));
            result.put("nonPositive", attributes.contains("LtEqualZero"));
            // The client allows decimals only when the number is not integral, so a FLOAT column
            // accepts fractions while an INTEGER column does not.
            result.put("allowDecimals", !(((ConfigNumber) configVariable).isIntegral()));
            // redundantly specify showMasked
            result.put("showMasked", encrypted);
            break;
         case BOOLEAN:
            fillBooleanObject(result, value, entryIndex, rowIndex, i100);
            break;
         case REF_OPTION:
         case OPTION:
         case ENUM:
            fillMenuObject(result, configVariable, entryIndex, rowIndex, hidden, addWarning);
            break;
         case SELF_DEFINING_OPTIONS:
            fillSelfDefiningObject(result, (ConfigSelfDefiningOption)configVariable);
            break;
         case STRING:
            fillStandardObject(result, "textfield", encrypted ? ENCRYPTED_STARS : value, i100);
            int max = ((ConfigString) configVariable).getSizeLimit(); // only for strings
            result.put("maxLength", max != -1 ? max : (Integer.MAX_VALUE)); // hard coded
            break;
         case TEXT_AREA:
            fillStandardObject(result, "textarea", value, i100);
            break;
         default:
            fillStandardObject(result, "textfield", value, i100); // safe default
            result.put("configType", configVariable.getConfigFieldType()); // hard coded
      }
      return result;
   }

   /**
    * Sets value and initialValue to the same text, with role "input" marking the field as one
    * whose value is collected.
    */
   private void fillStandardObject(JSONObject jsonObject, String xtype, String value, int width) {
      jsonObject.put("xtype",  xtype);
      jsonObject.put("value", value);
      jsonObject.put("initialValue", value);
      jsonObject.put("role", "input");
      jsonObject.put("width", width);
   }

   /**
    * The value text "1" means true, and any other text checks False. Both radios share the name
    * "radio" plus rowIndex, so they act as one exclusive group; for example row 7 gives "radio7".
    * Only the True radio carries role "input", entryIndex and rowIndex, and False is marked
    * "support".
    */
   public void fillBooleanObject(JSONObject jsonObject, String value, int entryIndex, int rowIndex, int width) {
      jsonObject.put("xtype", "radiogroup"); // hard coded
      jsonObject.put("columns", 2); // hard coded
      jsonObject.put("width", width);
      jsonObject.put("role", "radioGroup");
      JSONArray radioButtons = new JSONArray();
      JSONObject trueRadioJSON = new JSONObject();
      trueRadioJSON.put("xtype", "radio"); // hard coded
      trueRadioJSON.put("entryIndex", entryIndex);
      trueRadioJSON.put("boxLabel", "True");  // hard coded
      trueRadioJSON.put("role", "input");
      trueRadioJSON.put("initialValue", value.equals("1"));
      trueRadioJSON.put("rowIndex", rowIndex);
      trueRadioJSON.put("name", "radio" + rowIndex); // transfers to group name
      trueRadioJSON.put("checked", value.equals("1"));
      radioButtons.add(trueRadioJSON);
      JSONObject falseRadioJSON = new JSONObject();
      falseRadioJSON.put("xtype", "radio"); // hard coded
      falseRadioJSON.put("boxLabel", "False");  // hard coded
      falseRadioJSON.put("name", "radio" + rowIndex); // transfers to group name
      falseRadioJSON.put("checked", !(value.equals("1")));
      falseRadioJSON.put("initialValue", !(value.equals("1")));
      falseRadioJSON.put("role", "support");
      radioButtons.add(falseRadioJSON);
      jsonObject.put("items", radioButtons);
   }

   /**
    * Turns the result into an absolute-layout panel 900 by 30 holding a read-only combo and Edit,
    * Clone and Delete buttons at x 220, 280 and 350, plus an optional warning at x 420. The
    * variable must be a ConfigRef for its sharing name to be read, otherwise the cast throws.
    */
   public void fillMenuObject(JSONObject result, ConfigVariable configVariable, int entryIndex, int rowIndex, boolean hidden, boolean addWarning) {
      JSONArray items = new JSONArray();
      JSONObject menuJSON = new JSONObject();
      // Ids derive from the row index; row 4 gives the combo "SecondaryMenu4" and buttons
      // "SecondaryMenu4Edit", "SecondaryMenu4Clone" and "SecondaryMenu4Delete".
      String menuID = "SecondaryMenu" + rowIndex; //hard coded
      String value = configVariable.toString();

      // combo box
      menuJSON.put("xtype", "combo"); // hard coded
      menuJSON.put("role", "input"); 
      menuJSON.put("id", menuID);
      menuJSON.put("entryIndex", entryIndex);
      menuJSON.put("rowIndex", rowIndex);
      menuJSON.put("displayField", "name"); // hard coded
      menuJSON.put("valueField", "name"); // hard coded
      menuJSON.put("value", value);
      menuJSON.put("initialValue", value);
      menuJSON.put("width", 200); // hard coded
      menuJSON.put("x",0); // hard coded
      menuJSON.put("y",0); // hard coded

      JSONArray __fields = new JSONArray();
      __fields.add("name");  // hard coded
      __fields.add("canDelete");  // hard coded
      menuJSON.put("editable", false);
      menuJSON.put("fieldsToWire", __fields);
      String sharingName = ((ConfigRef) configVariable).getSharingName();
      // Each menu entry is a pair [name, canDelete] matching fieldsToWire, so the client can
      // enable Delete per selected option.
      JSONArray __menuData = getMenuData(sharingName, (ConfigOptionType) configVariable.getConfigType());
      menuJSON.put("dataToWire", __menuData);
      menuJSON.put("mode", "local"); // hard coded
      menuJSON.put("triggerAction", "all"); // hard coded
      menuJSON.put("allowBlank", false); // hard coded
      items.add(menuJSON);

      // buttons
      JSONObject editButtonJSON = makeButtonBoxJSON("Edit", "editSecondary", menuID, sharingName, 66, true, hidden); // hard coded
      editButtonJSON.put("x", 220); // hard coded
      editButtonJSON.put("y", 0);
      items.add(editButtonJSON);

      JSONObject cloneButtonJSON = makeButtonBoxJSON("Clone", "cloneSecondary", menuID, sharingName, 67, true, hidden); // hard coded
      cloneButtonJSON.put("x", 280); // hard coded
      cloneButtonJSON.put("y", 0);
      items.add(cloneButtonJSON);

      boolean canDeleteSelectedSecondary = (mNameToOriginalConfig.get(value) == null);
      JSONObject deleteButtonJSON = makeButtonBoxJSON("Delete", "deleteClone", menuID, sharingName, 66, canDeleteSelectedSecondary, hidden); // hard coded
      deleteButtonJSON.put("x", 350); // hard coded
      deleteButtonJSON.put("y", 0);
      items.add(deleteButtonJSON);

      if (addWarning) {
         // The warning label's id is offset from the entry's label; entryIndex 2 gives "Label7".
         JSONObject warningJSON = makeWarningJSON(entryIndex + 5);
         warningJSON.put("x", 420); // hard coded
         warningJSON.put("y", 0);
         items.add(warningJSON);
      }
      
      result.put("xtype", "panel"); // hard coded
      result.put("layout", "absolute"); // hard coded
      result.put("header", false); // hard coded
      result.put("width", 900); // hard coded
      result.put("height", 30); // hard coded
      result.put("items", items);
      result.put("hidden", hidden);
      result.put("border", false); // hard coded
   }

   /**
    * Copies the symbols into a new list before sorting, so the option type's own list keeps its
    * order.
    */
   public JSONArray getMenuArray(ConfigOptionType configOptionType) {
      JSONArray results = new JSONArray();
      List<String> options = new ArrayList<String>(3);
      options.addAll(configOptionType.getSymbols());
      Collections.sort(options);
      results.addAll(options);
      return results;
   }

   /**
    * Returns the first symbol in declared order, or an empty string when there are no options.
    */
   public String getFirstSymbol(ConfigOptionType configOptionType) {
      if (!(configOptionType.getSymbols().isEmpty())) {
         return configOptionType.getSymbols().get(0);
      }
      return "";
   }

   /**
    * A name may be deleted only when no original (non-clone) config is registered under its
    * sharing name and known name. Example: sharing name "db", symbols [b, a], and the map holding
    * "db:a" give [[a, false], [b, true]].
    */
   public JSONArray getMenuData(String sharingName, ConfigOptionType configOptionType) {
      JSONArray results = new JSONArray();
      List<String> options = new ArrayList<String>(3);
      options.addAll(configOptionType.getSymbols());
      Collections.sort(options);
      for (String knownName : options) {
         JSONArray result = new JSONArray();
         result.add(knownName);
         String key = getSharingKnownNameKey(sharingName, knownName);
         result.add(mNameToOriginalConfig.get(key) == null);
         results.add(result);
      }
      return results;
   }

   /**
    * Builds a label 400 wide whose HTML is the information icon followed by the localized message;
    * clicking the icon calls showEditAgentInfo() on the client.
    */
   private JSONObject makeWarningJSON(int entryIndex) {
      // message
      String informationPng = "/console/images/icons/information.png"; // hard coded path
      String warningMsg = agentMessage.getString("agentproperties.message.warningedit");
      String title = agentMessage.getString("agentproperties.message.warningedit_title");
      JSONObject warningJSON = makeLabelJSON(getIcon("showEditAgentInfo()", informationPng, title) + warningMsg, 400, entryIndex); // hard coded
      warningJSON.put("warningType", "warning"); // hard coded

      return warningJSON;
   }

    /*
     * Build an icon string, with the client-side call to the specified
     * javascript action
     *
     * @param action javascript to call on click
     *
     * @param src path to icon image
     *
     * @param title mouse over title
     *
     * @return an icon string
     */
    private String getIcon(String action, String src, String title) {
        // The span draws the image through Internet Explorer's AlphaImageLoader filter while the
        // img is made fully transparent by the Alpha filter; other browsers ignore FILTER and show
        // the img itself.
        String iconString = "" +
            "<span onClick=\""+action+"\" " + 
                "style=\"border: 0px; FILTER: progid:DXImageTransform.Microsoft.AlphaImageLoader(src='" + 
                    src + "',sizingMethod='crop'); display: inline-block; cursor: hand; cursor: pointer;\" " + 
                    "title=\"" + title + "\">" + 
            "<img style=\"FILTER: progid:DXImageTransform.Microsoft.Alpha(opacity=0);\" src=\""+src+"\" style=\"border: 0px;\"/></span>";
        return iconString;
    }

   /**
    * The combo shows the currently chosen symbol and offers the sorted symbols from a local store,
    * with triggerAction "all" so the whole list is shown each time.
    */
   private void fillSelfDefiningObject(JSONObject jsonObject, ConfigSelfDefiningOption configOption) {
      jsonObject.put("xtype", "combo"); // hard coded
      jsonObject.put("role", "input"); 
      jsonObject.put("value", configOption.getChosenSymbol());
      jsonObject.put("initialValue", configOption.getChosenSymbol());
      jsonObject.put("width", 200); // hard coded

      // options
      List<String> options = new ArrayList<String>(3);
      options.addAll(configOption.getSymbols());
      Collections.sort(options);
      JSONArray array = new JSONArray();
      array.addAll(options);
      jsonObject.put("store", array);
      jsonObject.put("mode", "local");
      jsonObject.put("triggerAction", "all");
   }

   /**
    * The id "IncludeCheck" plus entryIndex, for example "IncludeCheck2", lets the client find the
    * check box of a given entry.
    */
   public JSONObject makeCheckJSON(int width, int entryIndex) {
      JSONObject checkJSON = new JSONObject();
      checkJSON.put("xtype",  "checkbox");
      checkJSON.put("role", "includeCheck");
      checkJSON.put("entryIndex", entryIndex);
      checkJSON.put("id", "IncludeCheck" + entryIndex); // hard coded
      checkJSON.put("width", width);
      return checkJSON;
   }

   /**
    * The id "Label" plus entryIndex ties the label to its entry, and the text is placed in the div
    * as HTML, which is how makeWarningJSON can embed its icon markup.
    */
   public JSONObject makeLabelJSON(String text, int width, int entryIndex) {
      JSONObject labelJSON = new JSONObject();
      labelJSON.put("xtype", "box");
      labelJSON.put("role", "label");
      labelJSON.put("id", "Label" + entryIndex); // hard coded
      JSONObject autoEl = new JSONObject();
      autoEl.put("tag", "div");
      autoEl.put("html", text);
      labelJSON.put("autoEl", autoEl);
      labelJSON.put("width", width);
      labelJSON.put("hidden", false);
      return labelJSON;
   }

   /**
    * The button is always 50 wide inside a borderless panel of the given width; enabled is
    * inverted into disabled, and hidden applies to the whole container.
    */
   public JSONObject makeButtonBoxJSON(String title, String method, String menuID, String sharingName, int width,
         boolean enabled, boolean hidden) {

      JSONObject buttonJSON = new JSONObject();
      buttonJSON.put("xtype", "button"); // hard coded
      buttonJSON.put("role", "commandButton");
      buttonJSON.put("text", title);  // hard coded
      buttonJSON.put("methodToWire", method);  // hard coded
      buttonJSON.put("menuID", menuID);
      buttonJSON.put("sharingName", sharingName);
      buttonJSON.put("id", menuID + title);
      buttonJSON.put("disabled", !enabled);
      buttonJSON.put("width", 50);  // hard coded

      JSONObject containerJSON = new JSONObject();
      containerJSON.put("xtype", "panel"); // hard coded
      containerJSON.put("header", false);
      containerJSON.put("width", width);
      containerJSON.put("items", buttonJSON);
      containerJSON.put("hidden", hidden);
      containerJSON.put("border", false);
      return containerJSON;
   }

   /**
    * Peeks at the next row with next() followed by previous(), so the cursor is back where it was
    * on return. The result is false at the end of the table or when the next row is a title,
    * meaning either a ConfigTitle or a variable of field type TITLE.
    */
   private boolean rowIsInCurrentSection(ConfigTable configTable, ListIterator<ConfigTableRow> rowsIterator)
   {
      boolean result = false;

      if (rowsIterator.hasNext())
      {
         ConfigTableRow titleRow = rowsIterator.next();
         rowsIterator.previous();
         ConfigVariable configVariable = getConfigVariable(configTable, titleRow);

         boolean isTitle = (configVariable instanceof ConfigTitle || configVariable.getConfigFieldType() == ConfigFieldType.TITLE);
         result = !isTitle;
      }

      return result;
   }

   /**
    * Needs at least one row left, which the caller's hasNext check guarantees. Non-title rows are
    * consumed and logged at debug level; null is returned when the table ends before a title is
    * found, and otherwise the title text is the variable's toString.
    */
   private String readSectionTitle(ConfigTable configTable, ListIterator<ConfigTableRow> rowsIterator)
   {
      String sectionTitle = null;
      boolean isTitle;
      do
      {
         ConfigTableRow titleRow = rowsIterator.next();
         ConfigVariable configVariable = getConfigVariable(configTable, titleRow);
         isTitle = (configVariable instanceof ConfigTitle || configVariable.getConfigFieldType() == ConfigFieldType.TITLE);
         if (isTitle)
         {
            sectionTitle = configVariable.toString();
         } else {
            CAT.debug("Skipping ConfigVariable from row " + rowsIterator.previousIndex() + " because it does not belong within a section.");
         }
      } while (!isTitle && rowsIterator.hasNext());

      return sectionTitle;
   }

   /**
    * Finds the column named "Data" regardless of case; if several match, the last one wins, and
    * null is returned when there is none.
    */
   private ConfigVariable getConfigVariable(ConfigTable configTable, ConfigTableRow configTableRow)
   {
      ConfigVariable result = null;
      for (ConfigTableColumn column : configTable.getColumns())
      {
         if (column.getName().equalsIgnoreCase("Data"))
         {
            result = configTableRow.getCellForColumn(column).getConfigVariable();
         }
      }
      return result;        
   }

   /**
    * An empty prompt becomes "<None>" for an entry's first row and null for a later row, and a
    * missing Prompt column yields null. Example: a row with prompt "Host" gives "Host"; an empty
    * prompt gives "<None>" when first and null otherwise.
    */
   private String getPrompt(ConfigTable configTable, ConfigTableRow configTableRow, boolean firstInEntry)
   {
      String result = null;
      for (ConfigTableColumn column : configTable.getColumns())
      {
         if (column.getName().equalsIgnoreCase("Prompt"))
         {
            String candidate = configTableRow.getCellForColumn(column).getConfigVariable().toString();
            if (candidate.length() > 0) {
               result = candidate;
            } else if (firstInEntry) {
               result = "<None>";
            } else {
               result = null;
            }
            break;
         }
      }
      return result;
   }

   /**
    * Returns the symbols chosen in the "Attributes" column (matched regardless of case), or null
    * when no such column exists.
    */
   private List<String> getAttributeSymbols(ConfigTable configTable, ConfigTableRow configTableRow)
   {
      List<String> result = null;
      for (ConfigTableColumn column : configTable.getColumns())
      {
         if (column.getName().equalsIgnoreCase("Attributes"))
         {
            result = ((ConfigMultiOption)configTableRow.getCellForColumn(column).getConfigVariable()).getSymbols();
         }
      }
      return result;
   }

   private AgentPropertyService getAgentPropertyService()
   {
      return (AgentPropertyService) AbstractGridServer.getContextBean("agentPropertyService");
   }

   /**
    * Loads a fresh copy of the type's model, applies the changes and saves only if they were
    * applied, passing true as the save flag. Any exception is logged and its message returned as
    * "reason" with success false.
    */
   @SuppressWarnings("unchecked")
   public String savePropertiesForAgentType(String adapterId, String agentType, List<Map<String, String>> changes)
   {
      JSONObject resultJSON = new JSONObject();
      boolean success = false;
      try
      {
         AgentPropertyService agentPropertyService = getAgentPropertyService();
         PersistableConfigModel config = agentPropertyService.findConfigModelForType(adapterId, agentType);
         if (savePropertiesInConfig(changes, config, false))
         {
            boolean saveAsPrivate = false;
            agentPropertyService.saveConfigModel(config, !saveAsPrivate);
            success = true;
         }
      }
      catch (Exception e)
      {
         CAT.log("propertySaveFailed", e);
         resultJSON.put("reason", e.getMessage());
      }
      resultJSON.put("success", success);
      return resultJSON.toString();
   }

   /**
    * Same flow as the type save but for one agent's model, and the save flag passed is false.
    */
   @SuppressWarnings("unchecked")
   public String savePrivatePropertiesForAgent(String adapterId, String agentType, String agentId, List<Map<String, String>> changes)
   {
      JSONObject resultJSON = new JSONObject();
      boolean success = false;
      try
      {
         AgentPropertyService agentPropertyService = getAgentPropertyService();
         PersistableConfigModel config = agentPropertyService.findConfigModelForAgent(adapterId, agentType, agentId);
         if (savePropertiesInConfig(changes, config, false))
         {
            boolean saveAsPrivate = true;
            agentPropertyService.saveConfigModel(config, !saveAsPrivate);
            success = true;
         }
      }
      catch (Exception e)
      {
         CAT.log("propertySavePrivateFailed", e);
         resultJSON.put("reason", e.getMessage());
      }
      resultJSON.put("success", success);
      return resultJSON.toString();
   }

   /**
    * Success only means removePrivateProperty returned without throwing; any exception message is
    * returned as "reason".
    */
   public String deletePrivatePropertiesForAgent(String adapterId, String agentType, String agentId)
   {
      JSONObject resultJSON = new JSONObject();
      boolean success = false;
      try
      {
         AgentPropertyService agentPropertyService = getAgentPropertyService();
         agentPropertyService.removePrivateProperty(adapterId, agentType, agentId);
         success = true;         
      }
      catch (Exception e)
      {
         CAT.errorUnexpected("Deleting private properties for agent failed", e);
         resultJSON.put("reason", e.getMessage());
      }
      resultJSON.put("success", success);
      return resultJSON.toString();
   }

   /**
    * Uses the annotated model so each changed variable is tagged "SAVE" and the table
    * "SAVE-SELECTED-PRIMARY-ASP" before the model is saved together with the given agent ids.
    */
   @SuppressWarnings("unchecked")
   public String savePropertiesForAgents(String adapterId, String agentType, Set<String> agentIds, List<Map<String, String>> changes)
   {
      JSONObject resultJSON = new JSONObject();
      boolean success = false;
      try
      {
         AgentPropertyService agentPropertyService = getAgentPropertyService();
         AnnotatedPCM config = agentPropertyService.findAnnotatedConfigModelForType(adapterId, agentType);
         if (savePropertiesInConfig(changes, config, true))
         {
            agentPropertyService.saveAnnotatedConfigModel(config, agentIds);
            success = true;
         }
      }
      catch (Exception e)
      {
         CAT.log("propertySaveMultipleAgentFailed", e);
         resultJSON.put("reason", e.getMessage());
      }
      resultJSON.put("success", success);
      return resultJSON.toString();
   }

   /**
    * Each change map carries "rowIndex", a position in the full row list as emitted by
    * readInputJSON, and "newValue". Rows whose Data variable cannot be set are skipped silently.
    * Returns false only when the root is not a table, in which case callers save nothing; a
    * missing newValue throws into the caller's catch.
    */
   private boolean savePropertiesInConfig(List<Map<String, String>> changes, PersistableConfigModel config, boolean annotate)
   {
      boolean result = false;
      
      ConfigVariable rootConfigVariable = config.getRootConfigVariable();
      if (rootConfigVariable.getConfigFieldType() == ConfigFieldType.TABLE) {
         ConfigTable configTable = (ConfigTable) rootConfigVariable;
         for (Map<String, String> change : changes)
         {
            // Integer.decode accepts hex and treats a leading zero as octal, so "0x1A" gives 26
            // and "010" gives 8.
            int rowIndex = Integer.decode(change.get("rowIndex"));
            String newValueString = change.get("newValue");
            if (!newValueString.equals(ENCRYPTED_STARS)) // only change if not stars (keep existing value)
            {
               ConfigTableRow configTableRow = configTable.getRows().get(rowIndex);
               ConfigVariable configVariable = getConfigVariable(configTable, configTableRow);
               if (configVariable instanceof ConfigSettableVariable) { 
                  // Boolean changes compare the text to "true", so any other text, including "1",
                  // stores false.
                  if (configVariable instanceof ConfigBoolean) {
                     ((ConfigBoolean) configVariable).setBooleanValue(newValueString.equals("true"));
                  } else {
                     ((ConfigSettableVariable) configVariable).setValueByString(newValueString);
                  }
                  if (annotate)
                  {
                     ((AnnotatedPCM) config).annotateConfigVariable(configVariable, "SAVE");
                  }
               }
            }
         }
         if (annotate)
         {
            ((AnnotatedPCM) config).annotateConfigVariable(configTable, "SAVE-SELECTED-PRIMARY-ASP");
         }
         // Synced once after every change has been applied, so the model sees all of the edits
         // together.
         config.syncConfigVariables(configTable);
         result = true;
      }

      return result;
   }

   /**
    * The reply starts as available and is switched off by the checks below; every failed check
    * puts a message in the reply. Names of length 0 or longer than 254 are rejected. Otherwise a
    * name clashes only with a model that is neither a template nor private and has the same known
    * name and sharing name; a null sharing name is compared as "".
    */
   @SuppressWarnings("unchecked")
   public String shareablePropertyNameIsAvailable(String adapterId, String agentType, String currentProperty, String currentSharingName, String newPropertyName)
   {
      JSONObject resultJSON = new JSONObject();
      resultJSON.put("available", true);
      resultJSON.put("newName", newPropertyName);
      AgentPropertyService agentPropertyService = getAgentPropertyService();
      List<PersistableConfigModel> configModels = agentPropertyService.findConfigModelsForType(adapterId, agentType);

      if (newPropertyName.length() == 0)
      {
         resultJSON.put("available", false);
         resultJSON.put("message", "Property name must be entered!");
      } else if (newPropertyName.length() > 254)
      {
         resultJSON.put("available", false);
         resultJSON.put("message", "Property name must be less than 256 characters!");
      } else {
         if (currentSharingName == null) {
             CAT.debug("Sharing name could not be found for current property " + currentProperty);
             currentSharingName = "";
         }
         for (PersistableConfigModel model : configModels)
         {
            // names must be unique within the same sharing name
            if (!model.isTemplate() && !model.isPrivate() &&
                  model.getKnownName().equals(newPropertyName) &&
                  model.getSharingName().equals(currentSharingName)) {
               resultJSON.put("available", false);
               resultJSON.put("message", "Property " + newPropertyName + " already in use!");
            }
         }
      }

      return resultJSON.toString();
   }

   /**
    * On success the new name is returned, and for a row index above 0 the refreshed menu data for
    * that row is returned too; an index of 0 or less returns no menu data. The canDelete flags
    * come from the map built by this instance's last load, which is not rebuilt here.
    */
   @SuppressWarnings("unchecked")
   public String cloneShareableProperty(String adapterId, String agentType, String propertyName, String cloneName, Integer rowIndex) {
      boolean success = false;
      AgentPropertyService agentPropertyService = getAgentPropertyService();
      JSONObject resultJSON = new JSONObject();
      try {
         agentPropertyService.cloneConfigModel(adapterId, agentType, propertyName, cloneName);
         success = true;
      } catch (Exception e) {
         CAT.errorUnexpected("Cloning secondary ASP failed", e);
         resultJSON.put("message", e.getMessage());
      }
      if (success) {
         if (rowIndex.intValue() > 0) {
            resultJSON.put("secondaryMenuData", getMenuDataForRow(adapterId, agentType, rowIndex));
         }
         resultJSON.put("newName", cloneName);
      }
      resultJSON.put("success", success);
      return resultJSON.toString();
   }

   /**
    * Unlike cloning, menu data is fetched after every successful delete, whatever the row index,
    * and is read from the type's model.
    */
   @SuppressWarnings("unchecked")
   public String deleteShareableProperty(String adapterId, String agentType, String propertyName, Integer rowIndex) {
      boolean success = false;
      AgentPropertyService agentPropertyService = getAgentPropertyService();
      JSONObject resultJSON = new JSONObject();
      try {
         agentPropertyService.deleteClonedConfigModel(adapterId, agentType, propertyName);
         success = true;
      } catch (Exception e) {
         CAT.errorUnexpected("Cloning secondary ASP failed", e);
         resultJSON.put("message", e.getMessage());
      }
      if (success) {
         JSONArray menuData = getMenuDataForRow(adapterId, agentType, rowIndex);
         resultJSON.put("secondaryMenuData", menuData);

      }
      resultJSON.put("success", success);
      return resultJSON.toString();
   }

   /**
    * Requires the type model's root to be a table and the row's Data variable to be a ConfigRef;
    * the sharing name and option type of that variable drive getMenuData.
    */
   private JSONArray getMenuDataForRow(String adapterId, String agentType, Integer rowIndex) {
      AgentPropertyService agentPropertyService = getAgentPropertyService();
      PersistableConfigModel config = agentPropertyService.findConfigModelForType(adapterId, agentType);
      ConfigTable configTable = (ConfigTable) config.getRootConfigVariable();
      ConfigTableRow configTableRow = configTable.getRows().get(rowIndex);
      ConfigVariable configVariable = getConfigVariable(configTable, configTableRow);
      return getMenuData(((ConfigRef)configVariable).getSharingName(), (ConfigOptionType) configVariable.getConfigType());
   }

   /**
    * Appends a row to the table first and then, for each visible column, builds a fresh variable
    * from the column type's factory seeded with the default's value; hidden columns keep whatever
    * addNewRow put there. A reference also gets its sharing name, agent type and adapter id. Any
    * exception is logged and null is returned, but the appended row stays in the table.
    */
   private ConfigTableRow addDefaultTableRow(ConfigTable configTable, String agentType, String adapterId) {
      try {
         ConfigTableRow newConfigRow = configTable.addNewRow();
         ConfigVariable newConfigVar = null;
         // Add all column vars to the new row
         for (Integer colIndex = 0; colIndex < configTable.getColumns().size(); colIndex++) {
            ConfigTableColumn configCol = configTable.getColumns().get(colIndex);
            if (!configCol.getAttributes().contains("Hidden")) {
               ConfigVariable defaultConfigVar = configCol.getDefaultVariable();
               newConfigVar = null;
               // Copy according to default
               if (defaultConfigVar instanceof ConfigString) {
                  newConfigVar = defaultConfigVar.getConfigType().getFactory().make(new Object[] { ((ConfigString) defaultConfigVar).getValue() });
               } else if (defaultConfigVar instanceof ConfigNumber) {
                  newConfigVar = defaultConfigVar.getConfigType().getFactory().make(new Object[] { ((ConfigNumber) defaultConfigVar).getValue() });
               } else if (defaultConfigVar instanceof ConfigBoolean) {
                  newConfigVar = defaultConfigVar.getConfigType().getFactory().make(new Object[] { ((ConfigBoolean) defaultConfigVar).getValue() });
               } else if (defaultConfigVar instanceof ConfigRef) {
                  ConfigRef defaultRef = (ConfigRef)defaultConfigVar;
                  newConfigVar = defaultConfigVar.getConfigType().getFactory().make(new Object[]{ defaultRef.getSymbol(),
                     defaultRef.getSharingName(), agentType, adapterId});
                  // if the symbol doesn't name an existing option, reset it
                  ConfigRef newRef  = (ConfigRef)newConfigVar;
                  // A default reference whose symbol is not among the current options is cleared,
                  // so the new row never points at an option that does not exist.
                  if (!((ConfigOptionType) newRef.getConfigType()).getSymbols().contains(newRef.getSymbol())) {
                     newRef.setValueByString(null);
                  }
               } else if (defaultConfigVar instanceof ConfigOption) {
                  newConfigVar = defaultConfigVar.getConfigType().getFactory().make(new Object[] { ((ConfigOption) defaultConfigVar).getSymbol() });
               } else {
                  CAT.errorUnexpected("Unexpected column type: " + defaultConfigVar.getClass().getName());
               }
               // Save the new variable in the new row
               if (newConfigVar != null) {
                  newConfigRow.getCellAtIndex(colIndex).setConfigVariable(newConfigVar);
               }
            }
         }
         return newConfigRow;
      } catch (Exception e) {
         CAT.errorUnexpected("Adding shareable entry failed", e);
      }

      return null;
   }
   
   /**
    * Each change map holds "rowIndex" plus new values keyed by column name; columns absent from
    * the map are left as they are. Any index at or past the row count appends a new default row,
    * so with 3 rows the index "5" fills a new row at index 3. The model is saved only if at least
    * one settable cell was set, and an empty change list is reported as success.
    */
   @SuppressWarnings("unchecked")
   public String updateShareableRows(String adapterId, String agentType, String propertyName, List<Map<String, String>> changes) {
      JSONObject resultJSON = new JSONObject();
      boolean success = false;
      try {
         AgentPropertyService agentPropertyService = getAgentPropertyService();
         PersistableConfigModel config = agentPropertyService.findConfigModelForProperty(adapterId, agentType, propertyName);
         ConfigTable configTable = (ConfigTable) config.getRootConfigVariable();
         // get the row for the changed field
         for (Map<String, String> fieldsAndNewValues : changes) {
            // Parsed as plain decimal here, unlike the Integer.decode used by
            // savePropertiesInConfig.
            Integer rowIndex = Integer.parseInt(fieldsAndNewValues.get("rowIndex")); // hard coded text
            
            ConfigTableRow row;
            if (rowIndex >= configTable.getRows().size()) {
               // add a new row with default values
               row = addDefaultTableRow(configTable, agentType, adapterId);
            } else {
               row = configTable.getRows().get(rowIndex);
            }
               
            for (ConfigTableColumn column : configTable.getColumns()) {
               String newValue = fieldsAndNewValues.get(column.getName());
               if (newValue != null) {
                  ConfigVariable configVariable = row.getCellForColumn(column).getConfigVariable();
                  if (configVariable instanceof ConfigSettableVariable) {
                     ((ConfigSettableVariable) configVariable).setValueByString(newValue);
                     success = true;
                  }
               }
            }
         }
         if (success) {
            config.syncConfigVariables(configTable);
            agentPropertyService.saveConfigModel(config, false);
         }
         
      } catch (Exception e) {
         CAT.errorUnexpected("Updating shareable entry failed", e);
         resultJSON.put("reason", e.getMessage());
      }      
      resultJSON.put("success", success || changes.size() == 0);
      return resultJSON.toString();
   }
   
   /**
    * Indices outside the row list are ignored. All indices are turned into row objects before any
    * removal, so removing one row cannot shift which row a later index names. The model is synced
    * and saved only when at least one row matched; the model lookup sits outside the try, so its
    * exceptions reach the caller.
    */
   @SuppressWarnings("unchecked")
   public String deleteShareableRows(String adapterId, String agentType, String propertyName, List<Integer> rowIndexes) {
      JSONObject resultJSON = new JSONObject();
      boolean success = false;
      int nDeleted = 0;
      
      if (rowIndexes.size() > 0) {
         AgentPropertyService agentPropertyService = getAgentPropertyService();
         PersistableConfigModel config = agentPropertyService.findConfigModelForProperty(adapterId, agentType, propertyName);
         ConfigVariable rootConfigVariable = config.getRootConfigVariable();
         
         try {
         	ConfigTable configTable = (ConfigTable) rootConfigVariable;
            List<ConfigTableRow> configRows = configTable.getRows();
            List<ConfigTableRow> configRowsToDelete = new ArrayList<ConfigTableRow>();
            ConfigTableRow configRow = null;
            for (Integer rowIndex : rowIndexes)
            {
            	if ((0 <= rowIndex) && (rowIndex < configRows.size()))
            	{
            		configRow = configRows.get(rowIndex);
            		configRowsToDelete.add(configRow);
            	}
            }
            if (configRowsToDelete.size() > 0)
            {
            	for (ConfigTableRow configRowToDelete : configRowsToDelete)
            	{
            		configRows.remove(configRowToDelete);
            	}
               config.syncConfigVariables(configTable);

               // Saved with the flag true, as are the other shareable saves except
               // updateShareableRows, which passes false.
               agentPropertyService.saveConfigModel(config, true);
               nDeleted = configRowsToDelete.size();
            }
            success = true;
         } catch (Exception e) {
            CAT.errorUnexpected("Deleting sharable entries failed", e);
         }
      }
      
      // An empty index list counts as success with nDeleted 0; otherwise success is reported only
      // when the delete completed without an exception.
      resultJSON.put("success", success || rowIndexes.isEmpty());
      resultJSON.put("nDeleted", nDeleted);
      return resultJSON.toString();
   }

   /**
    * The property's root must be a text area, otherwise the cast fails and success is false; the
    * whole text is replaced with newValue, synced and saved with the flag true.
    */
   @SuppressWarnings("unchecked")
   public String saveShareable(String adapterId, String agentType, String propertyName, String newValue) {
      JSONObject resultJSON = new JSONObject();
      boolean success = false;
      try {
         AgentPropertyService agentPropertyService = getAgentPropertyService();
         PersistableConfigModel config = agentPropertyService.findConfigModelForProperty(adapterId, agentType, propertyName);
         ConfigTextArea configTextArea  = (ConfigTextArea) config.getRootConfigVariable();
         configTextArea.setValueByString(newValue);
         config.syncConfigVariables(configTextArea);
         agentPropertyService.saveConfigModel(config, true);
         success = true;
      } catch (Exception e) {
         CAT.errorUnexpected("Updating shareable entry failed", e);
         resultJSON.put("reason", e.getMessage());
      }
      resultJSON.put("success", success);
      return resultJSON.toString();
   }
}
