// Stand-in for the Swim host's part: one agent with its node URI, props and own thread; commands are kept in a queue.
package swim.api.agent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import swim.structure.Record;
import swim.structure.Value;

public class AgentContext {

    private final String nodeUri;
    private final Record props;
    private final BlockingQueue<Value> commands = new LinkedBlockingQueue<>();
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    private AbstractAgent agent;

    public AgentContext(String nodeUri, Record props) {
        this.nodeUri = nodeUri;
        this.props = props;
    }

    public String nodeUri() {
        return nodeUri;
    }

    public Value getProp(String key) {
        return props.get(key);
    }

    public BlockingQueue<Value> commands() {
        return commands;
    }

    /**
     * Only queues the command as a tagged record for callers to poll; Swim's AgentContext.command
     * sends it to that lane of that node.
     */
    public void command(String nodeUri, String laneUri, Value body) {
        commands.add(Record.create(3).attr("command").slot("nodeUri", Value.fromObject(nodeUri))
                           .slot("laneUri", Value.fromObject(laneUri)).slot("value", body));
    }

    public void open(AbstractAgent agent) throws InterruptedException, ExecutionException {
        this.agent = agent;
        agent.context = this;
        executor.submit(agent::didStart).get();
    }

    public void close() throws InterruptedException, ExecutionException {
        executor.submit(agent::willStop).get();
        executor.shutdown();
        executor.awaitTermination(10, TimeUnit.SECONDS);
    }

}
