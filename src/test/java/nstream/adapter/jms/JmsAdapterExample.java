/*
 * Runs both JMS agents end to end in one process. Arguments are parsed as JSON before anything
 * opens. Then the provisions are registered, the ingesting agent is opened, then the publishing
 * agent, and the values are published on the publisher's own thread. Each relayed command is
 * printed as it arrives, and everything is closed in reverse order. The static helpers also build
 * the broker properties, provisions and settings that JmsAgentsTest and ProvisionTest use.
 */
package nstream.adapter.jms;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import nstream.adapter.common.AdapterUtils;
import nstream.adapter.common.provision.ProvisionLoader;

import swim.api.agent.AgentContext;
import swim.structure.Record;
import swim.structure.Value;

/**
 * Plays the host's part: publishes each JSON argument through a publishing agent and prints the commands that an
 * ingesting agent on the same topic relays.
 */
public final class JmsAdapterExample {

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: JmsAdapterExample JSON...");
            System.exit(1);
        }
        // A non-JSON argument throws IllegalArgumentException here, while there is nothing yet to
        // close; {"id":1,"speed":3} becomes the record {id:1,speed:3}.
        final List<Value> values = Arrays.stream(args).map(arg -> AdapterUtils.assembleContent(arg, "json"))
                                         .collect(Collectors.toList());
        loadProvisions(factoryProperties());
        // The ingester opens first because a JMS topic delivers to a non-durable subscriber only
        // the messages sent after it subscribed.
        final AgentContext ingesting = new AgentContext("/ingest",
                Record.create(1).slot("jmsIngressConf", ingressSettings("topic://vehicles")));
        ingesting.open(new JmsIngestingPatch());
        final JmsPublishingPatch publisher = new JmsPublishingPatch();
        final AgentContext publishing = new AgentContext("/publish",
                Record.create(1).slot("jmsEgressConf", egressSettings("topic://vehicles")));
        publishing.open(publisher);
        // Queued on the publisher's single-threaded executor, publishing runs only after any work
        // that opening the agent queued there.
        publisher.execute(() -> values.forEach(publisher::publish));
        // One command is expected per value; the first 5-second timeout ends the loop, so a lost
        // message cannot hang the run.
        for (int i = 0; i < values.size(); i++) {
            final Value command = ingesting.commands().poll(5, TimeUnit.SECONDS);
            if (command == null) {
                break;
            }
            // For the argument {"id":1,"speed":3} this prints /vehicle/1 addMessage
            // {id:1,speed:3}.
            System.out.println(command.get("nodeUri").stringValue() + ' ' + command.get("laneUri").stringValue()
                               + ' ' + command.get("value"));
        }
        publishing.close();
        ingesting.close();
        ProvisionLoader.unloadProvisions();
    }

    /** ActiveMQ's factory on an in-process broker, then the given properties. */
    static Properties factoryProperties(String... keysAndValues) {
        final Properties factory = new Properties();
        factory.setProperty("connectionFactoryClass", "org.apache.activemq.ActiveMQConnectionFactory");
        factory.setProperty("brokerURL", "vm://localhost?broker.persistent=false");
        // Read as key, value pairs that override the defaults above; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            factory.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return factory;
    }

    /** Loads the factory and connection provisions by class name, as a server's config names them. */
    static void loadProvisions(Properties factory) throws ReflectiveOperationException {
        // Registered first, under the name that the connection properties below give as
        // connectionFactoryProvisionName.
        ProvisionLoader.loadProvision("jmsConnectionFactoryProvision", ConnectionFactoryProvision.class.getName(), factory);
        final Properties connection = new Properties();
        connection.setProperty("connectionFactoryProvisionName", "jmsConnectionFactoryProvision");
        ProvisionLoader.loadProvision("jmsConnectionProvision", ConnectionProvision.class.getName(), connection);
    }

    /** Relays each JSON message to lane addMessage of /vehicle/{id}. */
    static Record ingressSettings(String destination) {
        // Evaluated by joining its untagged items, so for id 1 the node URI becomes /vehicle/1.
        final Record nodeUri = Record.create(2).item(Value.fromObject("/vehicle/")).item(Value.fromObject("$value.id"));
        return Record.create(4).attr("jmsIngressSettings").slot("destination", Value.fromObject(destination))
                     .slot("contentTypeOverride", Value.fromObject("json"))
                     .slot("relaySchema", Record.create(3).attr("command").slot("nodeUri", nodeUri)
                                                .slot("laneUri", Value.fromObject("addMessage"))
                                                .slot("value", Value.fromObject("$value")));
    }

    static Record egressSettings(String destination) {
        return Record.create(2).attr("jmsEgressSettings").slot("destination", Value.fromObject(destination))
                     .slot("contentTypeOverride", Value.fromObject("json"));
    }

}
