// Stand-in for ShareSDK (cn.sharesdk), which cannot be had here: a share target, handed to
// PlatformActionListener. The plain share chooser knows no targets, so it passes null.
package cn.sharesdk.framework;

public abstract class Platform {

	protected Platform() {
	}
}
