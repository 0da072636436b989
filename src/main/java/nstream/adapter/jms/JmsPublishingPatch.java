/*
 * Concrete publisher. It renders a Value as a TextMessage in the current session, using the
 * content type override, and sends it through the inherited publish; assembly failures include the
 * value in Recon form.
 */
package nstream.adapter.jms;

import javax.jms.JMSException;
import javax.jms.Message;

import swim.recon.Recon;
import swim.structure.Value;

public class JmsPublishingPatch extends JmsPublishingAgent {

    protected void publish(Value structure) {
        publish(assemblePublishable(structure));
    }

    protected Message assemblePublishable(Value publishable) {
        try {
            // Uses the session field, which is set only after the deferred destination setup has
            // run.
            return JmsAdapterUtils.assemblePublishable(publishable, egressSettings.contentTypeOverride(), session);
        } catch (JMSException jmsException) {
            throw new RuntimeException(nodeUri() + ": exception while assembling message: " +
                                       Recon.toString(publishable), jmsException);
        }
    }

}
