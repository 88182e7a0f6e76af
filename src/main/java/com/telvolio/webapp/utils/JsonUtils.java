/*
 * Turns a Serializable object into single-line Base64 text and back using standard Java
 * serialization, so the text carries the class names needed to rebuild the object. deserialize
 * converts bad Base64 and unknown classes into IOException, so callers handle a single exception
 * type.
 */
package com.telvolio.webapp.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 对象与文本互转：Java 序列化后 Base64 编码，文本本身带有类型信息
 */
public class JsonUtils {

    public static String serialize(Serializable object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        out.close();
        // NO_WRAP keeps the output on one line, with no line breaks inserted every 76 characters.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public static Object deserialize(String text) throws IOException {
        byte[] data;
        try {
            data = Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        try {
            // The result is a plain Object, which the caller must cast to the expected type.
            return in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }
}
