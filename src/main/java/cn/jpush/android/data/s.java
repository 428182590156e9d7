package cn.jpush.android.data;

// A message that brings a rich page to download, with its hash (H).
public class s extends c {
    public String H;
}
