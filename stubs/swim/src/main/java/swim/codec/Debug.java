// Stand-in for the Swim runtime's Debug: writes an object's debug form.
package swim.codec;

public interface Debug {
    <T> Output<T> debug(Output<T> output);
}
