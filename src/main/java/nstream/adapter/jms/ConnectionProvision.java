package nstream.adapter.jms;

import java.util.NoSuchElementException;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;

import nstream.adapter.common.provision.Provision;
import nstream.adapter.common.provision.ProvisionLoader;

/**
 * Mostly generic javax.jms.Connection provision. The property connectionFactoryProvisionName
 * identifies the name under which a ConnectionFactory provision is registered; the factory is
 * extracted and used to open a concrete Connection, which is thereafter managed here.
 *
 * Expected Config Properties
 *   - connectionFactoryProvisionName: the name under which a ConnectionFactory provision is registered
 */
public class ConnectionProvision implements Provision<Connection> {

    private Connection value;

    @Override
    public Connection value() {
        return value;
    }

    public void load(Properties properties) {
        if (value != null) {
            throw new IllegalStateException("ConnectionProvision already loaded");
        }
        final String connectionFactoryProvisionName = properties.getProperty("connectionFactoryProvisionName");
        // An empty name is rejected together with a missing one.
        if (connectionFactoryProvisionName == null || connectionFactoryProvisionName.isEmpty()) {
            throw new IllegalArgumentException("ConnectionProvision config must include nonempty connectionFactoryProvisionName");
        }
        ConnectionFactory connectionFactory;
        try {
            // The factory provision must already be loaded under that name; a missing or unloaded
            // one surfaces as one of these exceptions.
            connectionFactory = (ConnectionFactory) ProvisionLoader.getProvision(connectionFactoryProvisionName).value();
        } catch (NoSuchElementException | NullPointerException e) {
            throw new RuntimeException("No ConnectionFactory provision found under " + connectionFactoryProvisionName);
        }
        try {
            // The connection is not started here; the agents start it when they assign a
            // destination.
            value = connectionFactory.createConnection();
        } catch (Exception e) {
            throw new RuntimeException("Failed to load Connection", e);
        }
    }

    public void unload() {
        if (value != null) {
            try {
                // Cleared only after close succeeds, so a failed unload can be retried.
                value.close();
                value = null;
            } catch (Exception e) {
                throw new RuntimeException("Failed to unload ConnectionProvision", e);
            }
        }
    }

}
