// Stand-in for the adapters' common provision registry, which the server fills from its config.
package nstream.adapter.common.provision;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;

public final class ProvisionLoader {

    private static final Map<String, Provision<?>> PROVISIONS = Collections.synchronizedMap(new LinkedHashMap<>());

    private ProvisionLoader() {}

    public static Provision<?> getProvision(String name) {
        final Provision<?> provision = PROVISIONS.get(name);
        if (provision == null) {
            throw new NoSuchElementException("No provision registered under " + name);
        }
        return provision;
    }

    public static Provision<?> loadProvision(String name, String className, Properties properties)
            throws ReflectiveOperationException {
        final Provision<?> provision = (Provision<?>) Class.forName(className).getDeclaredConstructor().newInstance();
        provision.load(properties);
        PROVISIONS.put(name, provision);
        return provision;
    }

    public static void unloadProvisions() {
        final List<Provision<?>> provisions = new ArrayList<>(PROVISIONS.values());
        Collections.reverse(provisions);
        PROVISIONS.clear();
        provisions.forEach(Provision::unload);
    }

}
