/*
 * Holds one task's settings, copied once from a ConfigSource in the constructor. String flags are
 * parsed at copy time, and the endpoint is reduced to the integer urlType. Only the handler and
 * the cancelled flag can change afterwards.
 */
package sdk.core.config;

public class TaskConfig {

	private String appId;
	/**
	 * The constructor overwrites the initial values of url, host, path, enabled, secure and
	 * scheme, so path can be null if the source gives null.
	 */
	private String url = null;
	private String host = null;
	private String type;
	private String path = "";
	private boolean enabled = true;
	private boolean secure = false;
	private TaskListener handler;
	private boolean cancelled = false;

	private int urlType;

	private String token;
	private String sessionId;

	private String scheme = null;

	public TaskConfig(ConfigSource config) {
		this.appId = config.getAppId();
		this.url = config.getUrl();
		this.host = config.getHost();
		this.type = config.getType();
		// enabled needs the exact text "true", case-sensitive, while secure accepts any case. A
		// null source value gives false for both.
		this.enabled = "true".equals(config.getEnabled());
		this.path = config.getPath();
		this.secure = "true".equalsIgnoreCase(config.getSecure());

		this.urlType = 0;
		if ((config.getEndpoint() != null) && (config.getEndpoint().startsWith("http"))) {
			this.urlType = 1;
		}

		this.token = config.getToken();

		this.sessionId = config.getSessionId();

		this.scheme = config.getScheme();
	}

	public String getType() {
		return type;
	}

	public void setHandler(TaskListener handler) {
		this.handler = handler;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public String getPath() {
		return path;
	}

	public boolean isSecure() {
		return secure;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public TaskListener getHandler() {
		return handler;
	}

	public String getUrl() {
		return url;
	}

	public String getAppId() {
		return appId;
	}

	public String getHost() {
		return host;
	}

	public int getUrlType() {
		return urlType;
	}

	public String getToken() {
		return token;
	}

	public String getSessionId() {
		return sessionId;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public String getScheme() {
		return scheme;
	}
}
