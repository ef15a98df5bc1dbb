/*
 * Evaluates a topology path expression in memory. The root is resolved through IMTopRoot, then
 * each simple property name in the path is followed from the current objects, and an optional
 * qualifier filters the topology objects that remain. The same root-then-members walk is repeated
 * over types instead of objects. That walk predicts the resulting type, whether the result can
 * hold several objects, and which types and derived properties the expression depends on.
 * getTouchedTopologyTypes reads and overwrites the environment's context type as it walks, so
 * getChangeSensitiveTouchedTopologyTypes resets it first.
 */
package com.raldaro.nitro.service.query.parser.walker.inmemory;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.query.parser.ir.AbstractQualifier;
import com.raldaro.nitro.service.query.parser.ir.TopPath;
import com.raldaro.nitro.service.query.parser.ir.TopPathFunctionMember;
import com.raldaro.nitro.service.query.parser.ir.TopPathMember;
import com.raldaro.nitro.service.query.parser.ir.TopPathSimpleMember;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IMTopPath implements IMTopEvaluator {
    private TopPath mPath;

    public IMTopPath(TopPath path) {
        mPath = path;
    }


    /**
     * Works in place on the root result's own collections, so each member rewrites workingSet and
     * propertyObjects instead of building a new result. For example, say the root yields A and B,
     * and "hosts" is [H1, H2] on A and null on B. The step collects {H1, H2}, marks the result
     * hasNull, and H1 and H2 become the working set for the next member.
     */
    @SuppressWarnings("unchecked")
    @Override
    public IMTopResult perform(IMEnvironment env) {
        IMTopResult result = new IMTopRoot(mPath.getRoot()).perform(env);
        List<TopPathMember> propertyPath = mPath.getPropertyPath();
        if (propertyPath != null && !propertyPath.isEmpty()) {
            Collection<TopologyObject> workingSet = result.getTopObjs();
            List propertyObjects = result.getPropertyObjects();
            propertyObjects.clear();


            Set propertySet = null;


            for (TopPathMember property : propertyPath) {
                // A new set for each member keeps insertion order and collapses a value reached
                // from several objects into one entry.
                propertySet = new LinkedHashSet(4);
                if (property instanceof TopPathSimpleMember) {
                    String propertyName = ((TopPathSimpleMember) property).getValue();


                    for (TopologyObject topObj : workingSet) {
                        Object prop = topObj.get(propertyName);
                        if (prop != null) {


                            // Multi-valued properties are flattened, so their elements, not the
                            // collection itself, feed the next step.
                            if (prop instanceof Collection<?>) {
                                propertySet.addAll((Collection<?>) prop);
                            } else {
                                propertySet.add(prop);
                            }
                        } else {
                            // A missing value does not stop the walk; it is only recorded on the
                            // result.
                            result.setHasNull();
                        }
                    }


                    // When no object has the property, evaluation ends here with an empty result
                    // flagged hasNull, and the qualifier is skipped.
                    if (propertySet.isEmpty()) {
                        result = new IMTopResult();
                        result.setHasNull();
                        return result;
                    }


                    // Topology objects continue along the path; any other value is kept as a plain
                    // property value.
                    workingSet.clear();
                    propertyObjects.clear();
                    for (Object propertyObj : propertySet) {
                        if (propertyObj instanceof TopologyObject) {
                            workingSet.add((TopologyObject) propertyObj);
                        } else {
                            propertyObjects.add(propertyObj);
                        }
                    }
                } else if (property instanceof TopPathFunctionMember) {
                    throw new UnsupportedOperationException("path function members not yet supported");
                } else {
                    throw new UnsupportedOperationException(property.getClass().getName());
                }
            }


            // If the last member reached plain values, the topology objects are dropped so the
            // result holds values only.
            if (!propertyObjects.isEmpty()) {
                result.getTopObjs().clear();
            }
        }


        /* Now we have the set of objects identified by the path
        apply the qualifier against each one and remove those not matching */
        AbstractQualifier qualifier = mPath.getQualifier();
        if (qualifier != null) {
            // The qualifier filters topology objects only, so plain values are dropped; a path
            // ending in plain values yields an empty result here.
            result.getPropertyObjects().clear();
            Collection<TopologyObject> workingSet = new LinkedList<TopologyObject>();
            for (TopologyObject contextObj : result.getTopObjs()) {
                // Each object is tested in a context-free copy of the environment whose context
                // holds just that object.
                IMEnvironment qEnv = env.contextFreeClone();
                qEnv.getContext().add(contextObj);
                if (new IMQualifier(qualifier).perform(qEnv)) {
                    workingSet.add(contextObj);
                }
            }


            result.getTopObjs().clear();
            result.getTopObjs().addAll(workingSet);
        }
        return result;
    }


    /**
     * Returns true when the path may resolve to more than one object. The result stays single only
     * if the root is single and no step is a many-valued property. A member that can't be typed,
     * being non-simple or an unknown property, answers true. A set-valued path still counts as
     * single when its qualifier fixes every identity property of the final type.
     */
    @Override
    public boolean detectSetResolution(IMEnvironment env) {
        IMTopRoot rootEval = new IMTopRoot(mPath.getRoot());
        boolean haveSingleton = true;


        if (rootEval.detectSetResolution(env)) {
            haveSingleton = false;
        }


        TopologyType type = rootEval.getResolvedTopologyType(env);


        for (TopPathMember member : mPath.getPropertyPath()) {
            if (!(member instanceof TopPathSimpleMember))
                return true;


            String propertyName = ((TopPathSimpleMember) member).getValue();


            TopologyProperty p = type.getProperty(propertyName);
            if (p == null)
                return true;
            if (p.isMany())
                haveSingleton = false;
            type = (TopologyType) p.getType();
        }
        if (haveSingleton)
            return false;


        /* Home type along property path */
        Collection<TopologyProperty> idProps = type.getIdentityProperties();
        if (idProps.isEmpty())
            return true;


        // Sized so the default 0.75 load factor causes no rehash: 5 identity properties give
        // capacity 7, which holds 5.25 entries.
        Set<String> identityProperties = new HashSet<String>((int) (idProps.size() * 1.4));
        for (TopologyProperty p : idProps) {
            identityProperties.add(p.getName());
        }
        // if the qualifier contains identity qualifiers for every identity property of the home type, we will get back FALSE
        env = env.contextFreeClone();
        env.setContextType(type);
        // The return below relies on this call removing each identity property the qualifier
        // fixes; any name left over means several objects can still match.
        new IMQualifier(mPath.getQualifier()).eatIdentityQualifiers(identityProperties);


        return !identityProperties.isEmpty();
    }


    /**
     * Follows property types from the root's type. A member that can't be typed ends the walk and
     * returns the last type resolved instead of throwing, so root type T with an unknown first
     * property yields T.
     */
    @Override
    public TopologyType getResolvedTopologyType(IMEnvironment env) {
        TopologyType type = new IMTopRoot(mPath.getRoot())
                .getResolvedTopologyType(env);
        for (TopPathMember member : mPath.getPropertyPath()) {
            if (!(member instanceof TopPathSimpleMember))
                return type;// do not throw exception


            String propertyName = ((TopPathSimpleMember) member).getValue();


            TopologyProperty p = type.getProperty(propertyName);
            if (p == null)
                return type;// do not throw exception here either
            type = (TopologyType) p.getType();
        }
        return type;
    }


    public Collection<TopologyType> getBaseTopologyTypes(IMEnvironment env) {
        return new IMTopRoot(mPath.getRoot()).getBaseTopologyType(env);
    }


    /**
     * The root call sets the environment's context type, and this walk starts from it. When the
     * root leaves it null, only the root's types are returned and the qualifier is skipped.
     * Non-simple members throw here, unlike in the other type walks.
     */
    @Override
    public Collection<TopologyType> getTouchedTopologyTypes(IMEnvironment env, Map<TopologyType, Set<TopologyProperty>> changeSensitiveDynamicProperties) {
        Collection<TopologyType> types = new IMTopRoot(mPath.getRoot()).getTouchedTopologyTypes(env, changeSensitiveDynamicProperties);
        TopologyType topologyObjType = env.getTopologyService().getType("TopologyObject");
        TopologyType currentType = env.getContextType();
        if (currentType == null) {
            return types;
        }
        for (TopPathMember member : mPath.getPropertyPath()) {
            if (!(member instanceof TopPathSimpleMember))
                throw new UnsupportedOperationException("Unsupported Topology Path member class: " + member.getClass().getName());
            TopPathSimpleMember simpleMember = (TopPathSimpleMember) member;
            TopologyProperty p = currentType.getProperty(simpleMember.getValue());
            // A derived property is registered for the current type and each descendant, so a
            // change to it on an instance of any subtype is noticed.
            if (p.isDerived()) {
                List<TopologyType> typeSet = new LinkedList<TopologyType>();
                typeSet.add(currentType);
                typeSet.addAll(env.getTopologyService().getDescendentTypes(currentType));
                for (TopologyType type : typeSet) {
                    Set<TopologyProperty> dynamicProperties = changeSensitiveDynamicProperties.get(type);
                    if (dynamicProperties == null) {
                        dynamicProperties = new LinkedHashSet<TopologyProperty>(4);
                        changeSensitiveDynamicProperties.put(type, dynamicProperties);
                    }
                    dynamicProperties.add(p);
                }
            }
            currentType = p.getTopologyType();
            // The walk stops at the first property whose type is not a TopologyObject type; that
            // type is neither added nor made the context.
            if (!topologyObjType.isAssignableFrom(currentType)) {
                break;
            }
            // Kept in the environment so the qualifier below resolves against the type the path
            // ends on.
            env.setContextType(currentType);
            types.add(currentType);
            types.addAll(env.getTopologyService().getDescendentTypes(currentType));
        }
        types.addAll(new IMQualifier(mPath.getQualifier()).getTouchedTopologyTypes(env, changeSensitiveDynamicProperties));
        return types;
    }


    @Override
    public boolean detectScope() {
        if (new IMTopRoot(mPath.getRoot()).detectScope()) {
            return true;
        }


        return new IMQualifier(mPath.getQualifier()).detectScope();
    }


    public Collection<TopologyType> getAddSubSensitiveTouchedTopologyTypes(IMEnvironment env) {
        Collection<TopologyType> addSubTypes = new LinkedList<TopologyType>();
        addSubTypes.addAll(getBaseTopologyTypes(env));
        addSubTypes.addAll(new IMQualifier(mPath.getQualifier()).getAddSubSensitiveTouchedTopologyTypes(env));
        return addSubTypes;
    }


    public Collection<TopologyType> getChangeSensitiveTouchedTopologyTypes(IMEnvironment env, Map<TopologyType, Set<TopologyProperty>> changeSensitiveDynamicProperties) {
        // Clears the context so the root starts its type walk from an empty state; the list
        // returned is a copy of the collected types.
        env.getContext().clear();
        env.setContextType(null);
        return new LinkedList<TopologyType>(getTouchedTopologyTypes(env, changeSensitiveDynamicProperties));
    }


    public List<TopologyType> verify(IMEnvironment env) {
        return null;
    }


    @Override
    public boolean detectTopologyTypeRegex(IMEnvironment env) {
        // True if the root or the qualifier selects types by regular expression.
        IMTopRoot rootEval = new IMTopRoot(mPath.getRoot());
        if (rootEval.detectTopologyTypeRegex(env)) {
            return true;
        }
        return new IMQualifier(mPath.getQualifier()).detectTopologyTypeRegex(env);
    }
}
