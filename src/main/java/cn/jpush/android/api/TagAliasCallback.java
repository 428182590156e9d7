/*
 * The single callback method gets the request's alias and tags back, together with the result
 * code.
 */
package cn.jpush.android.api;

import java.util.Set;

// Answer to JPushInterface.setAliasAndTags: code 0 when the server took the alias and tags,
// else the server's code, or -1 when the push service was not connected.
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
