package com.google.gson.internal.a;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Adapter for java.sql.Time. Although this class appears stateless, it is not.
 * DateFormat captures its time zone and locale when it is created, which gives
 * this class state. DateFormat isn't thread safe either, so this class has
 * to synchronize its read and write methods.
 */
public final class TimeTypeAdapter extends com.google.gson.TypeAdapter {

    /**
     * Each create call makes a new adapter with its own DateFormat. The synchronized methods cover
     * one adapter being shared across threads.
     */
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        public <T> com.google.gson.TypeAdapter<T> create(com.google.gson.Gson gson, com.google.gson.reflect.TypeToken<T> type) {
            // Only exactly java.sql.Time matches. Other types get null.
            return type.getRawType() == Time.class ? (com.google.gson.TypeAdapter<T>) new TimeTypeAdapter() : null;
        }
    };

    /**
     * A 12-hour clock with an AM/PM marker, e.g. "03:15:00 PM". No date part is written.
     */
    private final DateFormat b = new SimpleDateFormat("hh:mm:ss a");

    @Override
    public void write(com.google.gson.stream.JsonWriter out, Object value) throws IOException {
        // value must be a Time or null, or the cast throws ClassCastException.
        a(out, (Time) value);
    }

    @Override
    public Object read(com.google.gson.stream.JsonReader in) throws IOException {
        return a(in);
    }

    /**
     * The lock is this adapter instance, which also guards the DateFormat it owns.
     */
    public synchronized Time a(com.google.gson.stream.JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        try {
            // hh runs 01 to 12 and a gives AM or PM. So "12:30:00 AM" reads as half past midnight
            // and "12:30:00 PM" as half past noon.
            Date date = b.parse(in.nextString());
            // Only the milliseconds of the parsed value carry over, including whatever date part
            // the formatter fills in.
            return new Time(date.getTime());
        } catch (ParseException e) {
            // Text that does not fit the pattern becomes a JsonSyntaxException.
            throw new JsonSyntaxException(e);
        }
    }

    public synchronized void a(com.google.gson.stream.JsonWriter out, Time value) throws IOException {
        // A null Time is written as JSON null rather than formatted.
        out.value(value == null ? null : b.format(value));
    }

}
