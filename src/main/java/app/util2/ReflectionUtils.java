/*
 * Helpers that look up a field on an object's runtime class and read or write it, forcing access
 * first.
 */
package app.util2;

import kotlin.jvm.internal.Intrinsics;
import app.shared.text.builder.StringFormatter;

import java.lang.reflect.Field;

public final class ReflectionUtils {

    public static Field findField(Object target, String name) {
        Intrinsics.checkNotNullParameter(target, "target");
        Class javaClass = target.getClass();
        try {
            Intrinsics.checkNotNullParameter(name, "name");
            // getDeclaredField searches only the runtime class itself, not its superclasses, and a
            // missing name returns null.
            return javaClass.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            return null;
        }

    }

    public static Object getFieldValue(Object target, Field field) {
        // setAccessible lets private fields be read. An IllegalAccessException is rethrown
        // unchecked, with the field in the message.
        field.setAccessible(true);

        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(StringFormatter.format("Unable to get field value: ", field));
        }
    }

    public static Field setFieldValue(Object target, Field field, Object value) {
        field.setAccessible(true);

        try {
            field.set(target, value);
            // Returns the same field so that calls can chain.
            return field;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(StringFormatter.format("Unable to set field value: ", field));
        }
    }

}
