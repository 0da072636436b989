// Stand-in for the Swim runtime's Form: a record tagged with a class's @Tag becomes an instance, each field set from its slot.
package swim.structure;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class Form<T> {

    private final Class<T> type;

    private Form(Class<T> type) {
        this.type = type;
    }

    public static <T> Form<T> forClass(Class<T> type) {
        return new Form<>(type);
    }

    public T cast(Value value) {
        final Tag tag = type.getAnnotation(Tag.class);
        if (!(value instanceof Record) || tag == null || !tag.value().equals(((Record) value).tag)) {
            return null;
        }
        try {
            final T instance = type.getDeclaredConstructor().newInstance();
            for (Field field : type.getDeclaredFields()) {
                final Value slot = value.get(field.getName());
                if (!Modifier.isStatic(field.getModifiers()) && slot != Value.ABSENT) {
                    field.setAccessible(true);
                    field.set(instance, field.getType() == String.class ? slot.stringValue() : slot);
                }
            }
            return instance;
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            return null;
        }
    }

}
