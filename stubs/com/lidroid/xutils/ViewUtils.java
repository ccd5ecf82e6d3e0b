// Stand-in for xUtils 2 (com.lidroid.xutils), which cannot be had here: ViewUtils fills the
// @ViewInject fields of an Activity or fragment by reflection. Written from the app's callers only.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class ViewUtils {

	private ViewUtils() {
	}

	/** Fills the @ViewInject fields of the activity from its content view. */
	public static void inject(Activity activity) {
		injectFields(activity, activity.getWindow().getDecorView());
	}

	/** Fills the @ViewInject fields of handler (a fragment, a holder...) from root. */
	public static void inject(Object handler, View root) {
		injectFields(handler, root);
	}

	private static void injectFields(Object handler, View root) {
		for (Class<?> c = handler.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null || Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				View view = root == null ? null : root.findViewById(inject.value());
				if (view == null) {
					// an id the layout lacks leaves the field null
					continue;
				}
				if (!field.getType().isInstance(view)) {
					throw new IllegalStateException("@ViewInject " + c.getName() + "." + field.getName()
							+ ": the view of id 0x" + Integer.toHexString(inject.value()) + " is a "
							+ view.getClass().getName() + ", not a " + field.getType().getName());
				}
				try {
					field.setAccessible(true);
					field.set(handler, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("@ViewInject " + c.getName() + "." + field.getName(), e);
				}
			}
		}
	}

	private static boolean isFrameworkClass(Class<?> c) {
		String name = c.getName();
		return name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.")
				|| name.startsWith("javax.") || name.startsWith("dalvik.") || name.startsWith("com.android.");
	}
}
