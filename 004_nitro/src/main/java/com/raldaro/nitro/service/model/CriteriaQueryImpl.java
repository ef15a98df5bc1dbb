/*
 * Builds a topology query string from a topology type and an ordered list of named criteria, and
 * maps both to and from XML. Criteria change only through methods that first call checkNotManaged.
 * Once the query is managed, getCriteria returns a read-only view. setManaged and
 * clearVersioningInfo pass on to each criterion, so the list stays in step with its owner. The XML
 * form keeps the type as a topology-type attribute and the criteria inside a criteria element.
 */
package com.raldaro.nitro.service.model;

import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;
import com.raldaro.nitro.service.sl.interfaces.model.CriteriaQuery;
import com.raldaro.nitro.service.sl.interfaces.model.QueryCriterion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class CriteriaQueryImpl extends ModelQueryImpl implements CriteriaQuery, IUnmarshallable, IMarshallable
{
	private String mTopologyType;
	private List<QueryCriterion> mCriteria;
	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";
	
	public CriteriaQueryImpl()
	{
		// Creating the list here means the add methods and the query builder never meet a null
		// list, and unmarshalling reuses it.
		mCriteria = new ArrayList<QueryCriterion>();
	}
	/**
	 * Joins the type and each criterion as name, operator and value, separated by " and ". For
	 * example, type Host with criteria (a, Equals, x, not an expression) and (b, Like, %y, an
	 * expression) yields "Host : a = 'x' and b like %y".
	 */
	public String getTopologyQuery()
	{
		StringBuilder query = new StringBuilder();
		query.append(mTopologyType);
		query.append(" : ");
		for (QueryCriterion criterion : mCriteria)
		{
			query.append(criterion.getName());
			// A comparator outside these four cases adds no operator text between the name and the
			// value.
			switch (criterion.getComparator())
			{
				case Equals: query.append(" = "); break;
				case NotEquals: query.append(" != "); break;
				case Like: query.append(" like "); break;
				case NotLike: query.append(" not like "); break;
			}
			// Plain values are wrapped in single quotes, while expression values are appended
			// exactly as given.
			if (!criterion.isExpression())
				query.append("'").append(criterion.getValue()).append("'");
			else
				query.append(criterion.getValue());
			query.append(" and ");
		}
		// strip the trailing " and "
		if (!mCriteria.isEmpty())
			query.setLength(query.length() - 5);
		return query.toString();
	}

	public String getTopologyType()
	{
		return mTopologyType;
	}
	
	public void setTopologyType(String topologyType)
	{
		checkNotManaged();
		mTopologyType = topologyType;
	}
	
	public List<QueryCriterion> getCriteria()
	{
		// When not managed, callers get the live list and can change it directly.
		return isManaged() ? Collections.unmodifiableList(mCriteria) : mCriteria;
	}

	public void addCriterion(String name, QueryCriterion.Comparator comparator, String value)
	{
		checkNotManaged();
		// This overload always creates a non-expression criterion, so its value is quoted in the
		// query text.
		QueryCriterionImpl criterion = new QueryCriterionImpl(name, comparator, value, false);
		mCriteria.add(criterion);
	}
	
	public void addCriterion(String name, QueryCriterion.Comparator comparator, String value, boolean isExpression)
	{
		checkNotManaged();
		QueryCriterionImpl criterion = new QueryCriterionImpl(name, comparator, value, isExpression);
		mCriteria.add(criterion);
	}
	
	/**
	 * Removes only the first criterion whose name matches and does nothing if none does. The break
	 * right after remove stops the for-each iterator before it sees the changed list, which would
	 * otherwise throw ConcurrentModificationException.
	 */
	public void removeCriterion(String name)
	{
		checkNotManaged();
		for (QueryCriterion criterion : mCriteria)
		{
			if (criterion.getName().equals(name))
			{
				mCriteria.remove(criterion);
				break;
			}
		}
	}
	
	protected void clearVersioningInfo()
	{
		super.clearVersioningInfo();
		// The cast relies on every element being a QueryCriterionImpl, which is what both
		// addCriterion overloads create.
		for (QueryCriterion criterion : mCriteria)
			((QueryCriterionImpl)criterion).clearVersioningInfo();
	}
	
	public void setManaged(boolean isManaged)
	{
		// Each criterion takes the same managed flag as the query, so its own setters follow the
		// same lock.
		super.setManaged(isManaged);
		for (QueryCriterion criterion : mCriteria)
			((QueryCriterionImpl)criterion).setManaged(isManaged);
	}
	
	public static CriteriaQueryImpl JiBX_MonitoringPolicies_newinstance_4_0(UnmarshallingContext ctx) throws JiBXException
	{
		return new CriteriaQueryImpl();
	}
	
	public final CriteriaQueryImpl JiBX_MonitoringPolicies_unmarshalAttr_4_0(UnmarshallingContext ctx) throws JiBXException
	{
		ctx.pushTrackedObject(this);
		// Reads the topology-type attribute; if it is missing, the type stays null.
		mTopologyType = ctx.attributeText(null, "topology-type", null);
		ctx.popObject();
		return this;
	}
	
	public final CriteriaQueryImpl JiBX_MonitoringPolicies_unmarshal_4_0(UnmarshallingContext ctx) throws JiBXException
	{
		ctx.pushObject(this);
		ctx.parsePastStartTag(null, "criteria");
		// Reuses the list made in the constructor and builds one through the adapter only if it is
		// null. Whatever list the adapter returns replaces the field.
		List criteria = mCriteria;
		if (criteria == null)
			criteria = JiBX_MungeAdapter.JiBX_cartridge_jibx_newinstance_1_0(ctx);
		mCriteria = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_40(criteria, ctx);
		ctx.parsePastCurrentEndTag(null, "criteria");
		ctx.popObject();
		return this;
	}
	
	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
	{
		ctx.getUnmarshaller(149).unmarshal(this, ctx);
	}
	
	public final void JiBX_MonitoringPolicies_marshalAttr_4_0(MarshallingContext ctx) throws JiBXException
	{
		ctx.pushObject(this);
		// A null type is left out rather than written as an empty attribute.
		if (mTopologyType != null)
			ctx.attribute(0, "topology-type", mTopologyType);
		ctx.popObject();
	}
	
	public final void JiBX_MonitoringPolicies_marshal_4_0(MarshallingContext ctx) throws JiBXException
	{
		ctx.pushObject(this);
		// The criteria element is always written, even when the list is empty.
		ctx.startTag(0, "criteria");
		JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_40(mCriteria, ctx);
		ctx.endTag(0, "criteria");
		ctx.popObject();
	}
	
	public void marshal(IMarshallingContext ctx) throws JiBXException
	{
		ctx.getMarshaller(149, "com.raldaro.nitro.service.model.CriteriaQueryImpl").marshal(this, ctx);
	}
	
	/**
	 * Must stay equal to the 149 used by marshal and unmarshal.
	 */
	public int JiBX_getIndex()
	{
		return 149;
	}
}
