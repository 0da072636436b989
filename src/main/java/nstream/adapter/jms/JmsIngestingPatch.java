/*
 * Concrete ingesting agent. Each JMS message is converted by JmsAdapterUtils into a key/value
 * record, using the configured content type override, and then relayed into this agent's context
 * through the configured relay schema.
 */
package nstream.adapter.jms;

import javax.jms.JMSException;
import javax.jms.Message;

import nstream.adapter.common.AdapterUtils;
import nstream.adapter.common.schedule.DeferrableException;

import swim.structure.Value;

public class JmsIngestingPatch extends JmsIngestingAgent {

    @Override
    protected void ingest(Message unstructured) throws DeferrableException {
        ingest(assembleIngest(unstructured));
    }

    protected Value assembleIngest(Message unstructured) throws DeferrableException {
        try {
            return JmsAdapterUtils.assembleIngest(unstructured, ingressSettings.contentTypeOverride());
        } catch (JMSException jmsException) {
            // A JMSException while reading the body is rethrown as a DeferrableException tagged
            // with the node URI.
            throw new DeferrableException(nodeUri() + ": exception while assembling message", jmsException);
        }
    }

    protected void ingest(Value messageStructure) throws DeferrableException {
        AdapterUtils.ingressDslRelay(ingressSettings.relaySchema(), agentContext(), messageStructure);
    }

}
