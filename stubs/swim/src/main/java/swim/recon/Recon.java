// Stand-in for the Swim runtime's Recon: writes a Value as Recon text (it has no parser).
package swim.recon;

import swim.structure.Value;

public final class Recon {

    private Recon() {}

    public static String toString(Value value) {
        return value.toString();
    }

}
