// Stand-in for the adapters' common exception for a failure that skips one message and goes on.
package nstream.adapter.common.schedule;

public class DeferrableException extends Exception {

    public DeferrableException(String message, Throwable cause) {
        super(message, cause);
    }

}
