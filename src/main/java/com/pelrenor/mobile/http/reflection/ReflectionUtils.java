package com.pelrenor.mobile.http.reflection;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ReflectionUtils {

    /**
     * The type a class stands for: the first type argument of its generic interface or superclass
     * (a callback of Foo gives Foo), searched up its superclasses; a class without one gives itself.
     */
    public static Type discoverType(Class<?> cls) {
        Class<?> current = cls;
        while (current != null && current != Object.class) {
            // Interfaces are checked before the superclass, and only the first parameterized
            // interface counts.
            for (Type type : current.getGenericInterfaces()) {
                if (type instanceof ParameterizedType) {
                    // Only the first type argument is taken: a callback of Map<K, V> gives K.
                    return ((ParameterizedType) type).getActualTypeArguments()[0];
                }
            }
            Type superType = current.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                return ((ParameterizedType) superType).getActualTypeArguments()[0];
            }
            current = current.getSuperclass();
        }
        // Returns the class passed in, not the last superclass visited, when no level is
        // parameterized.
        return cls;
    }
}
