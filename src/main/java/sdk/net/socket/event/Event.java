package sdk.net.socket.event;

/** Something that happened on the push connection. */
public interface Event {
}
