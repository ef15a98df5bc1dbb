package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;
import com.raldaro.nitro.upgrade.policy.script.JiBX_ReadScript_v1020MungeAdapter;

import java.util.LinkedList;
import java.util.List;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/***
 * A row is. . . .yes. . .a row. . .of data. Specifically, a row of the data
 * provided to a Value List. By considering ValueList functionality in the
 * abstract way, it enforces modularity and genericity and thus avoids
 * forstalling prior to knowing it is the correct course of action. In
 * particular, this abstract modularized approach allows the ValueList based
 * parsing to become a concrete strategy to a abstract algorithm in case future
 * cycles of the agent code come along that use a different named parsing
 * algorithm that still provides the same pragmatic function.
 */
public class Row extends AbstractFgl4ConfigObject implements IUnmarshallable, IMarshallable {

    /**
     * Row values are kept in order. The constructor takes a copy, but getRowSet hands out the live
     * list.
     */
    private LinkedList<Value> mRowSet;

    private Structure mStructure;

    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.auditing.JiBX_MonitoringPoliciesFactory|";

    /**
     * Instantiate an empty row.
     */
    public Row() {
        this(new LinkedList<Value>());
    }

    /**
     * Instantiate a row based on a rowset. This variant requires the creation
     * of either the location directive or parsing sequence to have already been
     * done otherwise to put it back into the structure means having to rebuild
     * the agent configuration on the fly. Use sparingly!
     *
     * @param rowSet
     *            Ordered list of row values stored in this object instance.
     */
    public Row(List<Value> rowSet) {
        this(null, rowSet);
    }

    public Row(Structure structure, List<Value> rowSet) {
        this(structure, rowSet, null);
    }

    /**
     * Instantiate a row based on a rowset for use with an unmarshaling. This
     * variant requires the creation of either the location directive or parsing
     * sequence to have already been done otherwise to put it back into the
     * structure means having to rebuild the agent configuration on the fly. Use
     * sparingly!
     *
     * @param rowSet
     *            Ordered list of row values stored in this object instance.
     */
    public Row(Structure structure, List<Value> rowSet, List<String> comments) {
        // The comments argument is ignored.
        mStructure = structure;
        mRowSet = new LinkedList<Value>(rowSet);
    }

    public Structure getStructure() {
        return mStructure;
    }

    public void setStructure(Structure structure) {
        mStructure = structure;
    }

    /**
     * Provide the values held by this row.
     *
     * @return the list of row values held by this instance.
     */
    public List<Value> getRowSet() {
        return mRowSet;
    }

    @Override
    public ConfigVariable emitConfigVariable(ConfigurationService configService) {
        // A Row has no config variable of its own; SecondaryAsp reads its values directly instead.
        throw new UnsupportedOperationException();
    }

    /**
     * JiBX Helper routine responsible for creating the instance to be
     * populated by unmarshalling.
     *
     *
     * @param row
     *            Instance to populate. If null, then a new Row instance is
     *            created.
     * @param ctx
     *            Current unmarshalling context instance.
     *
     * @return Instance to be populated from the data stream.
     *
     * @throws JiBXException
     *             Any (possibly) unmarshal condition that prohibited a clean de-
     *             serialization.
     */
    public static Row JiBX_MonitoringPolicies_newinstance_3_0(Row row, UnmarshallingContext ctx) throws JiBXException
    {

        // An existing instance is reused, so unmarshalling can fill a Row that was made
        // beforehand.
        if (row == null) { row = new Row(); }
        return row;
    }

    /**
     * JiBX Helper routine responsible for <B>de-serializing</B> an element into
     * the JAVA Object format.
     *
     * @param row
     *            Instance to populate.
     * @param ctx
     *            Current unmarshalling context instance.
     *
     * @return Unmarshaled instance read from the data stream.
     *
     * @throws JiBXException
     *             Any (possibly) unmarshal condition that prohibited a clean de-
     *             serialization.
     */
    public static Row JiBX_MonitoringPolicies_unmarshal_3_0(Row row,
            UnmarshallingContext ctx) throws JiBXException {

        // The tracked object must be popped after the row set is read, so pushes and pops stay
        // paired on the context stack.
        ctx.pushTrackedObject(row);

        //
        // NB: Array parsers shielded via "newinstance" fetches. Data structures must be
        // unshielded back into the JAVA Objects
        //
        row.mRowSet = JiBX_ReadScript_v1020MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_39(

        JiBX_ReadScript_v1020MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_36(row.mRowSet, ctx), ctx);

        ctx.popObject();
        return row;
    }

    /**
     * JiBX Helper routine responsible for <B>de-serializing</B> an element into
     * the JAVA Object format.
     *
     * @param ictx
     *            Current unmarshalling context instance.
     * @throws JiBXException
     *             Any (possibly) unmarshal condition that prohibited a clean de-
     *             serialization.
     */
    public void unmarshal(IUnmarshallingContext ictx) throws JiBXException {

        // This dispatches through the unmarshaller registered under this class name, which must
        // match JiBX_getName.
        ictx.getUnmarshaller("com.raldaro.nitro.service.config.model.agent.fgl4.Row").unmarshal(this, ictx);
    }

    /**
     * JiBX Helper routine responsible for <B>de-serializing</B> an element into
     * the JAVA Object format.
     *
     * @return Type of object unmarshaled.
     */
    public String JiBX_getName() {
        return "com.raldaro.nitro.service.config.model.agent.fgl4.Row";
    }

    /**
     * JiBX Helper routine responsible for <B>serializing</B> an element out of
     * the JAVA Object format.
     *
     * @param row
     *            Instance responsible for containing the primitive BIND classes.
     *
     * @param ctx
     *            Current marshalling context instance.
     *
     * @throws JiBXException
     *             Any (possibly) marshalling condition that prohibited a clean
     *            serialization.
     */
    public static void JiBX_MonitoringPolicies_marshal_3_0(
            Row row, MarshallingContext ctx) throws JiBXException {

        // The push here is paired with the pop below; an exception between them skips the pop.
        ctx.pushObject(row);

        JiBX_ReadScript_v1020MungeAdapter.JiBX_MonitoringPolicies_marshal_1_39(row.mRowSet, ctx);

        ctx.popObject();
    }

    /**
     * JiBX Helper routine responsible for <B>serializing</B> an element out of
     * the JAVA Object format.
     *
     * @param ictx
     *            Current marshalling context instance.
     *
     * @throws JiBXException
     *             Any (possibly) marshalling condition that prohibited a clean
     *            serialization.
     */
    public void marshal(IMarshallingContext ictx) throws JiBXException {
        ictx.getMarshaller("com.raldaro.nitro.service.config.model.agent.fgl4.Row").marshal(this, ictx);
    }
}
