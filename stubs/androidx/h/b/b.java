// Stand-in for androidx.h.b.b, the obfuscated androidx Loader: the type the loader callbacks return; each one is an android.content.Loader.
package androidx.h.b;

public interface b<D> {
}
