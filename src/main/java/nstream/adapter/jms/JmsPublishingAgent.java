/*
 * Agent base that sends messages to a JMS destination through a producer. didStart runs
 * stagePublication, which loads the jmsEgressConf settings and takes the Connection from the named
 * provision. On the agent's executor it then starts the connection, opens a non-transacted
 * auto-acknowledge session, creates a producer and runs the given callback. willStop closes the
 * session if one is open. publish needs the producer, so publishing before the executed setup has
 * run throws.
 */
package nstream.adapter.jms;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;

import nstream.adapter.common.egress.PublisherAgent;
import nstream.adapter.common.provision.ProvisionLoader;

import swim.structure.Value;

public abstract class JmsPublishingAgent extends PublisherAgent<JmsEgressSettings, Message> {

    protected volatile Connection connection;
    /**
     * Written only inside tasks passed to execute; publish and willStop read them to tell whether
     * setup has run.
     */
    protected Session session;
    protected MessageProducer producer;

    protected void assignConnection(Connection connection) {
        this.connection = connection;
    }

    protected void assignDestination(String destination) {
        assignDestination(destination, () -> {});
    }

    protected void assignDestination(String destination, Runnable didAssignDestination) {
        if (connection == null) {
            throw new RuntimeException(nodeUri() + ": can't assign destination without assigned connection");
        }
        if (session != null) {
            throw new RuntimeException(nodeUri() + ": destination already assigned");
        }
        // The setup is deferred to the agent's executor, so this method returns before the session
        // and producer exist.
        execute(() -> {
            try {
                connection.start();
                session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                producer = session.createProducer(JmsAdapterUtils.assembleDestination(destination, session));
            } catch (Exception e) {
                throw new RuntimeException(nodeUri() + ": failed to assign destination", e);
            }
            // Runs only after the producer was created; a failure above throws first and skips the
            // callback.
            didAssignDestination.run();
        });
    }

    protected void unassignDestination() {
        if (session == null) {
            // Throws when nothing is assigned; willStop checks the session first to avoid this.
            throw new RuntimeException(nodeUri() + " already unassigned");
        }
        execute(() -> {
            try {
                session.close();
                // The fields are cleared only after close succeeds, so a failed close leaves them
                // set.
                producer = null;
                session = null;
            } catch (Exception e) {
                throw new RuntimeException(nodeUri() + ": exception observed in closing session", e);
            }
        });
    }

    @Override
    protected void publish(Message publishable) {
        // The producer is null until the setup task has run and again after unassignDestination.
        if (producer == null) {
            throw new RuntimeException(nodeUri() + ": destination must be assigned before publishing");
        }
        try {
            producer.send(publishable);
        } catch (JMSException jmsException) {
            throw new RuntimeException(nodeUri() + ": exception while publishing message", jmsException);
        }
    }

    @Override
    protected JmsEgressSettings parseEgressSettings(Value prop) {
        final JmsEgressSettings settings = JmsEgressSettings.form().cast(prop);
        // Falls back to the shared defaults when the property does not cast to settings.
        return settings == null ? JmsEgressSettings.defaultSettings() : settings;
    }

    protected void stagePublication() {
        loadSettings("jmsEgressConf");
        assignConnection((Connection) ProvisionLoader.getProvision(egressSettings.connectionProvisionName())
                                                     .value());
        // The success message is logged from the callback, so it appears only once the producer
        // exists.
        assignDestination(egressSettings.destination(),
                          () -> info(nodeUri() + ": successfully staged producer for publication"));
    }

    public void didStart() {
        info(nodeUri() + ": didStart");
        stagePublication();
    }

    public void willStop() {
        info(nodeUri() + ": willStop");
        // Skips the close when setup never completed or the session is already closed.
        if (session != null) {
            unassignDestination();
        }
    }

}
