/*
 * Turns objects of ordinary classes into JSON objects and back by reflecting over their declared
 * fields. create() pairs an ObjectConstructor with a map from JSON name to bound field. That map
 * is built by walking from the class up its superclass chain, resolving each field's generic type
 * against the subclass and keeping fields the excluder allows in at least one direction. Each
 * bound field carries its name, its two direction flags and an adapter taken from @JsonAdapter or
 * from Gson. Adapter.read builds the instance and then fills fields by name, while Adapter.write
 * emits the map's entries in insertion order.
 */
package com.google.gson.internal.a;

import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class ReflectiveTypeAdapterFactory implements TypeAdapterFactory {
    private final com.google.gson.internal.ConstructorConstructor constructorConstructor;
    private final com.google.gson.FieldNamingStrategy b;
    private final com.google.gson.internal.Excluder c;

    public ReflectiveTypeAdapterFactory(com.google.gson.internal.ConstructorConstructor constructorConstructor, com.google.gson.FieldNamingStrategy fieldNamingPolicy, com.google.gson.internal.Excluder excluder) {
        this.constructorConstructor = constructorConstructor;
        this.b = fieldNamingPolicy;
        this.c = excluder;
    }

    /**
     * Called with true for writing and with false for reading; a field for which both return false
     * is left out of the map.
     */
    public boolean a(Field f, boolean serialize) {
        return a(f, serialize, c);
    }

    /**
     * A field is bound in a direction only when the excluder rejects neither its declared type nor
     * the field itself.
     */
    static boolean a(Field f, boolean serialize, com.google.gson.internal.Excluder excluder) {
        return !excluder.excludeClass(f.getType(), serialize) && !excluder.excludeField(f, serialize);
    }

    private List<String> a(Field f) {
        return a(b, f);
    }

    /**
     * The first entry is the annotation's value(), or policy.translateName(f) when there is no annotation. Any alternate()
     * alternates follow in order. Only the first entry is ever written.
     */
    static List<String> a(com.google.gson.FieldNamingStrategy policy, Field f) {
        com.google.gson.annotations.SerializedName serializedName = f.getAnnotation(com.google.gson.annotations.SerializedName.class);
        List<String> fieldNames = new LinkedList<String>();
        if (serializedName == null) {
            fieldNames.add(policy.translateName(f));
        } else {
            fieldNames.add(serializedName.value());
            for (String serializedNameAlternate : serializedName.alternate()) {
                fieldNames.add(serializedNameAlternate);
            }
        }
        return fieldNames;
    }

    @Override
    public <T> com.google.gson.TypeAdapter<T> create(com.google.gson.Gson gson, com.google.gson.reflect.TypeToken<T> type) {
        Class<? super T> raw = type.getRawType();

        // Primitive classes such as int.class are not assignable to Object, so a TypeToken for int
        // gets null here and is left to other factories.
        if (!Object.class.isAssignableFrom(raw)) {
            return null; // it's a primitive!
        }

        com.google.gson.internal.ObjectConstructor<T> constructor = constructorConstructor.get(type);
        // The field map is built once per create() call and shared by every read and write of the
        // returned Adapter.
        return new Adapter<T>(constructor, a(gson, type, raw));
    }

    /**
     * Builds one bound field for one JSON name; a field with alternates gets one instance per
     * name, and each instance looks up its own adapter.
     */
    private b a(
            final com.google.gson.Gson context, final Field field, final String name,
            final com.google.gson.reflect.TypeToken<?> fieldType, boolean serialize, boolean deserialize) {
        final boolean isPrimitive = com.google.gson.internal.Primitives.isPrimitive(fieldType.getRawType());

        return new b(name, serialize, deserialize) {
            // Resolved when the bound field is built during create(), not on each read or write.
            final com.google.gson.TypeAdapter<?> typeAdapter = ReflectiveTypeAdapterFactory.this.getFieldAdapter(context, field, fieldType);

            @Override
            void a(com.google.gson.stream.JsonWriter writer, Object value)
                    throws IOException, IllegalAccessException {
                Object fieldValue = field.get(value);
                // Wrapping in TypeAdapterRuntimeTypeWrapper with the declared type lets the value's runtime class choose its
                // own adapter on write.
                TypeAdapterRuntimeTypeWrapper t = new TypeAdapterRuntimeTypeWrapper(context, this.typeAdapter, fieldType.getType());
                t.write(writer, fieldValue);
            }

            @Override
            void a(com.google.gson.stream.JsonReader reader, Object value)
                    throws IOException, IllegalAccessException {
                // The value is always consumed from the reader, even when it is then discarded.
                Object fieldValue = typeAdapter.read(reader);
                // Field.set rejects null for a primitive field, so when the adapter yields null
                // for, say, an int field, the field keeps the value the constructor gave it.
                if (fieldValue != null || !isPrimitive) {
                    field.set(value, fieldValue);
                }
            }

            // Checked by Adapter.write before the name is emitted, so a skipped field leaves no
            // name behind.
            @Override
            public boolean a(Object value) throws IllegalAccessException {
                // a field holding the object itself is not written
                return h && field.get(value) != value;
            }
        };
    }

    private com.google.gson.TypeAdapter<?> getFieldAdapter(final com.google.gson.Gson context,
                                   final Field field, final com.google.gson.reflect.TypeToken<?> fieldType) {
        com.google.gson.annotations.JsonAdapter annotation = field.getAnnotation(com.google.gson.annotations.JsonAdapter.class);
        // An adapter from the field's annotation takes precedence. When that yields null, the
        // adapter comes from context.getAdapter.
        com.google.gson.TypeAdapter<?> result = annotation != null ? JsonAdapterAnnotationTypeAdapterFactory.getTypeAdapter(constructorConstructor, context, fieldType, annotation) : null;
        if (result != null) {
            return result;
        }

        return context.getAdapter(fieldType);
    }

    private Map<String, b> a(com.google.gson.Gson context, com.google.gson.reflect.TypeToken<?> type, Class<?> raw) {
        Map<String, b> result = new LinkedHashMap<String, b>();
        // An interface has no instance fields to bind, so its map is empty: Adapter.write then
        // emits {} and Adapter.read skips every value.
        if (raw.isInterface()) {
            return result;
        }

        com.google.gson.reflect.TypeToken<?> currentType = type;
        Class<?> currentRaw = raw;
        Type declaredType = type.getType();
        // Subclass fields are put first, so in the LinkedHashMap and in written output they come
        // before inherited ones; Object's own fields are never examined.
        while (currentRaw != Object.class) {
            Field[] fields = currentRaw.getDeclaredFields();
            for (Field field : fields) {
                boolean serialize = a(field, true);
                boolean deserialize = a(field, false);
                if (!serialize && !deserialize) {
                    continue;
                }
                // Lets the bound field get and set private fields.
                field.setAccessible(true);
                // Resolves type variables against the class being walked: for class IntBox extends
                // Box<Integer>, with Box declaring T item, walking Box with currentType
                // Box<Integer> gives item the type Integer.
                Type fieldType = $Gson$Types.resolve(currentType.getType(), currentRaw, field.getGenericType());
                List<String> fieldNames = a(field);
                b previous = null;
                for (int i = 0, size = fieldNames.size(); i < size; ++i) {
                    String name = fieldNames.get(i);
                    if (i != 0) serialize = false; // only serialize the default name
                    b boundField = a(context, field, name,
                            com.google.gson.reflect.TypeToken.get(fieldType), serialize, deserialize);
                    b replaced = result.put(name, boundField);
                    if (previous == null) previous = replaced;
                }
                // A name clash throws. Examples are a subclass field and an inherited field both
                // named "id", or an alternate equal to a name already in the map, including the
                // field's own primary name.
                if (previous != null) {
                    throw new IllegalArgumentException(declaredType
                            + " declares multiple JSON fields named " + previous.g);
                }
            }
            // The superclass's generic type is passed through $Gson$Types.resolve together with the
            // current type, so the next round resolves field types from it.
            currentType = com.google.gson.reflect.TypeToken.get($Gson$Types.resolve(currentType.getType(), currentRaw, currentRaw.getGenericSuperclass()));
            // Each round moves one level up; the loop stops once the resolved superclass is
            // Object.
            currentRaw = currentType.getRawType();
        }
        return result;
    }

    /**
     * One entry of the field map: g is the JSON name, h says whether it may be written and i_2
     * whether it may be read.
     */
    static abstract class b {
        final String g;
        final boolean h;
        final boolean i_2;

        protected b(String name, boolean serialized, boolean deserialized) {
            this.g = name;
            this.h = serialized;
            this.i_2 = deserialized;
        }

        abstract void a(com.google.gson.stream.JsonWriter writer, Object value)
                throws IOException, IllegalAccessException;

        abstract void a(com.google.gson.stream.JsonReader reader, Object value)
                throws IOException, IllegalAccessException;

        abstract boolean a(Object value) throws IllegalAccessException;
    }

    public static final class Adapter<T> extends com.google.gson.TypeAdapter<T> {
        private final com.google.gson.internal.ObjectConstructor<T> a;
        /**
         * JSON name to bound field; alternates map to separate entries that share one underlying
         * Field.
         */
        private final Map<String, b> b;

        private Adapter(com.google.gson.internal.ObjectConstructor<T> instanceCreator, Map<String, b> boundFields) {
            this.a = instanceCreator;
            this.b = boundFields;
        }

        @Override
        public T read(com.google.gson.stream.JsonReader reader) throws IOException {
            // JSON null returns null without constructing anything.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            }

            // Constructed before any field is read, so fields absent from the JSON keep what the
            // constructor set.
            T instance = a.construct();
            try {
                // Inside the try so that an IllegalStateException from the reader, such as an
                // array where an object is expected, surfaces as JsonSyntaxException.
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    b field = b.get(name);
                    // Unknown names and fields not meant for reading go to reader.skipValue() instead of
                    // being set.
                    if (field == null || !field.i_2) {
                        reader.skipValue();
                    } else {
                        // A name read twice is set twice and the later value wins; the same holds
                        // when the JSON carries both a primary name and one of its alternates.
                        field.a(reader, instance);
                    }
                }
            } catch (IllegalStateException e) {
                throw new JsonSyntaxException(e);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            // Outside the try, so an IllegalStateException here is not converted.
            reader.endObject();
            return instance;
        }

        @Override
        public void write(com.google.gson.stream.JsonWriter writer, T value) throws IOException {
            if (value == null) {
                writer.nullValue();
                return;
            }

            // Fields go out in map order, each under the name g of its bound field.
            writer.beginObject();
            try {
                for (b boundField : b.values()) {
                    if (boundField.a(value)) {
                        writer.name(boundField.g);
                        boundField.a(writer, value);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new AssertionError();
            }
            writer.endObject();
        }
    }
}
