/*
 * Java serialization followed by Base64 without line breaks turns an object into text, and
 * deserialize reverses both steps. A null object becomes "", and "" reads back as null, so null
 * survives the round trip. Bad Base64 and unknown classes are both reported as IOException.
 */
package com.lanmetra.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns serializable objects into text that fits in the shared preferences, and back.
 */
public class ObjectSerializer
{
    public static String serialize(Serializable object) throws IOException
    {
        if (object == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        // Closing flushes the object stream's buffered bytes; without it the encoded text could be
        // cut short.
        out.close();
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * @return the object written by {@link #serialize}, or null for null or empty text.
     */
    public static Object deserialize(String text) throws IOException
    {
        if (text == null || text.length() == 0) {
            return null;
        }
        byte[] data;
        try {
            data = Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            // Wrapped so that callers need to handle only IOException for any unreadable text.
            throw new IOException("Not serialized data", e);
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        try {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }
}
