// Stand-in for the Swim runtime's Output: text written into a buffer.
package swim.codec;

public class Output<T> {

    private final StringBuilder text = new StringBuilder();

    public Output<T> write(String string) {
        text.append(string);
        return this;
    }

    public Output<T> write(int codePoint) {
        text.appendCodePoint(codePoint);
        return this;
    }

    public Output<T> debug(Object object) {
        return write(object instanceof String
                     ? '"' + ((String) object).replace("\\", "\\\\").replace("\"", "\\\"") + '"'
                     : String.valueOf(object));
    }

    @Override
    public String toString() {
        return text.toString();
    }

}
