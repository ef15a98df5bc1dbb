// Stand-in for JBoss Aspects org.jboss.aspects.tx.Tx (not served by any registry): marks the
// transaction demarcation of an advised method.
package org.jboss.aspects.tx;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface Tx
{
    TxType value() default TxType.REQUIRED;
}
