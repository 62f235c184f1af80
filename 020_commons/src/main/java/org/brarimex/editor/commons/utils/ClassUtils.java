/*
 * Offers null-tolerant reflection checks: assignability to a parent type, and whether a method
 * name is declared.
 */
package org.brarimex.editor.commons.utils;

import java.lang.reflect.Method;

public class ClassUtils {

    private ClassUtils() {
        throw new IllegalStateException("Utility class");
    }

    public static boolean checkSuperclass(Class<?> clazz, Class<?> parentClass) {
        if (clazz == null) {
            return false;
        }
        // True when clazz equals parentClass or extends or implements it. A null clazz is answered
        // false before this line.
        return parentClass.isAssignableFrom(clazz);
    }

    public static boolean hasMethod(Class<?> clazz, String name) {
        if (clazz == null || name == null || name.isEmpty()) {
            return false;
        }
        // getDeclaredMethods lists only methods declared on this class, of any visibility.
        // Inherited methods are not found, and overloads match by name alone.
        Method[] methods = clazz.getDeclaredMethods();
        if (methods == null) {
            return false;
        }
        for (int i = 0; i < methods.length; i++) {
            if (name.equals(methods[i].getName())) {
                return true;
            }
        }
        return false;
    }
}
