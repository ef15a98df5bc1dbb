package com.raldaro.common.unit;

import com.raldaro.common.util.ParamChecker;

/**
 * This class extends AbstractCompoundableUnit and defines a base class for all units which
 * are simple named units.  These classes extend this:
 * 
 * <br>CountUnit
 * <br>BasicUnit
 * <br>ScaledUnit
 * <br>
 */

public abstract class AbstractSimpleUnit extends AbstractCompoundableUnit {
    private static final long serialVersionUID = 394811828108526928L;

    private final String mNameToken;

    // by making the constructor package scope, we prevent them from being externally extended.
    AbstractSimpleUnit(String nameToken) {
        ParamChecker.notEmptyOrNull(nameToken);
        // Both characters are compound separators, so allowing them would make a compound name
        // token ambiguous to split.
        ParamChecker.isTrue(nameToken.indexOf("/") == -1, "Name token cannot contain /");
        ParamChecker.isTrue(nameToken.indexOf("*") == -1, "Name token cannot contain *");
        
        mNameToken = nameToken;
    }
    
    protected abstract BasicUnit getBasicUnitType();
    
    public Unit getBaseUnit() {
        return getBasicUnitType();
    }
    
    public String getNameToken() {
        return mNameToken;
    }
    
    public String getSingularName() {
        // Display names are looked up from the token, with ".plural" and ".abbrev" suffixes naming
        // the other forms.
        return Unit.translate(mNameToken);
    }
    
    public String getPluralName() {
        return Unit.translate(mNameToken + ".plural");
    }
    
    public String getAbbreviation() {
        return Unit.translate(mNameToken + ".abbrev");
    }
    
    public Unit getInverse() {
        // A new wrapper is built each call; InverseUnit equality compares the wrapped unit, so
        // separate instances still compare equal.
        return new InverseUnit(this);
    }
    
    boolean isInverse() {
        return false;
    }

    /**
     * Equality and hash use only the name token, so two simple units with the same token are equal
     * whatever their scale or subclass.
     */
    public int hashCode() {
        return mNameToken.hashCode();
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof AbstractSimpleUnit)) return false;
        AbstractSimpleUnit other = (AbstractSimpleUnit) obj;

        return mNameToken.equals(other.mNameToken);
    }

    /**
     * Make sure subclasses ReadResolve to the same object instance in the UnitFactory,
     * not a deserialized copy.
     */
    protected Object readResolve() {
        // Deserialization swaps the copy for the factory's registered instance of the same token,
        // keeping one shared object per token.
        ParamChecker.notEmptyOrNull(mNameToken);
        return UnitFactory.getInstance().getUnit(mNameToken);
    }
}
