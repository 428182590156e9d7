package cn.jpush.android.data;

// A message that brings a file: its hash (M) and, once downloaded, where it lies (P).
public class i extends c {
    public String M;
    public String P;
}
