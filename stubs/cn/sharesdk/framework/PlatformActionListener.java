// Stand-in for ShareSDK (cn.sharesdk), which cannot be had here: the outcome of a share.
// Written from the app's callers only.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
