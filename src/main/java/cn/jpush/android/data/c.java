package cn.jpush.android.data;

// A message with something to download from its url: a file (i), a rich page (s), or else a resource of its own.
public class c extends a {
    public String url;
    // downloads left; -1 until the file's size sets them
    public int z = -1;

    public final boolean a() {
        return this instanceof i;
    }

    public final boolean b() {
        return this instanceof s;
    }

    public final String d() {
        return url;
    }

    public final boolean e() {
        return !a() && !b();
    }
}
