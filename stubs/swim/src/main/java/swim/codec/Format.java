// Stand-in for the Swim runtime's Format: an object's debug form as a String.
package swim.codec;

public final class Format {

    private Format() {}

    public static String debug(Object object) {
        // A non-Debug object throws ClassCastException in this stub, unlike Swim, which formats
        // any object.
        return ((Debug) object).debug(new Output<String>()).toString();
    }

}
