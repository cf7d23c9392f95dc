// Stand-in for Firebase Realtime Database's object mapping: model objects to tree nodes and back.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

// Beans map by their public getters (getX and, for booleans, isX give key "x") and public fields,
// and read back through setters setX (or a public field x). A Kotlin property "isTempUser" is
// therefore stored under "tempUser" and read back through setTempUser. Nulls and empty maps are dropped.
final class Mapper {
    private Mapper() {
    }

    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        // Whole-number doubles stay Doubles here, whereas Firebase reads such values back as
        // Longs.
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        // Short, Byte and any other Number become longs here, whereas Firebase's mapper rejects
        // number types other than Integer, Long, Float and Double.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        // Firebase's mapper rejects Characters rather than storing them as strings as this stub
        // does.
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        TreeMap<String, Object> map = Tree.newMap();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putNode(map, (String) entry.getKey(), toTree(entry.getValue()));
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object element : (Collection<?>) value) {
                putNode(map, String.valueOf(i++), toTree(element));
            }
        } else {
            Set<String> seen = new HashSet<>();
            // Annotations such as @Exclude and @PropertyName are not read in this stub, unlike
            // Firebase's mapper, so every public getter and field is written under its plain name
            // and read back the same way.
            for (Method getter : value.getClass().getMethods()) {
                String key = getterKey(getter);
                if (key != null && seen.add(key)) {
                    putNode(map, key, toTree(invoke(getter, value)));
                }
            }
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && seen.add(field.getName())) {
                    putNode(map, field.getName(), toTree(read(field, value)));
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putNode(Map<String, Object> map, String key, Object node) {
        if (node != null) {
            map.put(key, node);
        }
    }

    private static String getterKey(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0 || method.isBridge()
                || method.isSynthetic() || method.getDeclaringClass() == Object.class) {
            return null;
        }
        String name = method.getName();
        Class<?> type = method.getReturnType();
        if (name.startsWith("get") && name.length() > 3 && type != void.class) {
            return decapitalize(name.substring(3));
        }
        if (name.startsWith("is") && name.length() > 2 && (type == boolean.class || type == Boolean.class)) {
            return decapitalize(name.substring(2));
        }
        return null;
    }

    private static String decapitalize(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        for (Object key : map.keySet()) {
            Integer index = Tree.index((String) key);
            max = index == null || index < 0 ? Integer.MAX_VALUE : Math.max(max, index);
        }
        if (max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) {
                list.add(toPlain(map.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> plain = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            plain.put((String) entry.getKey(), toPlain(entry.getValue()));
        }
        return plain;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object fromTree(Object node, Type type) {
        if (node == null) {
            return null;
        }
        Class<?> raw = rawClass(type);
        if (raw == Object.class) {
            return toPlain(node);
        }
        if (raw == String.class || raw == Boolean.class || raw == boolean.class) {
            if (raw == String.class ? node instanceof String : node instanceof Boolean) {
                return node;
            }
            throw cannotConvert(node, raw);
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            if (!(node instanceof Number)) {
                throw cannotConvert(node, raw);
            }
            return number((Number) node, raw);
        }
        if (raw.isEnum()) {
            return Enum.valueOf((Class<? extends Enum>) raw, (String) node);
        }
        if (!(node instanceof Map)) {
            throw cannotConvert(node, raw);
        }
        Map<String, Object> children = (Map<String, Object>) node;
        if (Map.class.isAssignableFrom(raw)) {
            Map<String, Object> map = raw.isInterface() ? new HashMap<>() : (Map<String, Object>) create(raw);
            for (Map.Entry<String, Object> entry : children.entrySet()) {
                map.put(entry.getKey(), fromTree(entry.getValue(), typeArgument(type, 1)));
            }
            return map;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            Collection<Object> list = raw.isInterface() ? new ArrayList<>() : (Collection<Object>) create(raw);
            for (Object child : children.values()) {
                list.add(fromTree(child, typeArgument(type, 0)));
            }
            return list;
        }
        Object bean = create(raw);
        for (Map.Entry<String, Object> entry : children.entrySet()) {
            fill(bean, entry.getKey(), entry.getValue());
        }
        return bean;
    }

    private static void fill(Object bean, String key, Object node) {
        String setterName = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        for (Method setter : bean.getClass().getMethods()) {
            if (setter.getName().equals(setterName) && setter.getParameterCount() == 1
                    && !Modifier.isStatic(setter.getModifiers())) {
                invoke(setter, bean, fromTree(node, setter.getGenericParameterTypes()[0]));
                return;
            }
        }
        // An unknown key is skipped silently here, while Firebase's mapper logs a warning for it.
        try {
            Field field = bean.getClass().getField(key);
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.set(bean, fromTree(node, field.getGenericType()));
            }
        } catch (NoSuchFieldException e) {
            // A key the class has no property for is skipped.
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object number(Number n, Class<?> target) {
        if (target == int.class || target == Integer.class) {
            // Out-of-range longs are silently truncated by intValue here, whereas Firebase's
            // mapper throws for values outside the 32-bit range.
            return n.intValue();
        }
        if (target == long.class || target == Long.class) {
            return n.longValue();
        }
        if (target == double.class || target == Double.class) {
            return n.doubleValue();
        }
        if (target == float.class || target == Float.class) {
            return n.floatValue();
        }
        if (target == short.class || target == Short.class) {
            return n.shortValue();
        }
        if (target == byte.class || target == Byte.class) {
            return n.byteValue();
        }
        throw cannotConvert(n, target);
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof WildcardType) {
            return rawClass(((WildcardType) type).getUpperBounds()[0]);
        }
        return Object.class;
    }

    private static Type typeArgument(Type type, int i) {
        if (type instanceof WildcardType) {
            return typeArgument(((WildcardType) type).getUpperBounds()[0], i);
        }
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            return arguments.length > i ? arguments[i] : Object.class;
        }
        return Object.class;
    }

    private static Object create(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Class " + type.getName() + " needs a constructor without arguments", e);
        }
    }

    private static Object invoke(Method method, Object target, Object... arguments) {
        try {
            return method.invoke(target, arguments);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object read(Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Conversion failures surface as RuntimeException here, where Firebase throws
     * DatabaseException.
     */
    private static RuntimeException cannotConvert(Object node, Class<?> target) {
        return new RuntimeException("Failed to convert value of type " + node.getClass().getName()
                + " to " + target.getName());
    }
}
