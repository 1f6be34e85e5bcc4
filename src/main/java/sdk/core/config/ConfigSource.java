/*
 * Gives each task setting as plain text, flags such as enabled and secure included, so any
 * conversion to numbers or booleans is left to the caller.
 */
package sdk.core.config;

/** Where a task's settings come from; each value is text as configured, or null when absent. */
public interface ConfigSource {
	String getAppId();

	String getUrl();

	String getHost();

	String getType();

	String getEnabled();

	String getPath();

	String getSecure();

	String getEndpoint();

	String getToken();

	String getSessionId();

	String getScheme();
}
