/*
 * A DerivationDefinitionException subtype with the same four constructors, each forwarding its
 * arguments to the parent, so handlers catching the parent type also catch this one.
 */
package com.raldaro.nitro.service.derivation;

public class DerivationDefinitionNotFoundException extends DerivationDefinitionException
{
   public DerivationDefinitionNotFoundException()
   {
      super();
   }

   public DerivationDefinitionNotFoundException(Throwable cause)
   {
      super(cause);
   }

   public DerivationDefinitionNotFoundException(String message)
   {
      super(message);
   }

   public DerivationDefinitionNotFoundException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
