/*
 * Builds an instance of the annotation's class through the given ConstructorConstructor and
 * branches on its kind. The adapter it finds is returned wrapped by nullSafe.
 */
package com.google.gson.internal.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.reflect.TypeToken;

/**
 * The adapter that a field's @JsonAdapter names: a TypeAdapter itself, or what its TypeAdapterFactory
 * gives for the field's type.
 */
final class JsonAdapterAnnotationTypeAdapterFactory {
    static TypeAdapter<?> getTypeAdapter(ConstructorConstructor constructorConstructor, Gson gson,
                            TypeToken<?> fieldType, JsonAdapter annotation) {
        Object named = constructorConstructor.get(TypeToken.get(annotation.value())).construct();
        TypeAdapter<?> adapter;
        if (named instanceof TypeAdapter) {
            adapter = (TypeAdapter<?>) named;
        } else if (named instanceof TypeAdapterFactory) {
            adapter = ((TypeAdapterFactory) named).create(gson, fieldType);
        } else {
            throw new IllegalArgumentException(
                    "@JsonAdapter value must be TypeAdapter or TypeAdapterFactory reference.");
        }
        // A factory may return null for a type it does not handle, and that null is passed on as
        // it is. nullSafe writes null, and reads a JSON null as null, without calling the adapter.
        return adapter == null ? null : adapter.nullSafe();
    }
}
