/*
 * Checks both JMS provisions. The factory provision builds the named factory class, sets every
 * other property through its setter, rejects bad configuration and a second load, and clears its
 * value on unload. The connection provision is loaded after the factory through ProvisionLoader.
 * It opens a connection from the named factory, rejects a second load and unknown names, and
 * closes the connection on unload.
 */
package nstream.adapter.jms;

import java.util.List;
import java.util.Properties;

import javax.jms.Connection;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import nstream.adapter.common.provision.ProvisionLoader;

import static nstream.adapter.jms.JmsAdapterExample.factoryProperties;
import static org.junit.jupiter.api.Assertions.*;

class ProvisionTest {

    @AfterEach
    void unloadProvisions() {
        // ProvisionLoader keeps provisions in a static map, so each test must unload what it
        // registered.
        ProvisionLoader.unloadProvisions();
    }

    @Test
    void factoryLoadSetsEachPropertyThroughItsSetter() {
        final ConnectionFactoryProvision provision = new ConnectionFactoryProvision();
        // 4000000000 exceeds the int maximum of 2147483647, so it fits only because that property
        // takes a long; the boolean comes from the text true.
        provision.load(factoryProperties("sendTimeout", "1500", "optimizeAcknowledgeTimeOut", "4000000000",
                                         "useAsyncSend", "true"));
        final ActiveMQConnectionFactory factory = (ActiveMQConnectionFactory) provision.value();
        assertEquals("vm://localhost?broker.persistent=false", factory.getBrokerURL());
        assertEquals(1500, factory.getSendTimeout());
        assertEquals(4000000000L, factory.getOptimizeAcknowledgeTimeOut());
        assertTrue(factory.isUseAsyncSend());
        provision.unload();
        assertNull(provision.value());
    }

    @Test
    void factoryLoadRejectsBadConfig() {
        final Properties noClass = factoryProperties();
        noClass.remove("connectionFactoryClass");
        // Rejected in turn: no factory class, a class that cannot be found, a property with no
        // setter, and prefetchPolicy, whose setter takes a policy object rather than text or a
        // number.
        for (Properties bad : List.of(noClass, factoryProperties("connectionFactoryClass", "no.such.Factory"),
                                      factoryProperties("noSuchProperty", "1"), factoryProperties("prefetchPolicy", "1"))) {
            assertThrows(IllegalArgumentException.class, () -> new ConnectionFactoryProvision().load(bad));
        }
        final ConnectionFactoryProvision provision = new ConnectionFactoryProvision();
        provision.load(factoryProperties());
        assertThrows(IllegalStateException.class, () -> provision.load(factoryProperties()));
    }

    @Test
    void connectionOpensFromNamedFactoryAndClosesOnUnload() throws Exception {
        JmsAdapterExample.loadProvisions(factoryProperties());
        final ConnectionProvision provision = (ConnectionProvision) ProvisionLoader.getProvision("jmsConnectionProvision");
        final Connection connection = provision.value();
        connection.start();
        // This is java.lang.IllegalStateException, unlike the javax.jms one that the closed
        // connection throws below.
        assertThrows(IllegalStateException.class, () -> provision.load(new Properties()));
        // An empty name and an unregistered one are both expected to fail, since neither names a
        // registered factory provision.
        for (String name : List.of("", "noSuchProvision")) {
            final Properties properties = new Properties();
            properties.setProperty("connectionFactoryProvisionName", name);
            assertThrows(RuntimeException.class, () -> new ConnectionProvision().load(properties));
        }
        provision.unload();
        assertThrows(javax.jms.IllegalStateException.class, connection::start);
    }

}
