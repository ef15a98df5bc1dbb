/*
 * Writes one LegacyPersistableScript as a persistable-script element: it opens the start tag, adds
 * the name attribute, closes the start tag, writes the child content, then writes the end tag.
 */
package com.raldaro.nitro.upgrade.policy.script;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;

public class JiBX_SaveScript_v1030LegacyPersistableScript_access implements IMarshaller {
   public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
      LegacyPersistableScript script = (LegacyPersistableScript)obj;
      ((MarshallingContext)ictx).startTagAttributes(0, "persistable-script");
      script.JiBX_SaveScript_v1030_marshalAttr_1_0((MarshallingContext)ictx);
      ((MarshallingContext)ictx).closeStartContent();
      script.JiBX_SaveScript_v1030_marshal_1_0((MarshallingContext)ictx);
      ((MarshallingContext)ictx).endTag(0, "persistable-script");
   }

   public final boolean isExtension(int index) {
      return true;
   }
}
