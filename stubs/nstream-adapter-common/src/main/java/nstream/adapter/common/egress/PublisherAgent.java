// Stand-in for the adapters' common publishing agent.
package nstream.adapter.common.egress;

import nstream.adapter.common.AdapterSettings;

import swim.api.agent.AbstractAgent;
import swim.structure.Value;

public abstract class PublisherAgent<S extends AdapterSettings, P> extends AbstractAgent {

    protected S egressSettings;

    protected void loadSettings(String prop) {
        egressSettings = parseEgressSettings(getProp(prop));
    }

    protected abstract S parseEgressSettings(Value prop);

    protected abstract void publish(P publishable);

}
