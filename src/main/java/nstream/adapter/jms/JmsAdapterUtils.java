package nstream.adapter.jms;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TextMessage;

import nstream.adapter.common.AdapterUtils;

import swim.structure.Record;
import swim.structure.Value;

public final class JmsAdapterUtils {

    private JmsAdapterUtils() {}

    public static Destination assembleDestination(String destination, Session session) throws JMSException {
        return destination.startsWith("topic://")
               ? session.createTopic(destination.replaceFirst("topic://", ""))
               : destination.startsWith("queue://")
                 ? session.createQueue(destination.replaceFirst("queue://", ""))
                 : null;
    }

    private static Value assembleIngestComponent(Message msg, String minimalContentType) throws JMSException {
        if (msg instanceof TextMessage) {
            return AdapterUtils.assembleContent(((TextMessage) msg).getText(), minimalContentType);
        }
        if (msg instanceof BytesMessage) {
            // Bytes are decoded as UTF-8 before content parsing, so a text payload in a
            // BytesMessage parses the same way as one in a TextMessage.
            return AdapterUtils.assembleContent(new String(msg.getBody(byte[].class), StandardCharsets.UTF_8), minimalContentType);
        }
        if (msg instanceof MapMessage) {
            return Value.fromObject(msg.getBody(Map.class));
        }
        return Value.fromObject(msg.getBody(Object.class)); // TODO check if this can be tightened
    }

    public static Value assembleIngest(Message msg, String valueContentType) throws JMSException {
        // The key slot is always extant, and the value slot holds the converted body.
        return Record.create(2)
                     .slot("key", Value.extant())
                     .slot("value", assembleIngestComponent(msg, valueContentType));
    }

    public static Message assemblePublishable(Value value, String valueContentType, Session session) throws JMSException {
        // The result is always a TextMessage, whatever content type is configured; the type only
        // affects how the value is rendered to text.
        return session.createTextMessage(AdapterUtils.messageDismantle(value, valueContentType));
    }

}
