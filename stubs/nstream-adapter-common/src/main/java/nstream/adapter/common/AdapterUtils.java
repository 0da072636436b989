// Stand-in for the adapters' common utilities. With no Recon parser here, a relay schema is built in Java with Record
// and Value, e.g. @command{nodeUri:{"/vehicle/","$value.id"},laneUri:"addMessage",value:"$value"}.
package nstream.adapter.common;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import swim.api.agent.AgentContext;
import swim.recon.Recon;
import swim.structure.Record;
import swim.structure.Value;

public final class AdapterUtils {

    private static final ObjectMapper JSON = new ObjectMapper();

    private AdapterUtils() {}

    public static Value assembleContent(String content, String contentType) {
        if (!"json".equals(contentType)) {
            return Value.fromObject(content);
        }
        try {
            return Value.fromObject(JSON.readValue(content, Object.class));
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("content is not JSON: " + content, e);
        }
    }

    public static String messageDismantle(Value message, String contentType) {
        if (!"json".equals(contentType)) {
            return Recon.toString(message);
        }
        try {
            return JSON.writeValueAsString(message.toObject());
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("value can't be written as JSON: " + message, e);
        }
    }

    public static void ingressDslRelay(Value relaySchema, AgentContext context, Value message) {
        final Record schema = (Record) relaySchema;
        if (!"command".equals(schema.tag())) {
            schema.values().forEach(command -> ingressDslRelay(command, context, message));
            return;
        }
        context.command(evaluate(schema.get("nodeUri"), message).stringValue(),
                        evaluate(schema.get("laneUri"), message).stringValue(),
                        evaluate(schema.get("value"), message));
    }

    private static Value evaluate(Value part, Value message) {
        if (part instanceof Record && ((Record) part).tag() == null) {
            final StringBuilder text = new StringBuilder();
            ((Record) part).values().forEach(value -> text.append(evaluate(value, message).stringValue()));
            return Value.fromObject(text.toString());
        }
        final String text = part.stringValue();
        if (text == null || !text.startsWith("$")) {
            return part;
        }
        Value value = message;
        for (String key : text.substring(1).split("\\.")) {
            value = value.get(key);
        }
        return value;
    }

}
