// Stand-in for the adapters' common library's module.
open module nstream.adapter.common {
    requires transitive swim.recon;
    requires com.fasterxml.jackson.databind;
    exports nstream.adapter.common;
    exports nstream.adapter.common.egress;
    exports nstream.adapter.common.ext;
    exports nstream.adapter.common.ingress;
    exports nstream.adapter.common.provision;
    exports nstream.adapter.common.schedule;
}
