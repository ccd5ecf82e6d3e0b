// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare), which cannot be had here:
// show(Context) opens the plain Android share chooser (ACTION_SEND) with the title, text and URL
// set on it, then reports onComplete(null, ...) to the callback. Written from the app's callers only.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare {

	/** The action code reported to the callback; callers do not read it. */
	private static final int ACTION_SHARE = 1;

	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	private String url;
	private String comment;
	private String site;
	private String siteUrl;
	private PlatformActionListener callback;

	public OnekeyShare() {
	}

	/** Nothing to authorise in the plain chooser. */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		String link = usable(url) ? url : usable(titleUrl) ? titleUrl : usable(siteUrl) ? siteUrl : null;
		StringBuilder body = new StringBuilder();
		for (String part : new String[] { title, text, link }) {
			if (usable(part)) {
				if (body.length() > 0) {
					body.append('\n');
				}
				body.append(part);
			}
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (usable(title)) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
			send.putExtra(Intent.EXTRA_TITLE, title);
		}
		send.putExtra(Intent.EXTRA_TEXT, body.toString());
		Intent chooser = Intent.createChooser(send, "分享到");
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(chooser);
		} catch (ActivityNotFoundException e) {
			if (callback != null) {
				callback.onError(null, ACTION_SHARE, e);
			}
			return;
		}
		if (callback != null) {
			callback.onComplete(null, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	private static boolean usable(String s) {
		return !TextUtils.isEmpty(s) && !"null".equals(s);
	}
}
