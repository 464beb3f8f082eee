// Stand-in for gomobile's Java runtime (go.Seq), which ships only inside a gomobile-built library.
// The core replacement lives in Java shadows, so no Go references are counted here.
package go;

public final class Seq {
    private Seq() {}

    /** What every Java object standing for a Go value implements. */
    public interface Proxy {
        int incRefnum();
    }

    public static void touch() {}

    public static void incGoRef(int refnum, Proxy obj) {}

    public static void trackGoRef(int refnum, Proxy obj) {}
}
