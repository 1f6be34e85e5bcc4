/*
 * Part of the content server stand-in (see ContentServer): one request Action.
 */
package contentserver;

/**
 * One request Action of the content server. Each op is the class contentserver.ops.&lt;Action&gt;
 * with a public no-argument constructor; it runs with the store locked.
 */
public abstract class Op {

    public abstract Reply handle(Call call, Store store);

    /** The op of an Action, or null when there is none. */
    static Op find(String action) {
        if (action == null || !action.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            return null;
        }
        try {
            return (Op) Class.forName("contentserver.ops." + action).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
