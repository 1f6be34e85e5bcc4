package sdk.core.config;

/** Receives the outcome of a configured task. */
public interface TaskListener {
}
