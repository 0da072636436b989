// Stand-in for the adapters' common JMS ingress settings.
package nstream.adapter.common.ext;

import nstream.adapter.common.AdapterSettings;

import swim.codec.Format;
import swim.codec.Output;
import swim.structure.Form;
import swim.structure.Kind;
import swim.structure.Tag;
import swim.structure.Value;

@Tag("jmsIngressSettings")
public class JmsIngressSettings implements AdapterSettings {

    private String connectionProvisionName = "jmsConnectionProvision";
    private String destination;
    private String contentTypeOverride;
    private Value relaySchema;

    @Kind
    private static Form<JmsIngressSettings> form;

    public String connectionProvisionName() {
        return connectionProvisionName;
    }

    public String destination() {
        return destination;
    }

    public String contentTypeOverride() {
        return contentTypeOverride;
    }

    public Value relaySchema() {
        return relaySchema;
    }

    public <T> Output<T> debug(Output<T> output) {
        output = output.write("JmsIngressSettings").write('.').write("of").write('(').write(')').write('.')
                .write("connectionProvisionName").write('(').debug(connectionProvisionName).write(')').write('.')
                .write("destination").write('(').debug(destination).write(')').write('.')
                .write("contentTypeOverride").write('(').debug(contentTypeOverride).write(')').write('.')
                .write("relaySchema").write('(').debug(relaySchema).write(')');
        return output;
    }

    @Override
    public String toString() {
        return Format.debug(this);
    }

    private static final JmsIngressSettings DEFAULT = new JmsIngressSettings();

    public static Form<JmsIngressSettings> form() {
        if (form == null) {
            form = Form.forClass(JmsIngressSettings.class);
        }
        return form;
    }

    public static JmsIngressSettings defaultSettings() {
        return DEFAULT;
    }

}
