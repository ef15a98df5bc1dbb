/*
 * Resolves the start of a topology path by dispatching on the kind of root. A nested path is
 * handed to IMTopPath, and the other kinds are a handle ($scope or $object), a set function
 * ($objectsById or $objectsByType) or a type name. Each method repeats this dispatch to answer one
 * question: which objects the root yields, whether it can yield many, what type it resolves to, or
 * which types it depends on. Set function names are lowercased with Locale.ENGLISH before
 * comparison, so they match case-insensitively, while handle names must match exactly.
 * getTouchedTopologyTypes also stores the root's type as the environment's context type, which
 * IMTopPath reads next.
 */
package com.raldaro.nitro.service.query.parser.walker.inmemory;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.query.parser.ir.FunctionParam;
import com.raldaro.nitro.service.query.parser.ir.FunctionRegexParam;
import com.raldaro.nitro.service.query.parser.ir.FunctionStringParam;
import com.raldaro.nitro.service.query.parser.ir.TopHandle;
import com.raldaro.nitro.service.query.parser.ir.TopHandleSet;
import com.raldaro.nitro.service.query.parser.ir.TopPath;
import com.raldaro.nitro.service.query.parser.ir.TopRoot;
import com.raldaro.nitro.service.query.parser.ir.TopType;
import com.raldaro.nitro.service.query.parser.walker.TypeMatcher;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class IMTopRoot implements IMTopEvaluator {
    /**
     * Set function names are lowercased before being compared with these, so these constants must
     * stay lowercase to match.
     */
    public static final String sObjectsByType = "objectsbytype";
    public static final String sObjectsById = "objectsbyid";
    public static final String sObject = "object";
    public static final String sScope = "scope";
    public static final String sType = "type";
    private TopRoot mRoot;

    public IMTopRoot(TopRoot root) {
        mRoot = root;
    }


    /**
     * get the objects associated with the root
     *
     * @param env the environment of evaluation
     * @return the top objects associated to the root as a delegate result object
     */
    @Override
    public IMTopResult perform(IMEnvironment env) {
        if (mRoot instanceof TopPath) {
            return new IMTopPath((TopPath) mRoot).perform(env);
        } else if (mRoot instanceof TopHandle) {
            TopHandle rootHandle = (TopHandle) mRoot;
            String name = rootHandle.getFunctionName();


            List<FunctionParam> params = rootHandle.getFunctionParams();
            // Handles take no parameters; even an empty list is refused, since only null counts as
            // unparameterized.
            if (params != null) {
                throw new UnsupportedOperationException("Parameterized functions not yet supported");
            }
            // The scope or context collection is copied into the result, so path steps that clear
            // it leave the environment alone.
            if (name.equals(sScope)) {
                return new IMTopResult(env.getScope());
            }
            if (name.equals(sObject)) {
                return new IMTopResult(env.getContext());
            }
            throw new UnsupportedOperationException("Unsupported function: " + name);
        } else if (mRoot instanceof TopHandleSet) {
            TopHandleSet rootSet = (TopHandleSet) mRoot;
            String name = rootSet.getFunctionName().toLowerCase(Locale.ENGLISH);


            List<FunctionParam> params = rootSet.getFunctionParams();


            if (params == null) {
                throw new UnsupportedOperationException("$" + rootSet.getFunctionName() + "() must be parameterized");
            }
            TopologyServiceMBean topServ = env.getTopologyService();


            Set<TopologyObject> objs = new LinkedHashSet<TopologyObject>(4);
            // Ids with no matching object are skipped, so only unknown ids give an empty result. A
            // non-string parameter throws when it is reached, after the earlier ids have been
            // looked up.
            if (name.equals(sObjectsById)) {
                for (FunctionParam fp : params) {
                    if (fp instanceof FunctionStringParam) {
                        TopologyObject topObj = topServ.getObject(((FunctionStringParam) fp).getValue());
                        if (topObj != null)
                            objs.add(topObj);
                    } else
                        throw new UnsupportedOperationException("$" + rootSet.getFunctionName() + "() only supports simple string parameters");
                }
                return new IMTopResult(objs);
            } else if (name.equals(sObjectsByType)) {
                Set<TopologyObject> result = new HashSet<TopologyObject>(71);


                verifyParams(params, rootSet.getFunctionName());


                // The string parameters become the set of matching types; no ancestor is wanted
                // here, so no box is passed.
                Set<TopologyType> typeSet = TypeMatcher.v().getTypeSet(topServ, params, null, false);


                for (TopologyType type : typeSet) {
                    result.addAll(topServ.getObjectsOfType(type));
                }


                return new IMTopResult(result);
            }


            throw new UnsupportedOperationException("Unsupported function: " + rootSet.getFunctionName() + "()");
        } else if (mRoot instanceof TopType) {
            TopologyServiceMBean topServ = env.getTopologyService();


            TopologyType rootType = topServ.getType(((TopType) mRoot).getName());


            Set<TopologyType> rootTypes = new LinkedHashSet<TopologyType>(4);
            // Descendants are included so a type name also matches objects of its subtypes, and
            // the LinkedHashSet drops objects reached through more than one type.
            rootTypes.addAll(topServ.getDescendentTypes(rootType));
            rootTypes.add(rootType);


            Set<TopologyObject> objs = new LinkedHashSet<TopologyObject>(4);
            for (Iterator<TopologyType> rit = rootTypes.iterator(); rit.hasNext(); ) {
                objs.addAll(topServ.getObjectsOfType(rit.next()));
            }
            return new IMTopResult(objs);
        }


        throw new UnsupportedOperationException(mRoot.getClass().getName());
    }


    /**
     * A handle is one object, while a type name or $objectsByType is a set. $objectsById counts as
     * a set only with more than one parameter, so one id gives false and two give true. Any other
     * set function name throws.
     */
    @Override
    public boolean detectSetResolution(IMEnvironment env) {
        if (mRoot instanceof TopPath) {
            return new IMTopPath((TopPath) mRoot).detectSetResolution(env);
        }


        if (mRoot instanceof TopHandle) {
            return false;
        } else if (mRoot instanceof TopType) {
            return true;
        } else if (mRoot instanceof TopHandleSet) {
            TopHandleSet rootSet = (TopHandleSet) mRoot;
            String name = rootSet.getFunctionName().toLowerCase(Locale.ENGLISH);


            if (name.equals(sObjectsByType)) {
                return true;
            } else if (name.equals(sObjectsById)) {
                return rootSet != null && rootSet.getFunctionParams().size() > 1;
            } else {
                throw new UnsupportedOperationException("Unsupported object set definition: $" + name);
            }
        }


        throw new UnsupportedOperationException("Unsupported type of topology path root: " + mRoot.getClass().getName());
    }


    /**
     * For $objectsById the type is folded over the objects found with TypeMatcher's least common
     * ancestor, starting from null. If nothing is found, or the function name is neither set
     * function, the top topology type named by TypeMatcher is returned.
     */
    @Override
    public TopologyType getResolvedTopologyType(IMEnvironment env) {
        if (mRoot instanceof TopPath) {
            return new IMTopPath((TopPath) mRoot).getResolvedTopologyType(env);
        } else if (mRoot instanceof TopHandle) {
            return (((TopHandle) mRoot).isScope()) ? env.getScopingType() : env.getContextType();
        } else if (mRoot instanceof TopType) {
            return env.getTopologyService().getType(((TopType) mRoot).getName());
        } else if (mRoot instanceof TopHandleSet) {
            TopHandleSet rootSet = (TopHandleSet) mRoot;
            TopologyType leastCommonAncestor = null;
            String name = rootSet.getFunctionName().toLowerCase(Locale.ENGLISH);


            if (name.equals(sObjectsById)) {
                for (FunctionParam fp : rootSet.getFunctionParams()) {
                    if (fp instanceof FunctionStringParam) {
                        TopologyObject topObj = env.getTopologyService().getObject(((FunctionStringParam) fp).getValue());
                        if (topObj != null) {
                            leastCommonAncestor = TypeMatcher.v().getLeastCommonAncestor(topObj.getTopologyType(), leastCommonAncestor);
                        }
                    } else {
                        throw new UnsupportedOperationException("$" + rootSet.getFunctionName() + " has unsupported parameter type: " + fp.getClass().getName());
                    }
                }
            } else if (name.equals(sObjectsByType)) {
                TopologyServiceMBean topServ = env.getTopologyService();


                List<FunctionParam> params = rootSet.getFunctionParams();


                verifyParams(params, rootSet.getFunctionName());


                // One-element array used as an out parameter: getTypeSet writes the ancestor of
                // the matched types into slot 0.
                TopologyType[] leastCommonAncestorBox = {null};
                TypeMatcher.v().getTypeSet(topServ, params, leastCommonAncestorBox, true);
                leastCommonAncestor = leastCommonAncestorBox[0];
            }


            return (leastCommonAncestor != null) ? leastCommonAncestor : env.getTopologyService().getType(TypeMatcher.v().getTopTopologyTypeName());
        }


        throw new UnsupportedOperationException("Unsupported type of topology path root: " + mRoot.getClass().getName());
    }


    /**
     * Returns the root type with all its descendants, while $objectsByType returns its matched
     * type set directly. Unlike getResolvedTopologyType, there is no fallback to the top type.
     * $objectsById with no objects found, or an unknown set function, leaves rootType null and
     * gives an empty set.
     */
    public Collection<TopologyType> getBaseTopologyType(IMEnvironment env) {
        if (mRoot instanceof TopPath) {
            return new IMTopPath((TopPath) mRoot).getBaseTopologyTypes(env);
        }


        TopologyType rootType;
        LinkedHashSet<TopologyType> result = new LinkedHashSet<TopologyType>(4);


        if (mRoot instanceof TopHandle) {
            rootType = ((TopHandle) mRoot).isScope() ? env.getScopingType() : env.getContextType();
        } else if (mRoot instanceof TopType) {
            rootType = env.getTopologyService().getType(((TopType) mRoot).getName());
        } else if (mRoot instanceof TopHandleSet) {
            TopHandleSet rootSet = (TopHandleSet) mRoot;
            String name = rootSet.getFunctionName().toLowerCase(Locale.ENGLISH);
            TopologyType leastCommonAncestor = null;


            if (name.equals(sObjectsById)) {
                for (FunctionParam fp : rootSet.getFunctionParams()) {
                    if (fp instanceof FunctionStringParam) {
                        TopologyObject topObj = env.getTopologyService().getObject(((FunctionStringParam) fp).getValue());
                        if (topObj != null) {
                            leastCommonAncestor = TypeMatcher.v().getLeastCommonAncestor(topObj.getTopologyType(), leastCommonAncestor);
                        }
                    } else {
                        throw new UnsupportedOperationException("$" + name + " has unsupported parameter type: " + fp.getClass().getName());
                    }
                }
            } else if (name.equals(sObjectsByType)) {
                List<FunctionParam> params = rootSet.getFunctionParams();


                verifyParams(params, rootSet.getFunctionName());


                return TypeMatcher.v().getTypeSet(env.getTopologyService(), params, null, false);
            }


            rootType = leastCommonAncestor;
        } else {
            throw new UnsupportedOperationException("Unsupported type of topology path root: " + mRoot.getClass().getName());
        }


        if (rootType != null) {
            result.add(rootType);
            result.addAll(env.getTopologyService().getDescendentTypes(rootType));
        }


        return result;
    }


    /**
     * Like getBaseTopologyType, but it also stores the root's type as the environment's context
     * type, where IMTopPath starts its property walk. Here $objectsById with no objects found
     * falls back to the top topology type.
     */
    public Collection<TopologyType> getTouchedTopologyTypes(IMEnvironment env, Map<TopologyType, Set<TopologyProperty>> changeSensitiveDynamicProperties) {
        if (mRoot instanceof TopPath) {
            return new IMTopPath((TopPath) mRoot).getTouchedTopologyTypes(env, changeSensitiveDynamicProperties);
        }


        TopologyType rootType;
        LinkedHashSet<TopologyType> result = new LinkedHashSet<TopologyType>(4);


        if (mRoot instanceof TopHandle) {
            rootType = ((TopHandle) mRoot).isScope() ? env.getScopingType() : env.getContextType();
        } else if (mRoot instanceof TopType) {
            rootType = env.getTopologyService().getType(((TopType) mRoot).getName());
        } else if (mRoot instanceof TopHandleSet) {
            TopHandleSet rootSet = (TopHandleSet) mRoot;
            String name = rootSet.getFunctionName().toLowerCase(Locale.ENGLISH);
            TopologyType leastCommonAncestor = null;


            if (name.equals(sObjectsById)) {
                for (FunctionParam fp : rootSet.getFunctionParams()) {
                    if (fp instanceof FunctionStringParam) {
                        TopologyObject topObj = env.getTopologyService().getObject(((FunctionStringParam) fp).getValue());
                        if (topObj != null) {
                            leastCommonAncestor = TypeMatcher.v().getLeastCommonAncestor(topObj.getTopologyType(), leastCommonAncestor);
                        }
                    } else {
                        throw new UnsupportedOperationException("$" + name + " has unsupported parameter type: " + fp.getClass().getName());
                    }
                }
            } else if (name.equals(sObjectsByType)) {
                TopologyServiceMBean topServ = env.getTopologyService();
                List<FunctionParam> params = rootSet.getFunctionParams();


                verifyParams(params, rootSet.getFunctionName());


                TopologyType[] leastCommonAncestorBox = {null};
                result.addAll(TypeMatcher.v().getTypeSet(topServ, params, leastCommonAncestorBox, false));


                // The box may still hold null, in which case IMTopPath stops after the root's
                // types.
                env.setContextType(leastCommonAncestorBox[0]);
                return result;
            }


            rootType = (leastCommonAncestor == null) ? env.getTopologyService().getType(TypeMatcher.v().getTopTopologyTypeName()) : leastCommonAncestor;
        } else {
            throw new UnsupportedOperationException("Unsupported type of topology path root: " + mRoot.getClass().getName());
        }


        // A handle whose scoping or context type is unset leaves rootType null, so the context
        // type stays as it was and the result is empty.
        if (rootType != null) {
            result.add(rootType);
            env.setContextType(rootType);
            result.addAll(env.getTopologyService().getDescendentTypes(rootType));
        }


        return result;
    }

    /**
     * Helper function to verify parameters to objectsByType
     *
     * @param p     a list of FunctionParam
     * @param fname the function name used in the error message
     */
    private void verifyParams(List<FunctionParam> p, String fname) {
        // An empty list passes; the first non-string parameter throws.
        for (FunctionParam fp : p) {
            if (!(fp instanceof FunctionStringParam)) {
                throw new UnsupportedOperationException("$" + fname + "() only supports simple string parameters");
            }
        }
    }


    /**
     * determine if scope is used in this filter
     *
     * @return true if the root is a handle or a path whose root or qualifier uses one
     */
    @Override
    public boolean detectScope() {
        // Any handle counts, $object as well as $scope.
        if (mRoot instanceof TopHandle) {
            return true;
        } else if (mRoot instanceof TopPath) {
            return new IMTopPath((TopPath) mRoot).detectScope();
        }
        return false;
    }


    @Override
    public boolean detectTopologyTypeRegex(IMEnvironment env) {
        // Only $objectsByType can carry regex parameters here; handles, type names and
        // $objectsById report false, and a nested path defers to IMTopPath.
        if (mRoot instanceof TopPath) {
            return new IMTopPath((TopPath) mRoot).detectTopologyTypeRegex(env);
        } else if (mRoot instanceof TopHandleSet) {
            TopHandleSet rootSet = (TopHandleSet) mRoot;
            String name = rootSet.getFunctionName().toLowerCase(Locale.ENGLISH);


            if (name.equals(sObjectsByType)) {
                for (FunctionParam fp : rootSet.getFunctionParams()) {
                    if (fp instanceof FunctionRegexParam)
                        return true;
                }
            }
        }
        return false;
    }
}
