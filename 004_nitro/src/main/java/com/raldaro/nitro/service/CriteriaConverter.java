/*
 * Translates a NitroCriteria query description into a Hibernate Criteria for a given session and
 * entity class. getHibernateCriteria copies paging first, then orderings, then restrictions, then
 * an optional projection onto a new Criteria, handing each piece to a private converter. The
 * criterion and projection converters call themselves on nested logical, negated and list nodes,
 * so a tree of any depth becomes the matching Hibernate structure. No state is kept between calls.
 */
package com.raldaro.nitro.service;

import com.raldaro.nitro.service.criterion.NitroAggregateProjection;
import com.raldaro.nitro.service.criterion.NitroBetweenExpression;
import com.raldaro.nitro.service.criterion.NitroCriteria;
import com.raldaro.nitro.service.criterion.NitroCriterion;
import com.raldaro.nitro.service.criterion.NitroInExpression;
import com.raldaro.nitro.service.criterion.NitroLogicalExpression;
import com.raldaro.nitro.service.criterion.NitroNotExpression;
import com.raldaro.nitro.service.criterion.NitroOrder;
import com.raldaro.nitro.service.criterion.NitroProjection;
import com.raldaro.nitro.service.criterion.NitroProjectionList;
import com.raldaro.nitro.service.criterion.NitroSimpleExpression;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class CriteriaConverter {

	public static Criteria getHibernateCriteria(NitroCriteria criteria,Session session,
			Class clazz) {
		Criteria hibCriteria = session.createCriteria(clazz);

		// A maximum of zero or less means no limit, so the Hibernate default is left alone; for
		// example, getMaxResults() of 0 skips setMaxResults.
		if (criteria.getMaxResults()>0){
			hibCriteria.setMaxResults(criteria.getMaxResults());
		}

		// The first-result offset is applied unconditionally, so 0 starts at the first row.
		hibCriteria.setFirstResult(criteria.getFirstResult());

		for (NitroOrder order : criteria.getOrderEntries()) {
			hibCriteria.addOrder(convertOrder(order));
		}

		// Each top-level criterion is added on its own, and Hibernate ANDs criteria added this
		// way.
		for (NitroCriterion criterion : criteria.getCriterionEntries()) {
			hibCriteria.add(convertCriterion(criterion));
		}
		// Without a projection, the query returns whole entity instances rather than selected or
		// aggregated values.
		if(criteria.getProjection()!=null)
		{
			Projection hibProjection = convertProjection(criteria.getProjection());
			hibCriteria.setProjection(hibProjection);
		}
		return hibCriteria;
	}

	private static Projection convertProjection(NitroProjection projection) {
		// List elements are converted one by one in their original order, and nested lists are
		// handled by recursion.
		if(projection instanceof NitroProjectionList)
		{
			NitroProjectionList nitroProjectionsList = (NitroProjectionList)projection;
			ProjectionList hibProjections = Projections.projectionList();
			for(NitroProjection nitroProjection: nitroProjectionsList.getElements())
			{
				hibProjections.add(convertProjection(nitroProjection));
			}
			return hibProjections;
		}

		if(projection instanceof NitroAggregateProjection)
		{
			NitroAggregateProjection aggrProjection = (NitroAggregateProjection)projection;
			// The count case ignores the property name and counts rows; avg, max, min and sum
			// apply to the named property.
			switch(aggrProjection.getAggregate())
			{
				case count:
					return Projections.rowCount();
				case avg:
					return Projections.avg(aggrProjection.getPropertyName());
				case max:
					return Projections.max(aggrProjection.getPropertyName());
				case min:
					return Projections.min(aggrProjection.getPropertyName());
				case sum:
					return Projections.sum(aggrProjection.getPropertyName());
			}
		}

		// Any other projection kind, or an aggregate not handled above, yields null here.
		return null;
	}

	private static Criterion convertCriterion(NitroCriterion criterion) {
		// Each instanceof test runs independently and assigns o, so an unrecognised criterion type
		// leaves o null.
		Object o = null;

		if (criterion instanceof NitroLogicalExpression) {
			NitroLogicalExpression nle = (NitroLogicalExpression) criterion;
			// Both sides are converted recursively before combining, and any operator other than
			// AND becomes OR; for example, a AND (NOT b) becomes Restrictions.and(a,
			// Restrictions.not(b)).
			if (nle.getOp() == NitroLogicalExpression.Expression.AND) {
				o = Restrictions.and(convertCriterion(nle.getLhs()),
						convertCriterion(nle.getRhs()));
			} else {
				o = Restrictions.or(convertCriterion(nle.getLhs()),
						convertCriterion(nle.getRhs()));
			}
		}
		if (criterion instanceof NitroNotExpression) {
			NitroNotExpression ne = (NitroNotExpression) criterion;
			o = Restrictions.not(convertCriterion(ne.getCriterion()));
		}

		if (criterion instanceof NitroInExpression) {
			NitroInExpression ne = (NitroInExpression) criterion;
			o = Restrictions.in(ne.getPropertyName(), ne.getValues());
		}

		if (criterion instanceof NitroBetweenExpression) {
			NitroBetweenExpression nbe = (NitroBetweenExpression) criterion;
			o = Restrictions.between(nbe.getPropertyName(), nbe.getLo(), nbe
					.getHi());
		}

		if (criterion instanceof NitroSimpleExpression) {
			NitroSimpleExpression nse = (NitroSimpleExpression) criterion;
			switch (nse.getExpression()) {
			case EQ:
				o = Restrictions.eq(nse.getPropertyName(),nse.getValue());
				break;
			case GE:
				o = Restrictions.ge(nse.getPropertyName(),nse.getValue());
				break;
			case GT:
				o = Restrictions.gt(nse.getPropertyName(),nse.getValue());
				break;
			case LE:
				o = Restrictions.le(nse.getPropertyName(),nse.getValue());
				break;
			// The value is passed as given, so any LIKE wildcards must already be part of it.
			case LIKE:
				o = Restrictions.like(nse.getPropertyName(),nse.getValue());
				break;
			case LT:
				o = Restrictions.lt(nse.getPropertyName(),nse.getValue());
				break;
			case NE:
				o = Restrictions.ne(nse.getPropertyName(),nse.getValue());
				break;
			}
		}

		return (Criterion) o;
	}

	private static Order convertOrder(NitroOrder order) {
		Order hibOrder = null;
		if (order.isAscending()) {
			hibOrder = Order.asc(order.getPropertyName());
		} else {
			hibOrder = Order.desc(order.getPropertyName());
		}
		// ignoreCase changes the Order object in place, so its return value is not needed.
		if (order.isIgnoreCase()) {
			hibOrder.ignoreCase();
		}
		return hibOrder;
	}

}
