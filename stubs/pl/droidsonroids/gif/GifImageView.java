// Stand-in for android-gif-drawable's GifImageView (pl.droidsonroids.gif): the served library loads
// a native decoder that fails under Robolectric here, so this is a plain ImageView.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
