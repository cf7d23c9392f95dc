package com.google.gson.internal.a;

import com.google.gson.JsonSyntaxException;
import com.google.gson.n;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Adapter for Dates.
 */
public final class j extends com.google.gson.m {
    public static final n a = new n() {
        @Override
        public <T> com.google.gson.m<T> a(com.google.gson.d gson, com.google.gson.b.a<T> type) {
            // Only exactly java.sql.Date matches. Subclasses and other types get null.
            return type.a() == Date.class ? (com.google.gson.m<T>) new j() : null;
        }
    };
    /**
     * The formatter keeps no time of day. It takes its locale and time zone when the adapter is
     * created.
     */
    private final DateFormat b = new SimpleDateFormat("MMM d, yyyy");

    @Override
    public void a(com.google.gson.stream.b out, Object value) throws IOException {
        a(out, (Date) value);
    }

    @Override
    public Object b(com.google.gson.stream.a in) {
        return a(in);
    }

    /**
     * synchronized because the one SimpleDateFormat is shared and is not thread safe.
     */
    public synchronized Date a(com.google.gson.stream.a in) {
        if (in.f() == JsonToken.NULL) {
            in.j();
            return null;
        }
        try {
            return new Date(b.parse(in.h()).getTime());
        } catch (ParseException e) {
            throw new JsonSyntaxException(e);
        }
    }

    public synchronized void a(com.google.gson.stream.b out, Date value) throws IOException {
        out.b(value == null ? null : b.format(value));
    }
}
