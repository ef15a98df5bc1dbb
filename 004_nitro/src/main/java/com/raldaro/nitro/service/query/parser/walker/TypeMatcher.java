package com.raldaro.nitro.service.query.parser.walker;

import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.query.parser.ir.FunctionParam;
import com.raldaro.nitro.service.query.parser.ir.FunctionRegexParam;
import com.raldaro.nitro.service.query.parser.ir.FunctionStringParam;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.wcf.data.wcfdo.SimpleType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Singleton holding no per-query state; the type hierarchy always comes from the TopologyType
 * objects or the topology service passed in.
 */
public class TypeMatcher {

	private static final TypeMatcher sInstance = new TypeMatcher();

	private TypeMatcher() {
	}

	public static TypeMatcher v() {
		return sInstance;
	}

	private static final String sTopologyObjectTypeName = "TopologyObject";

	public String getTopTopologyTypeName() {
		return sTopologyObjectTypeName;
	}

	/**
	 * Params are tried in list order and the first one matching the type or any of its supertypes
	 * decides the answer through its toggle. The result is false if that match's chain never
	 * reaches TopologyObject or no param matches.
	 */
	public boolean isa(TopologyType type, List<FunctionParam> reversedParams) {
		for (FunctionParam p : reversedParams) {
			TopologyType t = type;

			while (t != null) {
				if (paramMatchesType(p, t)) {
					String topTopologyTypeName = getTopTopologyTypeName();

					// Once a param matches, walk the rest of the chain to check it is rooted at
					// TopologyObject before trusting the toggle.
					do {
						if (t.getName().equals(topTopologyTypeName)) {
							return p.getToggle();
						}

						t = getSuperType(t);

						if (t == null) {
							return false;
						}
					} while (true);
				}

				t = getSuperType(t);
			}
		}

		return false;
	}

	/**
	 * Applies select and deselect params in order, so later params override earlier ones.
	 * Selecting or deselecting a type always includes all of its descendants. When
	 * leastCommonAncestorBox is non-null, its slot 0 receives the nearest common ancestor of every
	 * selected type, or null if nothing was selected. skipSet leaves the returned set empty.
	 */
	public Set<TopologyType> getTypeSet(TopologyServiceMBean topServ, List<FunctionParam> params,
			TopologyType[] leastCommonAncestorBox, boolean skipSet) {
		// Prepare
		List<TopologyType> allTypes = null;
		// Insertion order is kept so results follow the order of selection.
		Set<TopologyType> currentTypes = new LinkedHashSet<TopologyType>(4);
		TopologyType leastCommonAncestor = null;

		// "Execute"
		for (FunctionParam p : params) {
			if (p instanceof FunctionRegexParam) {
				if (p.getToggle()) {
					// Polyselection
					// - Prepare an array containing all possible TopologyTypes...
					if (allTypes == null) {
						// Create data type array
						TopologyType topObjType = topServ.getType(getTopTopologyTypeName());
						Set<TopologyType> topObjDescTypes = topServ.getDescendentTypes(topObjType);

						// Built once per call, and only when a regex selection is present, because
						// every type is then tested.
						allTypes = new ArrayList<TopologyType>(1 + topObjDescTypes.size());
						allTypes.add(topObjType);

						allTypes.addAll(topObjDescTypes);
					}

					// - ...and check each and everything agains the specified argument pattern(s)
					for (TopologyType type : allTypes) {
						if (paramMatchesType(p, type)) {
							// This is the leaf-most common ancestor in the set...
							if (leastCommonAncestorBox != null) {
								leastCommonAncestor = getLeastCommonAncestor(type, leastCommonAncestor);
							}

							// -- and so is the set of the pattern itself
							if (!skipSet) {
								currentTypes.add(type);
								currentTypes.addAll(topServ.getDescendentTypes(type));
							}
						}
					}
				} else {
					// Polydeselection
					if (!skipSet) {
						// Iterate over a copy, because removing from currentTypes while iterating
						// it would throw ConcurrentModificationException.
						List<TopologyType> workingTypes = new ArrayList<TopologyType>(currentTypes);

						for (TopologyType type : workingTypes) {
							if (paramMatchesType(p, type)) {
								currentTypes.remove(type);
								currentTypes.removeAll(topServ.getDescendentTypes(type));
							}
						}
					}
				}
			} else {
				// Monoselection or monodeselection
				// - Check if the param matches the string type...
				TopologyType type = topServ.getType(((FunctionStringParam)p).getValue());

				// Mono params are string params whose value names the type, so the name always
				// matches. Any nested cartridge params can still reject it.
				if (paramMatchesType(p, type)) {
					// -- ...it does
					if (p.getToggle()) {
						// This is the leaf-most common ancestor in the set...
						if (leastCommonAncestorBox != null) {
							leastCommonAncestor = getLeastCommonAncestor(type, leastCommonAncestor);
						}

						// -- and so is the set of the pattern itself
						if (!skipSet) {
							currentTypes.add(type);
							currentTypes.addAll(topServ.getDescendentTypes(type));
						}
					} else {
						// - For monodeselection, the statements effectively erase the entire subtype
						// chain
						if (!skipSet) {
							currentTypes.remove(type);
							currentTypes.removeAll(topServ.getDescendentTypes(type));
						}
					}
				}
			}
		}

		// Write out result
		if (leastCommonAncestorBox != null) {
			leastCommonAncestorBox[0] = leastCommonAncestor;
		}

		return currentTypes;
	}

	/**
	 * With a null ancestor the result is type itself, so the first call seeds the fold. If type's
	 * chain does not reach TopologyObject, ancestor is returned unchanged. Example:
	 * A->B->TopologyObject folded with C->B gives B.
	 */
	public TopologyType getLeastCommonAncestor(TopologyType type, TopologyType ancestor) {
		Set<TopologyType> touchedTypes = new HashSet<TopologyType>(71);
		String topTopologyTypeName = getTopTopologyTypeName();
		TopologyType t = type;

		if (t == null) {
			return ancestor;
		}

		while (true) {
			touchedTypes.add(t);

			if (t.getName().equals(topTopologyTypeName)) {
				break;
			} else {
				t = getSuperType(t);

				if (t == null) {
					return ancestor;
				}
			}
		}

		TopologyType t1 = ancestor;

		while (true) {
			if (touchedTypes.contains(t1)) {
				return t1;
			} else {
				t1 = getSuperType(t1);

				if (t1 == null) {
					return type;
				}
			}
		}
	}

	/**
	 * Returns null at the root, for a non-TopologyType super, or for a type listed as its own
	 * super.
	 */
	private TopologyType getSuperType(TopologyType type) {
		if (type != null) {
			SimpleType simpleSuperType = type.getSuperType();

			if ((simpleSuperType != null) && (simpleSuperType instanceof TopologyType)) {
				TopologyType superType = (TopologyType)simpleSuperType;

				// This should prevent infinite loops in case of incorrect data
				if (!superType.equals(type)) {
					return superType;
				}
			}
		}

		return null;
	}

	/**
	 * Nested params narrow by cartridge name, then cartridge version. Params beyond the second are
	 * ignored.
	 */
	private boolean paramMatchesType(FunctionParam p, TopologyType t) {
		// Name
		if (!paramMatches(p, t.getName())) {
			return false;
		}

		List<FunctionParam> params = p.getParams();

		// Implicit "true" when no params specified
		if ((params == null) || params.isEmpty()) {
			return true;
		}

		// Cartridge Name
		if (!paramMatches(params.get(0), t.getCartridgeName())) {
			return false;
		}

		// Implicit "true" when no more params specified
		if (params.size() < 2) {
			return true;
		}

		// Cartridge Version
		return paramMatches(params.get(1), t.getCartridgeVersion());
	}

	/**
	 * Regex params must match the whole string, not a substring.
	 */
	private boolean paramMatches(FunctionParam p, String s) {
		if (p instanceof FunctionRegexParam) {
			return ((FunctionRegexParam)p).getPattern().matcher(s).matches();
		} else {
			return ((FunctionStringParam)p).getValue().equals(s);
		}
	}
}
