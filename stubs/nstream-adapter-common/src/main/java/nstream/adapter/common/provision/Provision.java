// Stand-in for the adapters' common provision: a value that a server loads from its config and unloads.
package nstream.adapter.common.provision;

import java.util.Properties;

public interface Provision<T> {

    T value();

    void load(Properties properties);

    void unload();

}
