// Stand-in for JBoss ESB org.jboss.internal.soa.esb.util.Encoding (not served by any registry):
// Base64 text of a serialized object, and back.
package org.jboss.internal.soa.esb.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import java.util.Base64;

public class Encoding
{
    public static String encodeObject(Serializable object) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        out.close();
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public static Object decodeToObject(String encoded) throws IOException, ClassNotFoundException
    {
        byte[] data;
        try
        {
            data = Base64.getMimeDecoder().decode(encoded);
        }
        catch (IllegalArgumentException e)
        {
            throw new IOException("Invalid Base64 text", e);
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        try
        {
            return in.readObject();
        }
        finally
        {
            in.close();
        }
    }
}
