// Stand-in for JBoss Aspects org.jboss.aspects.tx.TxType (not served by any registry): the
// transaction demarcation of a method.
package org.jboss.aspects.tx;

public enum TxType
{
    REQUIRED, REQUIRESNEW, SUPPORTS, NOTSUPPORTED, MANDATORY, NEVER
}
