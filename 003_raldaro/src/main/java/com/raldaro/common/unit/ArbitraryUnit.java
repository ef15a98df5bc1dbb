package com.raldaro.common.unit;

import com.raldaro.common.util.HashUtil;
import com.raldaro.common.util.ParamChecker;

import java.util.List;
import java.util.SortedSet;

/**
 * This class represents an arbitrary scaling on another unit.  Note that there is no way
 * to register an ArbitraryUnit, they are all created on demand.
 * <br>An example of an ArbitraryUnit is "[5.0 m]" which represents a unit 5.0 times as large as a meter.
 *
 */
public final class ArbitraryUnit extends Unit {
    private static final long serialVersionUID = 3833084891014159400L;

    private static final String NAME_TOKEN_LEFT_DELIM = "[";
    private static final String NAME_TOKEN_SEPERATOR = " ";
    private static final String NAME_TOKEN_RIGHT_DELIM = "]";
    
    private final Unit mBaseUnit;
    private final double mScale;

    public ArbitraryUnit(Unit basedOnUnit, double scale) {

        // should only have one level deep
        mBaseUnit = basedOnUnit.getBaseUnit();

        // The scale is relative to the base unit, e.g. scale 5 on a unit of scale 1000 gives 5000.
        mScale = scale * basedOnUnit.getScale();
    }

    public Unit getBaseUnit() {
        return mBaseUnit;
    }

    public double getScale() {
        return mScale;
    }

    private String getFormattedString(String unitName) {
        return NAME_TOKEN_LEFT_DELIM
                + mScale
                + NAME_TOKEN_SEPERATOR
                + unitName
                + NAME_TOKEN_RIGHT_DELIM;
    }

    public String getNameToken() {
        return getFormattedString(mBaseUnit.getNameToken());
    }

    public String getSingularName() {
        return getFormattedString(mBaseUnit.getSingularName());
    }

    public String getPluralName() {
        return getFormattedString(mBaseUnit.getPluralName());
    }

    public String getAbbreviation() {
        return getFormattedString(mBaseUnit.getAbbreviation());
    }

    /**
     * Various components use this for a quick test of whether something might be a valid ArbitraryUnit.
     * If in doubt, use this.  Otherwise, send to createFromNameToken() and get an exception back
     * if it's not a valid name token for an ArbitraryUnit.
     */
    /* package */ 
    static boolean isAribtraryUnitNameToken(String token) {
        // A cheap shape test only; the text between the delimiters is not checked as a number or a
        // unit.
        return (token.startsWith(NAME_TOKEN_LEFT_DELIM) &&
                token.endsWith(NAME_TOKEN_RIGHT_DELIM) &&
                (token.indexOf(NAME_TOKEN_SEPERATOR) != -1));
    }
    
    
    /* package */ 
    static ArbitraryUnit createFromNameToken(String nameToken) {
        ParamChecker.isTrue((isAribtraryUnitNameToken(nameToken)), "Invalid nameToken: " + nameToken);

        int sepIndex = nameToken.indexOf(NAME_TOKEN_SEPERATOR);
        // Parses "[5.0 m]" as "5.0" before the first space and "m" between it and the closing
        // bracket; a bad number throws NumberFormatException.
        String scaleStr = nameToken.substring(1, sepIndex);
        String baseStr = nameToken.substring(sepIndex + 1, nameToken.length() - 1);

        return new ArbitraryUnit(Unit.getUnit(baseStr), Double.parseDouble(scaleStr));
    }

    public SortedSet getScaledUnits() {

        // return register units for my parent, we must have the same unit type
        return mBaseUnit.getScaledUnits();
    }

    protected double addToCompoundList(List compoundList) {
        // The base contributes its own factors and leftover scale, multiplied by ours.
        return mScale * mBaseUnit.addToCompoundList(compoundList);
    }

    public Unit getInverse() {
        // return new unit, as we must apply our scale
        return new ArbitraryUnit(mBaseUnit.getInverse(), 1 / mScale);
    }

    public int hashCode() {
        // Hash uses the exact scale while equality allows a relative tolerance of 1e-07, so nearly
        // equal units may hash differently.
        return mBaseUnit.hashCode() ^ HashUtil.hashDouble(mScale);
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ArbitraryUnit)) return false;

        ArbitraryUnit other = (ArbitraryUnit)obj;

        // Relative comparison tolerates floating-point drift from repeated scaling.
        return mBaseUnit.equals(other.mBaseUnit)
                && Math.abs((mScale / other.mScale) - 1.0) < 1e-07;
    }
}
