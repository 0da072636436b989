// Stand-in for the Swim runtime's AbstractAgent: the hooks and calls the adapters' agents use, run by an AgentContext.
package swim.api.agent;

import java.lang.System.Logger.Level;

import swim.structure.Value;

public abstract class AbstractAgent {

    AgentContext context;

    public AgentContext agentContext() {
        return context;
    }

    public String nodeUri() {
        return context.nodeUri();
    }

    public Value getProp(String key) {
        return context.getProp(key);
    }

    public void info(Object message) {
        System.getLogger(getClass().getName()).log(Level.INFO, String.valueOf(message));
    }

    public void didFail(Throwable error) {
        System.getLogger(getClass().getName()).log(Level.ERROR, nodeUri() + ": didFail", error);
    }

    public void didStart() {
    }

    public void willStop() {
    }

    public void execute(Runnable task) {
        context.executor.execute(task);
    }

}
