package com.raldaro.nitro.service.rule.rule;

/**
 * A SimpleRulette is just the basic implementation of the
 * Rulette abstraction.
 * @see Rulette
 */
public class SimpleRulette extends Rulette
{
     /**
      * Adds nothing to Rulette. SimpleRule and UtilityRule both create this type.
      */
     public SimpleRulette(String scopingTopologyObjectId, Rule parentRule)
    {
        super(scopingTopologyObjectId, parentRule);
    }

}
