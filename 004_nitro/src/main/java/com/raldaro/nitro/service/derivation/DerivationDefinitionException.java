/*
 * Checked exception for a derivation definition that fails its checks, such as validate rejecting
 * its interval, unit, value type or domain query; each constructor passes its arguments to
 * Exception.
 */
package com.raldaro.nitro.service.derivation;

public class DerivationDefinitionException extends Exception
{
   public DerivationDefinitionException()
   {
      super();
   }

   public DerivationDefinitionException(Throwable cause)
   {
      super(cause);
   }

   public DerivationDefinitionException(String message)
   {
      super(message);
   }

   public DerivationDefinitionException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
