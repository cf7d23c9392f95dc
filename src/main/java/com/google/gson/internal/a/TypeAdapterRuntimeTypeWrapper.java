/*
 * Wraps a field's adapter so that writing can follow the value's runtime class, while reading goes
 * straight to the delegate.
 */
package com.google.gson.internal.a;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

final class TypeAdapterRuntimeTypeWrapper<T> extends com.google.gson.TypeAdapter<T> {
    private final com.google.gson.Gson context;
    private final com.google.gson.TypeAdapter<T> b;
    private final Type c;

    TypeAdapterRuntimeTypeWrapper(com.google.gson.Gson gson, com.google.gson.TypeAdapter<T> delegate, Type declaredType) {
        this.context = gson;
        this.b = delegate;
        this.c = declaredType;
    }

    @Override
    public T read(com.google.gson.stream.JsonReader in) throws IOException {
        return b.read(in);
    }

    @Override
    public void write(com.google.gson.stream.JsonWriter out, T value) throws IOException {
        com.google.gson.TypeAdapter chosen = b;
        Type runtimeType = a(c, value);
        // Identity test: a() returns the declared type itself unless it swapped in the value's
        // class.
        if (runtimeType != c) {
            com.google.gson.TypeAdapter runtimeTypeAdapter = context.getAdapter(com.google.gson.reflect.TypeToken.get(runtimeType));
            // the reflective adapter of the runtime type is only used if the delegate is reflective too
            if (!(runtimeTypeAdapter instanceof ReflectiveTypeAdapterFactory.Adapter)
                    || b instanceof ReflectiveTypeAdapterFactory.Adapter) {
                chosen = runtimeTypeAdapter;
            }
        }
        chosen.write(out, value);
    }

    /**
     * Parameterized types such as List<String> are neither Class nor TypeVariable, so they keep
     * the declared type, as do null values.
     */
    private Type a(Type declaredType, Object value) {
        if (value != null
                && (declaredType == Object.class
                || declaredType instanceof TypeVariable
                || declaredType instanceof Class)) {
            declaredType = value.getClass();
        }
        return declaredType;
    }
}
