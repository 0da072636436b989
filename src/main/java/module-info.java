/**
 * Opens the JMS adapter module to reflection and passes its JMS and common-adapter dependencies on
 * to its readers.
 */
open module nstream.adapter.jms {

    requires swim.recon;

    requires transitive nstream.adapter.common;

    requires transitive javax.jms.api;

    exports nstream.adapter.jms;

}
