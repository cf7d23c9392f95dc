/*
 * Converts java.sql.Date values to and from JSON strings through one per-instance
 * SimpleDateFormat; the factory hands out a new adapter only when the raw type is exactly
 * java.sql.Date.
 */
package com.google.gson.internal.a;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Adapter for Dates.
 */
public final class j extends com.google.gson.TypeAdapter {
    public static final TypeAdapterFactory a = new TypeAdapterFactory() {
        @Override
        public <T> com.google.gson.TypeAdapter<T> create(com.google.gson.Gson gson, com.google.gson.reflect.TypeToken<T> type) {
            // Exact class comparison, so subclasses of java.sql.Date get null.
            return type.getRawType() == Date.class ? (com.google.gson.TypeAdapter<T>) new j() : null;
        }
    };
    /**
     * The pattern has no time fields, so time of day is dropped on write; month names follow the
     * default locale captured when this instance is created.
     */
    private final DateFormat b = new SimpleDateFormat("MMM d, yyyy");

    @Override
    public void write(com.google.gson.stream.JsonWriter out, Object value) throws IOException {
        a(out, (Date) value);
    }

    @Override
    public Object read(com.google.gson.stream.JsonReader in) throws IOException {
        return a(in);
    }

    /**
     * SimpleDateFormat keeps mutable state, so both a() methods lock the instance.
     */
    public synchronized Date a(com.google.gson.stream.JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        try {
            return new Date(b.parse(in.nextString()).getTime());
        } catch (ParseException e) {
            // Text that does not match the pattern ends up here as JsonSyntaxException.
            throw new JsonSyntaxException(e);
        }
    }

    public synchronized void a(com.google.gson.stream.JsonWriter out, Date value) throws IOException {
        out.value(value == null ? null : b.format(value));
    }
}
