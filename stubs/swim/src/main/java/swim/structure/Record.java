// Stand-in for the Swim runtime's Record: a tag (its one attribute) and slots and items in order.
package swim.structure;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import swim.codec.Output;

public class Record extends Value {

    String tag;
    private final List<Map.Entry<String, Value>> fields = new ArrayList<>();

    Record() {
        super(null);
    }

    public static Record create() {
        return new Record();
    }

    /**
     * The size is ignored in this stub; in Swim it only presizes the record.
     */
    public static Record create(int initialSize) {
        return new Record();
    }

    /**
     * Keeps one tag, which a second call replaces; Swim's attr appends an attribute item, so a
     * record there may carry several.
     */
    public Record attr(String tag) {
        this.tag = tag;
        return this;
    }

    public Record slot(String key, Value value) {
        fields.add(new SimpleImmutableEntry<>(key, value));
        return this;
    }

    public Record item(Value value) {
        return slot(null, value);
    }

    public String tag() {
        return tag;
    }

    public List<Value> values() {
        return fields.stream().map(Map.Entry::getValue).collect(Collectors.toList());
    }

    @Override
    public Value get(String key) {
        for (Map.Entry<String, Value> field : fields) {
            if (key.equals(field.getKey())) {
                return field.getValue();
            }
        }
        return ABSENT;
    }

    @Override
    public Object toObject() {
        if (fields.stream().anyMatch(field -> field.getKey() == null)) {
            return values().stream().map(Value::toObject).collect(Collectors.toList());
        }
        final Map<String, Object> map = new LinkedHashMap<>();
        fields.forEach(field -> map.put(field.getKey(), field.getValue().toObject()));
        return map;
    }

    @Override
    public String toString() {
        final String body = fields.stream().map(field -> field.getKey() == null ? field.getValue().toString()
                : (field.getKey().matches("[A-Za-z_][\\w-]*") ? field.getKey()
                   : new Output<String>().debug(field.getKey()).toString()) + ':' + field.getValue())
                .collect(Collectors.joining(",", "{", "}"));
        return tag == null ? body : '@' + tag + (fields.isEmpty() ? "" : body);
    }

}
