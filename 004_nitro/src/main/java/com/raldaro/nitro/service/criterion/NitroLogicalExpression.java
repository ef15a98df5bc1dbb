/*
 * Joins two criteria with AND or OR; nesting these builds a tree, as in and(eq(a,1), or(lt(b,2),
 * gt(b,9))). Built through NitroRestrictions.and and or.
 */
package com.raldaro.nitro.service.criterion;

public class NitroLogicalExpression
    implements NitroCriterion
{
    public enum Expression  { AND, OR };
    
    private final   NitroCriterion      lhs;
    private final   NitroCriterion      rhs;
    private final   Expression          op;

    protected  NitroLogicalExpression(NitroCriterion lhs, NitroCriterion rhs, Expression op) 
    {
        this.lhs    = lhs;
        this.rhs    = rhs;
        this.op     = op;
    }
    
    public NitroCriterion getLhs()
    {
        return lhs;
    }
    
    public NitroCriterion getRhs()
    {
        return rhs;
    }
    
    public Expression getOp()
    {
        return op;
    }

}
