/*
 * Drives the ingesting and publishing agents against an in-process ActiveMQ broker and checks what
 * they relay, publish and release. Before each test the example's provisions are loaded with
 * trustAllPackages set, and a session and producer on topic vehicles are made from the shared
 * connection to act as the outside client. Unloading after each test closes that connection.
 * Ingesting tests read the context's command queue, and publishing tests read a consumer on queue
 * orders.
 */
package nstream.adapter.jms;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.MapMessage;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import nstream.adapter.common.provision.ProvisionLoader;

import swim.api.agent.AgentContext;
import swim.structure.Record;
import swim.structure.Value;

import static org.junit.jupiter.api.Assertions.*;

class JmsAgentsTest {

    /**
     * JUnit makes a new instance for each test method by default, so each test gets a fresh
     * publisher.
     */
    private final JmsPublishingPatch publisher = new JmsPublishingPatch();
    private Session session;
    private MessageProducer producer;

    @BeforeEach
    void loadProvisions() throws Exception {
        // ActiveMQ deserializes an ObjectMessage's classes only where trusted
        JmsAdapterExample.loadProvisions(JmsAdapterExample.factoryProperties("trustAllPackages", "true"));
        session = ((Connection) ProvisionLoader.getProvision("jmsConnectionProvision").value())
                .createSession(false, Session.AUTO_ACKNOWLEDGE);
        producer = session.createProducer(session.createTopic("vehicles"));
    }

    @AfterEach
    void unloadProvisions() {
        ProvisionLoader.unloadProvisions();
    }

    /**
     * Opening waits for the agent's start; the tests send right after this returns, so they rely
     * on the subscription being made during that start.
     */
    private static AgentContext openIngesting(JmsIngestingPatch agent) throws Exception {
        final AgentContext context = new AgentContext("/ingest",
                Record.create(1).slot("jmsIngressConf", JmsAdapterExample.ingressSettings("topic://vehicles")));
        context.open(agent);
        return context;
    }

    @Test
    void relaysEachMessageKindAsCommand() throws Exception {
        final JmsIngestingPatch agent = new JmsIngestingPatch();
        final AgentContext context = openIngesting(agent);
        producer.send(session.createTextMessage("{\"id\":1,\"speed\":3}"));
        final BytesMessage bytes = session.createBytesMessage();
        bytes.writeBytes("{\"id\":2,\"speed\":4}".getBytes(StandardCharsets.UTF_8));
        producer.send(bytes);
        final MapMessage map = session.createMapMessage();
        map.setInt("id", 3);
        producer.send(map);
        final LinkedHashMap<String, Object> object = new LinkedHashMap<>();
        object.put("id", 4);
        object.put("speed", "slow");
        producer.send(session.createObjectMessage(object));
        // Commands are expected in send order; charAt(4) picks the id, e.g. 1 in {id:1,speed:3},
        // giving node URI /vehicle/1. The object's LinkedHashMap keeps id before speed, whose
        // string value prints quoted.
        for (String value : new String[] {"{id:1,speed:3}", "{id:2,speed:4}", "{id:3}", "{id:4,speed:\"slow\"}"}) {
            // On a timeout poll returns null, which String.valueOf turns into the text null, so
            // the test fails on the comparison rather than with a NullPointerException.
            assertEquals("@command{nodeUri:\"/vehicle/" + value.charAt(4) + "\",laneUri:\"addMessage\",value:" + value + '}',
                         String.valueOf(context.commands().poll(5, TimeUnit.SECONDS)));
        }
        context.close();
        assertNull(agent.session);
    }

    @Test
    void failedAssignmentLeavesNoSession() throws Exception {
        final JmsIngestingPatch agent = new JmsIngestingPatch();
        final AgentContext context = new AgentContext("/ingest",
                Record.create(1).slot("jmsIngressConf", JmsAdapterExample.ingressSettings("vehicles")));
        // AgentContext.open waits on the start task's Future, so the failure arrives wrapped in an
        // ExecutionException.
        assertThrows(Exception.class, () -> context.open(agent));
        assertNull(agent.session);
        // Assigning after the failed start must not throw, and closing must still run the agent's
        // stop without error.
        agent.assignDestination("topic://vehicles");
        context.close();
    }

    @Test
    void assemblesTopicQueueOrNoDestination() throws Exception {
        // The prefix picks a topic or a queue, and the rest becomes its name.
        assertEquals("vehicles", ((Topic) JmsAdapterUtils.assembleDestination("topic://vehicles", session)).getTopicName());
        assertEquals("orders", ((Queue) JmsAdapterUtils.assembleDestination("queue://orders", session)).getQueueName());
        assertNull(JmsAdapterUtils.assembleDestination("vehicles", session));
    }

    @Test
    void fatalMessageIsReportedAndEndsReception() throws Exception {
        final LinkedBlockingQueue<Throwable> failures = new LinkedBlockingQueue<>();
        final JmsIngestingPatch agent = new JmsIngestingPatch() {
            @Override
            public void didFail(Throwable error) {
                failures.add(error);
            }
        };
        final AgentContext context = openIngesting(agent);
        // Text that is not JSON is expected to be reported and to end reception, not merely to
        // skip the message.
        producer.send(session.createTextMessage("not json"));
        assertNotNull(failures.poll(5, TimeUnit.SECONDS));
        // The session may be cleared on another thread, so this waits up to 100 times 50 ms, 5
        // seconds in all.
        for (int i = 0; agent.session != null && i < 100; i++) {
            Thread.sleep(50);
        }
        assertNull(agent.session);
        producer.send(session.createTextMessage("{\"id\":1}"));
        assertNull(context.commands().poll(500, TimeUnit.MILLISECONDS));
        context.close();
    }

    /** Opens the publisher on queue://orders and waits for the producer that its start queued. */
    private AgentContext openPublishing() throws Exception {
        final AgentContext context = new AgentContext("/publish",
                Record.create(1).slot("jmsEgressConf", JmsAdapterExample.egressSettings("queue://orders")));
        context.open(publisher);
        // The executor has one thread and runs tasks in order, so this countdown runs only after
        // everything the start queued.
        final CountDownLatch staged = new CountDownLatch(1);
        publisher.execute(staged::countDown);
        staged.await();
        return context;
    }

    @Test
    void publishesValuesAsJsonTextMessages() throws Exception {
        final AgentContext context = openPublishing();
        final MessageConsumer consumer = session.createConsumer(session.createQueue("orders"));
        for (int id = 1; id <= 2; id++) {
            // Slot order is kept, so the record {id:1,item:"bolt"} is expected as the JSON text
            // {"id":1,"item":"bolt"}.
            publisher.publish(Record.create(2).slot("id", Value.fromObject(id)).slot("item", Value.fromObject("bolt")));
        }
        // receive returns null after 5 seconds, so a missing message fails the test with a
        // NullPointerException at getText.
        assertEquals("{\"id\":1,\"item\":\"bolt\"}", ((TextMessage) consumer.receive(5000)).getText());
        assertEquals("{\"id\":2,\"item\":\"bolt\"}", ((TextMessage) consumer.receive(5000)).getText());
        context.close();
    }

    @Test
    void parsesSettingsOrFallsBackToDefault() {
        // A missing prop gives an absent value, and parsing it must return the very default
        // instance, as assertSame checks.
        assertSame(JmsEgressSettings.defaultSettings(), publisher.parseEgressSettings(Record.create().get("jmsEgressConf")));
        assertEquals("JmsEgressSettings.of().connectionProvisionName(\"jmsConnectionProvision\")"
                     + ".destination(\"queue://orders\").contentTypeOverride(\"json\")",
                     publisher.parseEgressSettings(JmsAdapterExample.egressSettings("queue://orders")).toString());
    }

    @Test
    void closingEndsSessionAndPublishingFails() throws Exception {
        final AgentContext context = openPublishing();
        // Kept so that after close the test can show the session itself was closed, not just
        // dropped by the agent.
        final Session agentSession = publisher.session;
        context.close();
        assertNull(publisher.session);
        assertThrows(javax.jms.IllegalStateException.class, agentSession::createTextMessage);
        // Publishing after close is expected to fail, with the message about an unassigned
        // destination.
        final RuntimeException error = assertThrows(RuntimeException.class,
                () -> publisher.publish(session.createTextMessage("late")));
        assertTrue(error.getMessage().endsWith("destination must be assigned before publishing"));
    }

}
