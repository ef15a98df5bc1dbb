/*
 * Models the primary ASP: a single structure whose fields become rows of a four-column config
 * table holding name, prompt, data and attributes. inflate binds string fields whose text names a
 * secondary ASP to that ASP, and deflate reverses that, returning the ASPs it unbinds.
 * emitConfigVariable groups fields by their GUI card hint and passes each field to
 * buildNewTableRow, which picks a data factory from the field data's type code. An optional type
 * ASP, set with setTypeASP, supplies option symbol sets by field name.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.model.agent.fgl4.factory.PrimaryAspCvf;
import com.raldaro.nitro.service.config.model.common.factory.ConfigStringFactory;
import com.raldaro.nitro.service.config.model.common.factory.ConfigVariableFactory;
import com.raldaro.nitro.service.config.model.common.types.ConfigType;
import com.raldaro.nitro.service.config.model.common.variables.ConfigMultiOption;
import com.raldaro.nitro.service.config.model.common.variables.ConfigSelfDefiningOption;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTable;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTableColumn;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTableRow;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

public class PrimaryAsp
    extends Asp
{

    /**
     * When set, option fields take their allowed symbols from the same-named field of this ASP
     * instead of from their own list.
     */
    private PrimaryAsp              mTypeASP      = null;
    /**
     * Lazy cache of field name to option list, filled on the first getSymbolSetForOption call and
     * never rebuilt.
     */
    private Map<String, List<String>> mName2SymbolSet = null;

    public PrimaryAsp(Structure structure, ValueList valueList) {
        super("primary", null, "singleitem", structure, valueList);
    }

    public PrimaryAsp setTypeASP(PrimaryAsp typeASP) {
        mTypeASP = typeASP;
        return this;
    }

    /**
     * Binds each secondary ASP to the first string field, in structure order, whose text equals
     * its name. If any secondary stays unmatched, every binding made here is undone and a
     * ZombieSecondaryASPRuntimeException lists the unmatched names.
     */
    protected void inflate(List<SecondaryAsp> secondaryAsps) {

        // Keyed by name, so if two secondaries share a name only the later one is kept.
        Map<String, SecondaryAsp> name2Asp = new HashMap<String, SecondaryAsp>(4);
        for (SecondaryAsp asp : secondaryAsps) {
            name2Asp.put(asp.getName(), asp);
        }

        List<Field> consumedFields = new LinkedList<Field>();
        for (Field field : getStructure().getFields()) {

            FieldData fieldData = field.getData();

            if (fieldData.getFieldDataType() == 1) {

                StringFieldData stringFieldData = (StringFieldData) fieldData;
                // Removing the ASP on a match binds it only once: a second field with the same
                // text stays a plain string.
                SecondaryAsp asp = name2Asp.remove(stringFieldData.getString());
                if (asp != null) {
                    // The field's size is carried over so deflate can rebuild a string field of
                    // the same size.
                    field.setData(new SecondaryAspFieldData(asp, stringFieldData.getSize()));
                    consumedFields.add(field);
                }

            }
        }

        if (!name2Asp.isEmpty()) {

            // Example: secondaries A and B, with fields holding "A" and "C". A is bound and B
            // remains, so A's field is restored to a string before the exception reports [B].
            unwindSecondaries(consumedFields);

            StringBuffer sb = new StringBuffer();
            for (Iterator<String> it = name2Asp.keySet().iterator(); it.hasNext();) {
                sb.append(it.next());
                if (it.hasNext())
                    sb.append(",");
            }

            throw new ZombieSecondaryASPRuntimeException(name2Asp.keySet(), "Secondary ASP(s) ["
                                                                      + sb.toString()
                                                                      + "] not referenced in the Primary ASP.");
        }
    }

    /**
     * Restored string fields always get hasMeaningfulValue true, whatever flag the original field
     * had.
     */
    private void unwindSecondaries(List<Field> consumedFields) {

        for (Field field : consumedFields) {
            
            SecondaryAspFieldData safd =(SecondaryAspFieldData )field.getData();
            field.setData(new StringFieldData(safd.getSecondaryAsp().getName(), safd.getSize(), true));
        }
    }

    /**
     * Replaces every field bound to a secondary ASP (type code 4) with a string field of the ASP's
     * current name and size, and returns those ASPs in field order.
     */
    protected List<Asp> deflate() {

        List<Asp> secondaryAsps = new LinkedList<Asp>();
        for (Field field : getStructure().getFields()) {

            FieldData fieldData = field.getData();

            if (fieldData.getFieldDataType() == 4) {
                SecondaryAspFieldData safd =(SecondaryAspFieldData )fieldData;
                secondaryAsps.add(safd.getSecondaryAsp());
                field.setData(new StringFieldData(safd.getSecondaryAsp().getName(), safd.getSize(), true));
            }
        }
        return secondaryAsps;
    }
    
    @Override
    public ConfigVariable emitConfigVariable() {
        
        // Columns are used by position: 0 name, 1 prompt, 2 data, 3 attributes. Each supplies the
        // type whose factory fills that cell.
        ConfigTable table = (ConfigTable)PrimaryAspCvf.getInstance().make(null);
        ConfigType nameType = table.getColumns().get(0).getDefaultVariable().getConfigType();
        ConfigType promptType = table.getColumns().get(1).getDefaultVariable().getConfigType();
        ConfigType dataType = table.getColumns().get(2).getDefaultVariable().getConfigType();
        ConfigType attributeType = table.getColumns().get(3).getDefaultVariable().getConfigType();
        // Indexes the data column's factories by name, such as "OPTION", "INT" or "STRING" plus a
        // size, so buildNewTableRow can look them up.
        Map<String, ConfigVariableFactory> dataFactoryPack = new HashMap<String, ConfigVariableFactory>(4);
        for (ConfigVariableFactory factory : dataType.getFactories())
            dataFactoryPack.put(factory.getName(), factory);
        
        // Hinted fields are grouped per card title. The TreeSet orders each card by
        // FieldComparator and drops any fields that comparator judges equal.
        Map<String, TreeSet<Field>> title2card 
          = new HashMap<String, TreeSet<Field>>(4);
        List<String> orderedTitleList = new LinkedList<String>();
        List<Field> unhintedFields = new LinkedList<Field>();
        
        for (Field field : getStructure().getFields()) {
            FieldGuiCardHint hint = field.getGuiCardHint();
            if (hint != null) {
                String title = hint.getTitle();
                TreeSet<Field> fields = title2card.get(title);
                if (fields == null) {                    
                    fields = new TreeSet<Field>(FieldComparator.sInstance);
                    title2card.put(title, fields);
                    // HashMap order is arbitrary, so titles are also kept in order of first
                    // appearance, and cards are laid out in that order.
                    orderedTitleList.add(title);
                }
                fields.add(field);
            } else
                unhintedFields.add(field);
        }
        
        // With no hints at all, every field gets a row in structure order. Otherwise unhinted
        // fields come first, then each card as a title row followed by its fields.
        if (title2card.isEmpty()) {
            for (Field field : getStructure().getFields())
                buildNewTableRow(table, field, nameType, promptType, dataFactoryPack, attributeType);
        } else {
            
            // first all of the unhinted
            for (Field field : unhintedFields)
                buildNewTableRow(table, field, nameType, promptType, dataFactoryPack, attributeType);

            for (String rowName : orderedTitleList) {        
                // title row for each card, followed by the card's fields
                ConfigMultiOption attributes = (ConfigMultiOption)attributeType.getFactory().make(null);
                attributes.addSymbol("NoAttributes");

                ConfigTableRow row = table.addNewRow();
                row.getCellAtIndex(0).setConfigVariable(nameType.getFactory().make(new Object[] { null }));
                row.getCellAtIndex(1).setConfigVariable(promptType.getFactory().make(new Object[] { null }));
                // The title row has a null name and prompt, a TITLE string holding the card title
                // as its data, and only the NoAttributes symbol.
                row.getCellAtIndex(2).setConfigVariable(new ConfigStringFactory("TITLE", -1, 11).make(new Object[] { rowName }));
                row.getCellAtIndex(3).setConfigVariable(attributes);
                    
                
                for (Field field : title2card.get(rowName))
                    buildNewTableRow(table, field, nameType, promptType, dataFactoryPack, attributeType);
            }
        }
        
        return table;
    }

      /**
       * Returns the option list of this ASP's option field with the given name, or null when none
       * matches; if names repeat, the last field wins. The list is the one held by the field data.
       */
      private List<String> getSymbolSetForOption(String optionName)
      {
          if (mName2SymbolSet == null)
          {
              mName2SymbolSet = 
                  new HashMap<String, List<String>>(4);
              for (Field field: getStructure().getFields())
              {
                  FieldData fieldData = field.getData();
                  if (fieldData.getFieldDataType() == 0)
                      mName2SymbolSet.put(field.getName(), ((OptionFieldData)fieldData).getOptions());
              }
          }
          
          return mName2SymbolSet.get(optionName);
      }
      
      // consumes a caught exception that is otherwise unused
      private Object ignore(Object obj)
      {
          return obj;
      }
      
      /**
       * Adds one table row for the field. The field is skipped with no row if its type code has no
       * case here or if building its data throws a NullPointerException. A missing factory key,
       * such as a string size with no matching "STRING" factory, surfaces as that exception.
       */
      private void buildNewTableRow(ConfigTable table, Field field, ConfigType nameType, ConfigType promptType, Map<String, ConfigVariableFactory> dataFactoryPack, ConfigType attributeType) {
          
          ConfigVariable data;
          
          FieldData fieldData = field.getData();
          try { switch(fieldData.getFieldDataType()) {
              case 0:
                  
                  ConfigSelfDefiningOption selfDefiningOption = (ConfigSelfDefiningOption)dataFactoryPack.get("OPTION").make(null);
                  if (mTypeASP != null) {
                      // If the type ASP has no option field of this name, addAll receives null and
                      // throws, so the row is dropped.
                      selfDefiningOption.getSymbols().addAll(mTypeASP.getSymbolSetForOption(field.getName()));
                      selfDefiningOption.setSaveSymbolSet(false);
                  }
                  else
                      selfDefiningOption.getSymbols().addAll(((OptionFieldData)fieldData).getOptions());
                  final String chosenOption = ((OptionFieldData)fieldData).getChosenOption();
                  if (chosenOption != null)
                      selfDefiningOption.setChosenSymbol(chosenOption);
                  else
                      // no chosen option: use the first value in the list
                      selfDefiningOption.setChosenSymbol(((OptionFieldData)fieldData).getOptions().get(0));
                  data = selfDefiningOption; 
                  break;
                  
              case 1:
                  
                  StringFieldData stringFieldData = (StringFieldData)fieldData;
                  // Example: a string field of size 32 uses the factory named "STRING32", with the
                  // field's text as its argument.
                  data = dataFactoryPack.get("STRING" + stringFieldData.getSize()).make(new Object [] { stringFieldData.getString() });
                  break;
                  
              case 2:
                  
                  BooleanFieldData bfg = (BooleanFieldData)fieldData;
                  // Integral booleans use the BOOL factory and others use BOOLEAN; both are given
                  // the field's value.
                  if (bfg.isIntegral())
                      data = dataFactoryPack.get("BOOL").make(new Object[] { bfg.getValue() });
                  else
                      data = dataFactoryPack.get("BOOLEAN").make(new Object[] { bfg.getValue() });
                  break;
                  
              case 3:
                  data = dataFactoryPack.get("INT").make(new Object[] { ((IntegerFieldData)fieldData).getValue() });
                  break;
                  
              case 7:
                  data = dataFactoryPack.get("FLOAT").make(new Object[] { ((FloatFieldData)fieldData).getValue() });
                  break;
                  
              case 5:
                  
                  FunctionFieldData functionFieldData = (FunctionFieldData) fieldData;
                  data = dataFactoryPack.get("FUNCTION").make(
                          new Object[] { functionFieldData.getKnownName(), functionFieldData.getSharingName(),
                                  UnmarshalContext.getAgentType() });
                  break;
                  
              case 6:
                  data = ((EnumFieldData)fieldData).emitConfigVariable();
                  break;
                  
              default: return; // field type without a table representation, skip it
              
          }} catch (NullPointerException npe) { ignore(npe); return; }
          
          ConfigMultiOption attributes = (ConfigMultiOption)attributeType.getFactory().make(null);
          List<FieldAttribute> fieldAttrs = field.getAttributes();
          for (FieldAttribute fieldAttr : fieldAttrs) {
              // An attribute's name is added unless its trimmed, lowercased value is "0" or
              // "false". So " FALSE " is left out, while "1" or an empty value is kept. A null
              // value throws here, outside the catch.
              final String attributeValue = fieldAttr.getValue().trim().toLowerCase(Locale.getDefault());
              // attributes with value "0" or "false" are left out
              if (attributeValue == null || attributeValue.length() == 0 || !(attributeValue.equals("0") || attributeValue.equals("false")))
                  attributes.addSymbol(fieldAttr.getName());
          }

          // The row is added only after its data and attributes are built, so a skipped field
          // leaves no partial row.
          ConfigTableRow row = table.addNewRow();
          final String fieldName = field.getName();
          row.getCellAtIndex(0).setConfigVariable(nameType.getFactory().make(new Object[] { fieldName }));
          row.getCellAtIndex(1).setConfigVariable(promptType.getFactory().make(new Object[] { field.getPrompt() }));
          row.getCellAtIndex(2).setConfigVariable(data);
          row.getCellAtIndex(3).setConfigVariable(attributes);
        }
}
