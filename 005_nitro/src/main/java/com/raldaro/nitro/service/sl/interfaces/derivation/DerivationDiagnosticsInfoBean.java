/*
 * Holds five derivation counters fixed at construction and hands them back unchanged through
 * getters implementing DerivationDiagnosticsInfoInterface, so an instance never changes once it is
 * built.
 */
package com.raldaro.nitro.service.sl.interfaces.derivation;

public class DerivationDiagnosticsInfoBean implements DerivationDiagnosticsInfoInterface {
    private int mNumComplexDerivation;
    private int mNumComplexDerivationWithoutRulette;
    private int mNumDerivationRulette;
    private int mNumErrorComplexDerivation;
    private int mNumErrorDerivationRulette;
  
    /**
     * Stores each argument as given, with no range check, so negative or inconsistent counts pass
     * straight through to the getters.
     */
    public DerivationDiagnosticsInfoBean(int  numComplexDerivation, 
            int numComplexDerivationWithoutRulette, 
            int numDerivationRulette, 
            int numErrorComplexDerivation, 
            int numErrorDerivationRulette) {
        
        // All five parameters are int, so swapping two at a call site still compiles; callers must
        // follow the declared order to get the right values from the getters.
        mNumComplexDerivation = numComplexDerivation;
        mNumComplexDerivationWithoutRulette = numComplexDerivationWithoutRulette;
        mNumDerivationRulette = numDerivationRulette;
        mNumErrorComplexDerivation = numErrorComplexDerivation;
        mNumErrorDerivationRulette = numErrorDerivationRulette;
    }
    
    public int getNumComplexDerivation() {
        return mNumComplexDerivation;
    }
    public int getNumComplexDerivationWithoutRulette() {
        return mNumComplexDerivationWithoutRulette;
    }
    public int getNumDerivationRulette() {
        return mNumDerivationRulette;
    }    
    public int getNumErrorComplexDerivation() {
        return mNumErrorComplexDerivation;
    }    
    public int getNumErrorDerivationRulette() {
        return mNumErrorDerivationRulette;
    }
}
