/*
 * Gives Gson an adapter for any enum type that has a public getValue(). It writes a constant as
 * that method's number and reads a number back by scanning the constants for the one whose
 * getValue() matches. For other types create returns null, and Gson then falls back to its next
 * factory.
 */
package com.gallaria.cisframework.utility;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Reads and writes an enum as the number its getValue() gives, the form the C# side uses. Enums
 * without getValue() keep Gson's own handling.
 */
public class EnumTypeAdapterFactory implements TypeAdapterFactory
{
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type)
    {
        final Class<? super T> raw = type.getRawType();
        if (!raw.isEnum())
            return null;
        final Method getValue;
        try {
            // getMethod finds only public methods, inherited ones included; an enum whose getValue
            // is not public keeps Gson's default name-based form.
            getValue = raw.getMethod("getValue");
        } catch (NoSuchMethodException e) {
            return null;
        }
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                try {
                    // Written as a long, so a getValue returning any Number type works; a failed
                    // call or a non-Number return is rethrown as IOException.
                    out.value(((Number) getValue.invoke(value)).longValue());
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public T read(JsonReader in) throws IOException {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                // nextInt accepts an integer number or a numeric string and throws on any other
                // token.
                int number = in.nextInt();
                try {
                    // Linear scan on every read; if two constants share a value, the first one
                    // declared wins.
                    for (Object constant : raw.getEnumConstants()) {
                        if (((Number) getValue.invoke(constant)).intValue() == number)
                            return (T) constant;
                    }
                } catch (Exception e) {
                    throw new IOException(e);
                }
                // A number that matches no constant yields null rather than an error, e.g. 7 for
                // an enum whose values are 0 and 1.
                return null;
            }
        };
    }
}
