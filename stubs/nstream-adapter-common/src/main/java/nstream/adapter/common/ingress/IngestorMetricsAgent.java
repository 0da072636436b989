// Stand-in for the adapters' common ingesting agent: starts and stops reception, ingests each message or cancels.
package nstream.adapter.common.ingress;

import nstream.adapter.common.AdapterSettings;
import nstream.adapter.common.schedule.DeferrableException;

import swim.api.agent.AbstractAgent;
import swim.structure.Value;

public abstract class IngestorMetricsAgent<S extends AdapterSettings, U> extends AbstractAgent {

    protected S ingressSettings;

    protected void loadSettings(String prop) {
        ingressSettings = parseIngressSettings(getProp(prop));
    }

    protected abstract S parseIngressSettings(Value prop);

    protected abstract void ingest(U unstructured) throws DeferrableException;

    protected abstract void didFailIngest(U unstructured, Exception exception);

    protected abstract void stageReception();

    protected abstract void cancel();

    @Override
    public void didStart() {
        stageReception();
    }

    @Override
    public void willStop() {
        cancel();
    }

    protected void ingestOrCancel(U unstructured) {
        try {
            ingest(unstructured);
        } catch (DeferrableException e) {
            info(e);
        } catch (Exception e) {
            didFailIngest(unstructured, e);
            cancel();
        }
    }

}
