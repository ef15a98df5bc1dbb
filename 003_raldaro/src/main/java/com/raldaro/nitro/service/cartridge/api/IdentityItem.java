package com.raldaro.nitro.service.cartridge.api;

public interface IdentityItem
{
     /**
      * Returns the identity used to compare and look up items.
      */
     Identity getIdentity();

     /**
     * Method relatesBy
     *
     * @param relationship The Relationship object
     *
     * @return True if the identities match or if the provided relationship fulfills the identity of this item and false otherwise.
     */
     boolean relatesBy(Relationship relationship);
}
