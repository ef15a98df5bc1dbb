package com.raldaro.nitro.service.config.model.agent.fgl4;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IMarshallingContext;
import org.junit.Test;

/**
 * A secondary ASP is written as the configuration stores it and read back through the
 * transformer.
 */
public class Fgl4ConfigTransformerTest
{
    @Test
    public void keepsTheKnownNameOfASecondaryAsp() throws Exception
    {
        SecondaryAsp asp = readBack(secondaryAsp(new Field("mount", null, "Mount point",
            new StringFieldData("/", 128, false), null)));

        assertEquals("FileSystems", asp.getKnownName());
    }

    @Test
    public void readsBackAFieldWithoutData() throws Exception
    {
        SecondaryAsp asp = readBack(secondaryAsp(
            new Field("mount", null, "Mount point", new StringFieldData("/", 128, false), null),
            new Field("note", null, "Note", null, null)));

        assertEquals("mount", asp.getStructure().getFields().get(0).getName());
        assertEquals(1, asp.getStructure().getFields().size());
    }

    private static SecondaryAsp secondaryAsp(Field... fields)
    {
        Structure structure = new Structure(new ArrayList<Field>(Arrays.asList(fields)));
        List<Value> values = new ArrayList<Value>();
        values.add(new StringValue("mount", "/var", fields[0]));
        List<Row> rows = new ArrayList<Row>();
        rows.add(new Row(structure, values));
        return new SecondaryAsp("Mounts", "FileSystems", structure, new ValueList(structure, rows));
    }

    private static SecondaryAsp readBack(SecondaryAsp asp) throws Exception
    {
        IMarshallingContext mctx = BindingDirectory.getFactory(Asp.class).createMarshallingContext();
        StringWriter writer = new StringWriter();
        mctx.marshalDocument(asp, "UTF-8", null, writer);
        return (SecondaryAsp) new Fgl4ConfigTransformer().getSpecializedRoot(null, writer.toString());
    }
}
