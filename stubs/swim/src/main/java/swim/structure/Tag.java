// Stand-in for the Swim runtime's @Tag: the attribute that names a class's records.
package swim.structure;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Tag {
    String value();
}
