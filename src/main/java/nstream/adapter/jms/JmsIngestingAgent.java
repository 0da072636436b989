/*
 * Agent base that consumes a JMS destination and feeds each message into the ingestion pipeline of
 * IngestorMetricsAgent. stageReception loads the jmsIngressConf settings and takes the Connection
 * from the named provision. assignDestination then starts the connection, opens a non-transacted
 * auto-acknowledge session and registers a listener that calls ingestOrCancel for each message. A
 * connection must be assigned before a destination, and a destination only once until closeSession
 * clears the session. cancel closes the session on the agent's executor.
 */
package nstream.adapter.jms;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;

import nstream.adapter.common.ext.JmsIngressSettings;
import nstream.adapter.common.ingress.IngestorMetricsAgent;
import nstream.adapter.common.provision.ProvisionLoader;

import swim.structure.Value;

public abstract class JmsIngestingAgent extends IngestorMetricsAgent<JmsIngressSettings, Message> {

    protected volatile Connection connection;
    protected volatile Session session;
    protected MessageConsumer consumer;

    protected void assignConnection(Connection connection) {
        this.connection = connection;
    }

    protected void assignDestination(String destination) {
        if (connection == null) {
            throw new RuntimeException(nodeUri() + ": can't assign destination without assigned connection");
        }
        // The session doubles as the "assigned" flag; only closeSession resets it.
        if (session != null) {
            throw new RuntimeException(nodeUri() + ": destination already assigned");
        }
        try {
            connection.start();
            // false means non-transacted. With AUTO_ACKNOWLEDGE, the session acknowledges each
            // message once the listener returns.
            session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            consumer = session.createConsumer(JmsAdapterUtils.assembleDestination(destination, session));
            // JMS delivers messages to this listener asynchronously, outside the calls made here.
            consumer.setMessageListener(message -> ingestOrCancel(message));
        } catch (Exception e) {
            // Undoes a partial setup. If createSession failed, the session is still null and this
            // returns at once; the connection stays started either way.
            closeSession();
            throw new RuntimeException(nodeUri() + ": failed to assign destination", e);
        }
    }

    protected void cancel() {
        // Runs the close on the agent's executor instead of on the calling thread.
        execute(this::closeSession);
    }

    protected void closeSession() {
        if (session == null) {
            return;
        }
        try {
            // If close throws, both fields keep their values, so the session stays non-null and a
            // new destination cannot be assigned.
            session.close();
            consumer = null;
            session = null;
        } catch (Exception e) {
            throw new RuntimeException(nodeUri() + ": exception observed in closing session", e);
        }
    }

    @Override
    protected void didFailIngest(Message message, Exception exception) {
        try {
            didFail(new RuntimeException(nodeUri() + ": message with ID=" + message.getJMSMessageID() +
                                         " triggered fatal exception; stopping ", exception));
        } catch (JMSException e2) {
            // getJMSMessageID itself can throw, so the failure is reported without the ID in that
            // case.
            didFail(new RuntimeException(nodeUri() + ": message triggered fatal exception; unable to get message ID; stopping ", exception));
        }
    }

    @Override
    protected JmsIngressSettings parseIngressSettings(Value prop) {
        final JmsIngressSettings settings = JmsIngressSettings.form().cast(prop);
        // Falls back to the shared defaults when the property does not cast to settings.
        return settings == null ? JmsIngressSettings.defaultSettings() : settings;
    }

    protected void stageReception() {
        loadSettings("jmsIngressConf");
        assignConnection((Connection) ProvisionLoader.getProvision(ingressSettings.connectionProvisionName())
                                                     .value());
        assignDestination(ingressSettings.destination());
        info(nodeUri() + ": successfully staged consumer for reception");
    }

}
