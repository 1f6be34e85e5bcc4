/*
 * Stand-in for the Foxit EMB PDF SDK (a native library, not served): its library entry points.
 * The documents (com.foxit.a.a) register here while open; destroying the library closes those
 * still open. The stand-in holds no native memory of its own.
 */
package FoxitEMBSDK;

import com.foxit.a.a;

import java.util.ArrayList;
import java.util.List;

public class EMBJavaSupport {

    private static final List<a> OPEN = new ArrayList<a>();

    public static synchronized void opened(a document) {
        OPEN.add(document);
    }

    public static synchronized void closed(a document) {
        OPEN.remove(document);
    }

    /** Closes every document still open. */
    public static void FSDestroyLibrary() {
        List<a> open;
        synchronized (EMBJavaSupport.class) {
            open = new ArrayList<a>(OPEN);
        }
        for (a document : open) {
            document.a();
        }
    }

    /** The library's memory: the pages are rendered into the caller's bitmaps, nothing to free. */
    public static void FSMemDestroyMemory() {
    }
}
