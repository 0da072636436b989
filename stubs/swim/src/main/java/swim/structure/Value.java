// Stand-in for the Swim runtime's Value: a scalar (text, number, boolean), extant or absent; Record is the rest.
package swim.structure;

import java.util.List;
import java.util.Map;

import swim.codec.Output;

public class Value {

    static final Value ABSENT = new Value(null);
    private static final Value EXTANT = new Value(null);

    final Object object;

    Value(Object object) {
        this.object = object;
    }

    public static Value extant() {
        return EXTANT;
    }

    public static Value fromObject(Object object) {
        if (object instanceof Value) {
            return (Value) object;
        } else if (object == null) {
            return EXTANT;
        } else if (object instanceof Map) {
            final Record record = Record.create();
            ((Map<?, ?>) object).forEach((key, value) -> record.slot(String.valueOf(key), fromObject(value)));
            return record;
        } else if (object instanceof List) {
            final Record record = Record.create();
            ((List<?>) object).forEach(item -> record.item(fromObject(item)));
            return record;
        } else if (object instanceof String || object instanceof Number || object instanceof Boolean) {
            return new Value(object);
        }
        return new Value(object.toString());
    }

    public Value get(String key) {
        return ABSENT;
    }

    public String stringValue() {
        return object == null ? null : object.toString();
    }

    public Object toObject() {
        return object;
    }

    @Override
    public String toString() {
        return object instanceof String ? new Output<String>().debug(object).toString()
               : object == null ? "" : object.toString();
    }

}
