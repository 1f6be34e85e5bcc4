package sdk.net.socket.event;

/** The request an event or message belongs to. */
public interface RequestContext {
}
