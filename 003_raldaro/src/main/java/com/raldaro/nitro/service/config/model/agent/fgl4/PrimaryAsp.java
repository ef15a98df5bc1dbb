package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.config.ConfigurationService;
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
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * The top-level ASP. Its string fields that name a secondary ASP are swapped for
 * SecondaryAspFieldData by inflate and swapped back by deflate.
 */
public class PrimaryAsp extends Asp {
    private static final LogCategory CAT = LogCategory.getInstance(PrimaryAsp.class);

    private PrimaryAsp mTypeASP = null;
    private Map<String, List<String>> mName2SymbolSet = null;

    /**
     * Make a Utility Instance of a Primary ASP Instance.
     *
     * @param structure
     * @param valueList
     */
    public PrimaryAsp(Structure structure, ValueList valueList) {
        super("primary", null, "singleitem", structure, valueList);
    }

    /**
     * An instantiated PrimaryAsp can also double as an "Type ASP" within a process event item(s) block.
     *
     * @param typeASP
     *            1:1 Type ASP to attach.
     *
     * @return A link to this object to allow for concatenating calls.
     */
    public PrimaryAsp setTypeASP(PrimaryAsp typeASP) {
        mTypeASP = typeASP;
        return this;
    }

    /**
     * Every secondary must be named by some string field, or the whole inflate is undone and
     * ZombieSecondaryASPRuntimeException is thrown. Secondaries that share a name collapse to the
     * last one in the list.
     */
    protected void inflate(List<SecondaryAsp> secondaryAsps) {
        // Because we are going to be doing look ups and removes, and because we
        // are basically using a name predicate to be able to inject the
        // secondary asps properly, we make an initial pass that indexes all the
        // secondary asps by name...
        Map<String, SecondaryAsp> name2Asp = new HashMap<String, SecondaryAsp>(4);
        for (SecondaryAsp asp : secondaryAsps) {
            name2Asp.put(asp.getName(), asp);
        }

        // Maintain a list of fields consumed from the primary ASP to use in the
        // rollback routine for exceptional conditions.
        List<Field> consumedFields = new LinkedList<Field>();

        // Perform the convolution...for each string field data in the
        // structure of the primary asp, check to see if the string is a
        // name of one of the secondary asps. If it is, then remove the
        // secondary asp from the map since in the future if we throw a
        // ZombieSecondaryASPRuntimeException, then it will contain the names of
        // the secondaries that failed to get referenced so we can issue a
        // nice warning with sufficient details on what went wrong.
        for (Field field : getStructure().getFields()) {
            FieldData fieldData = field.getData();
            // Type 1 is StringFieldData. A secondary is removed from the map once matched, so a
            // second field with the same name stays a string.
            if (fieldData.getFieldDataType() == 1) {
                StringFieldData stringFieldData = (StringFieldData) fieldData;
                SecondaryAsp asp = name2Asp.remove(stringFieldData.getString());
                if (asp != null) {
                    field.setData(new SecondaryAspFieldData(asp, stringFieldData.getSize()));
                    consumedFields.add(field);
                }
            }
        }

        if (!name2Asp.isEmpty()) {
            // Unhook all of the secondaries to be bound back into the primary.
            unwindSecondaries(consumedFields);

            // Now throw an appropriate exception containing the names of the
            // secondaries that were zombies (i.e., they weren't linked into the
            // primary ASP!
            StringBuffer sb = new StringBuffer();

            for (Iterator<String> iter = name2Asp.keySet().iterator(); iter.hasNext();) {
                sb.append(iter.next());
                if (iter.hasNext()) {
                    sb.append(",");
                }
            }

            throw new ZombieSecondaryASPRuntimeException(name2Asp.keySet(), "Secondary ASP(s) [" + sb.toString() + "] not referenced in the Primary ASP.");
        }
    }

    /**
     * The string is rebuilt from the secondary's current name and size, so a rename made through
     * setByString is carried back.
     */
    private void unwindSecondaries(List<Field> consumedFields) {
        for (Field field : consumedFields) {
            SecondaryAspFieldData safd = (SecondaryAspFieldData) field.getData();
            field.setData(new StringFieldData(safd.getSecondaryAsp().getName(), safd.getSize(), true));
        }
    }

    /**
     * Type 4 is SecondaryAspFieldData. Each one is detached to a string naming it, and the
     * secondaries come back in field order.
     */
    protected List<Asp> deflate() {
        List<Asp> secondaryAsps = new LinkedList<Asp>();

        for (Field field : getStructure().getFields()) {
            FieldData fieldData = field.getData();
            if (fieldData.getFieldDataType() == 4) {
                SecondaryAspFieldData safd = (SecondaryAspFieldData) fieldData;
                secondaryAsps.add(safd.getSecondaryAsp());
                field.setData(new StringFieldData(safd.getSecondaryAsp().getName(), safd.getSize(), true));
            }
        }

        return secondaryAsps;
    }

    @Override
    public ConfigVariable emitConfigVariable(ConfigurationService configService) {
        // Build a schema of the Primary ASP/Secondary ASP table.
        ConfigTable table = (ConfigTable) PrimaryAspCvf.getInstance(configService).make(null);

        // Side-Load column configuration variable types.
        ConfigType nameType = table.getColumns().get(0).getDefaultVariable().getConfigType();
        // Columns 0 to 3 are name, prompt, data and attributes; the table from PrimaryAspCvf must
        // have at least four columns.
        ConfigType promptType = table.getColumns().get(1).getDefaultVariable().getConfigType();
        ConfigType dataType = table.getColumns().get(2).getDefaultVariable().getConfigType();
        ConfigType attributeType = table.getColumns().get(3).getDefaultVariable().getConfigType();

        // Side-Load correct string factories for data column types.
        Map<String, ConfigVariableFactory> dataFactoryPack = new HashMap<String, ConfigVariableFactory>(4);
        // Factories are keyed by name, for example "INT", "STRING" or "STRING"+size, and
        // buildNewTableRow looks them up this way.
        for (ConfigVariableFactory factory : dataType.getFactories()) {
            dataFactoryPack.put(factory.getName(), factory);
        }

        // Bucket all the fields that have card hints on them according to the
        // title in the hint.
        Map<String, TreeSet<Field>> title2card = new HashMap<String, TreeSet<Field>>(4);
        // NOTE: The map does not keep any order, so this list keeps the titles
        // in the order in which each title is first encountered in the agent
        // configuration.
        List<String> orderedTitleList = new LinkedList<String>();
        List<Field> unhintedFields = new LinkedList<Field>();
        for (Field field : getStructure().getFields()) {
            FieldGuiCardHint hint = field.getGuiCardHint();
            if (hint != null) {
                String title = hint.getTitle();
                TreeSet<Field> fields = title2card.get(title);
                if (fields == null) {
                    // Within a title, fields are kept in FieldComparator order, and fields that
                    // compare equal are dropped.
                    fields = new TreeSet<Field>(FieldComparator.sInstance);
                    title2card.put(title, fields);
                    orderedTitleList.add(title);
                }
                fields.add(field);
            } else {
                unhintedFields.add(field);
            }
        }

        // With no hints every field becomes a row in structure order. Otherwise unhinted fields
        // come first, then each title as a header row followed by its fields.
        if (title2card.isEmpty()) {
            for (Field field : getStructure().getFields()) {
                buildNewTableRow(configService, table, field, nameType, promptType, dataFactoryPack, attributeType);
            }
        } else {
            for (Field field : unhintedFields) {
                buildNewTableRow(configService, table, field, nameType, promptType, dataFactoryPack, attributeType);
            }

            for (String rowName : orderedTitleList) {
                ConfigMultiOption attributes = (ConfigMultiOption) attributeType.getFactory().make(null);
                // A title row always gets the single attribute symbol "NoAttributes".
                attributes.addSymbol("NoAttributes");

                // Add the row to the table.
                ConfigTableRow row = table.addNewRow();

                // Build the cells by populating a single row in the tree table
                // with data about this field.
                row.getCellAtIndex(0).setConfigVariable(nameType.getFactory().make(new Object[] { null }));
                row.getCellAtIndex(1).setConfigVariable(promptType.getFactory().make(new Object[] { null }));
                row.getCellAtIndex(2).setConfigVariable(new ConfigStringFactory("TITLE", -1, ConfigFieldType.TITLE).make(new Object[] { rowName }));
                row.getCellAtIndex(3).setConfigVariable(attributes);

                for (Field field : title2card.get(rowName)) {
                    buildNewTableRow(configService, table, field, nameType, promptType, dataFactoryPack, attributeType);
                }

            }
        }

        return table;
    }

    /**
     * The cache is built on first use and is never refreshed, so option fields changed later are
     * not seen. An unknown name returns null.
     */
    private List<String> getSymbolSetForOption(String optionName) {
        if (mName2SymbolSet == null) {
            mName2SymbolSet = new HashMap<String, List<String>>(4);
            for (Field field : getStructure().getFields()) {
                FieldData fieldData = field.getData();
                if (fieldData.getFieldDataType() == 0) {
                    mName2SymbolSet.put(field.getName(), ((OptionFieldData) fieldData).getOptions());
                }
            }
        }

        return mName2SymbolSet.get(optionName);
    }

    /**
     * Adds one row for the field. Fields of type 4, unknown types, string sizes with no factory,
     * and any NullPointerException inside the switch add no row at all.
     */
    private void buildNewTableRow(ConfigurationService configService, ConfigTable table, Field field, ConfigType nameType, ConfigType promptType, Map<String, ConfigVariableFactory> dataFactoryPack, ConfigType attributeType) {
        ConfigVariable data;
        FieldData fieldData = field.getData();

        try {
            switch (fieldData.getFieldDataType()) {
                case 3:
                    data = dataFactoryPack.get("INT").make(new Object[] { ((IntegerFieldData) fieldData).getValue() });
                    break;
                case 7:
                    data = dataFactoryPack.get("FLOAT").make(new Object[] { ((FloatFieldData) fieldData).getValue() });
                    break;
                case 2:
                    BooleanFieldData bfg = (BooleanFieldData) fieldData;
                    if (bfg.isIntegral()) {
                        data = dataFactoryPack.get("BOOL").make(new Object[] { bfg.getValue() });
                    } else {
                        data = dataFactoryPack.get("BOOLEAN").make(new Object[] { bfg.getValue() });
                    }
                    break;
                case 1:
                    StringFieldData stringFieldData = (StringFieldData) fieldData;
                    // A size of -1 maps to "STRING", and any other size maps to "STRING<size>",
                    // for example "STRING32".
                    ConfigVariableFactory factory = (stringFieldData.getSize() == -1 ? dataFactoryPack.get("STRING") : dataFactoryPack.get("STRING" + stringFieldData.getSize()));
                    if (factory != null) {
                        data = factory.make(new Object[] { stringFieldData.getString() });
                    } else {
                        CAT.log("unsupportedStringLength", new Object[] { field.getName(), Integer.valueOf(stringFieldData.getSize()) });
                        return;
                    }
                    break;
                case 0:
                    ConfigSelfDefiningOption selfDefiningOption = (ConfigSelfDefiningOption) dataFactoryPack.get("OPTION").make(null);
                    if (mTypeASP != null) {
                        // With a type ASP, the symbols come from the type ASP's option field of
                        // the same name and are not saved with this option. A missing name gives
                        // null, which addAll turns into a NullPointerException, so the row is
                        // skipped.
                        selfDefiningOption.getSymbols().addAll(mTypeASP.getSymbolSetForOption(field.getName()));
                        selfDefiningOption.setSaveSymbolSet(false);
                    } else {
                        selfDefiningOption.getSymbols().addAll(((OptionFieldData) fieldData).getOptions());
                    }
                    String chosenOption = ((OptionFieldData) fieldData).getChosenOption();
                    if (chosenOption != null) {
                        selfDefiningOption.setChosenSymbol(chosenOption);
                    } else {
                        // With no chosen option the first symbol is used; an empty option list
                        // throws an exception that is not caught here.
                        selfDefiningOption.setChosenSymbol(((OptionFieldData) fieldData).getOptions().get(0));
                    }
                    data = selfDefiningOption;
                    break;

                case 6:
                    data = ((EnumFieldData) fieldData).emitConfigVariable(configService);
                    break;

                case 5:
                    FunctionFieldData functionFieldData = (FunctionFieldData) fieldData;
                    data = dataFactoryPack.get("FUNCTION").make(new Object[] { functionFieldData.getKnownName(), functionFieldData.getSharingName(), UnmarshalContext.getAgentType(),
                            UnmarshalContext.getAdapter() });
                    break;

                case 4:
                default:
                    return;
            }

        } catch (NullPointerException npe) {
            // In theory, dataFactoryPack.get should never return null;
            // however, if it does, then the propensity would be to ignore
            // these data fields.
            CAT.ignoreException("Ignoring exception", npe);
            return;
        }

        // We already have the string factory for the size of data needed.
        // We simply need to have a reference to a multioption that combines
        // all the attributes of the field into a list.
        ConfigMultiOption attributes = (ConfigMultiOption) attributeType.getFactory().make(null);
        for (FieldAttribute fieldAttr : field.getAttributes()) {
            // A null attribute value is not caught by the later null check, because trim would
            // already throw. Only the values "0" and "false", in any case, drop the attribute; an
            // empty value keeps it.
            String attributeValue = fieldAttr.getValue().trim().toLowerCase(Locale.getDefault());
            if ((attributeValue != null) && (attributeValue.length() != 0)) {
                if (attributeValue.equals("0") || attributeValue.equals("false")) {
                    continue;
                }

            }
            attributes.addSymbol(fieldAttr.getName());
        }

        // Add the row to the table.
        ConfigTableRow row = table.addNewRow();

        // Build the cells by populating a single row in the tree table
        // with data about this field.
        String fieldName = field.getName();
        row.getCellAtIndex(0).setConfigVariable(nameType.getFactory().make(new Object[] { fieldName }));
        row.getCellAtIndex(1).setConfigVariable(promptType.getFactory().make(new Object[] { field.getPrompt() }));
        row.getCellAtIndex(2).setConfigVariable(data);
        row.getCellAtIndex(3).setConfigVariable(attributes);
    }

}
