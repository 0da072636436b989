/*
 * Immutable egress configuration for the JMS publisher: the name of the registered Connection
 * provision, the destination string, and an optional content type override. Swim builds instances
 * from Recon through the class Form, which is cached in form() and reached by the tag. The no-arg
 * constructor supplies the defaults: provision name "jmsConnectionProvision" with a null
 * destination and a null override.
 */
package nstream.adapter.jms;

import nstream.adapter.common.AdapterSettings;

import swim.codec.Format;
import swim.codec.Output;
import swim.structure.Form;
import swim.structure.Kind;
import swim.structure.Tag;

@Tag("jmsEgressSettings")
public class JmsEgressSettings implements AdapterSettings {

    private final String connectionProvisionName;
    private final String destination;
    private final String contentTypeOverride;

    /**
     * Built lazily by form() on first use and reused afterwards.
     */
    @Kind
    private static Form<JmsEgressSettings> form;

    public JmsEgressSettings(String connectionProvisionName, String destination, String contentTypeOverride) {
        this.connectionProvisionName = connectionProvisionName;
        this.destination = destination;
        this.contentTypeOverride = contentTypeOverride;
    }

    public JmsEgressSettings() {
        this("jmsConnectionProvision", null, null);
    }

    public String connectionProvisionName() {
        return connectionProvisionName;
    }

    public String destination() {
        return destination;
    }

    public String contentTypeOverride() {
        return contentTypeOverride;
    }

    /**
     * Writes a Recon-like constructor chain, for example
     * JmsEgressSettings.of().connectionProvisionName("jmsConnectionProvision"), followed by
     * destination(...) and contentTypeOverride(...). Each string is written in debug form.
     * toString relies on this method.
     */
    public <T> Output<T> debug(Output<T> output) {
        output = output.write("JmsEgressSettings").write('.').write("of").write('(').write(')').write('.')
                .write("connectionProvisionName").write('(').debug(connectionProvisionName).write(')').write('.')
                .write("destination").write('(').debug(destination).write(')').write('.')
                .write("contentTypeOverride").write('(').debug(contentTypeOverride).write(')');
        return output;
    }

    @Override
    public String toString() {
        return Format.debug(this);
    }

    /**
     * defaultSettings returns this one shared instance; sharing works because every field is
     * final.
     */
    private static final JmsEgressSettings DEFAULT = new JmsEgressSettings();

    public static Form<JmsEgressSettings> form() {
        if (form == null) {
            form = Form.forClass(JmsEgressSettings.class);
        }
        return form;
    }

    public static JmsEgressSettings defaultSettings() {
        return DEFAULT;
    }

}
