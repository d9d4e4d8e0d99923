/*
 * Stand-in for afinal's view injection: fills the @ViewInject fields of an object with the views
 * of a layout (by reflection) and hooks up the named click and item-click methods.
 */
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import android.app.Activity;
import android.view.View;

import net.tsz.afinal.annotation.view.ViewInject;

public class FinalActivity {

	public static void initInjectedView(Activity activity) {
		initInjectedView(activity, activity.getWindow().getDecorView());
	}

	/** Injects the fields of the source's class and of its superclasses (up to android / java classes). */
	public static void initInjectedView(Object injectedSource, View sourceView) {
		Class<?> c = injectedSource.getClass();
		while (c != null && !isFrameworkClass(c)) {
			initInjectedView(injectedSource, c, sourceView);
			c = c.getSuperclass();
		}
	}

	/** Injects only the fields declared in declaringClass. */
	public static void initInjectedView(Object injectedSource, Class<?> declaringClass, View sourceView) {
		for (Field field : declaringClass.getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject == null) {
				continue;
			}
			try {
				field.setAccessible(true);
				// a field that already holds a view keeps it
				if (field.get(injectedSource) != null) {
					continue;
				}
				View view = sourceView.findViewById(inject.id());
				if (view == null) {
					continue;
				}
				field.set(injectedSource, view);
				if (inject.click().length() > 0) {
					try {
						view.setOnClickListener(new ClickHandler(injectedSource, inject.click()));
					} catch (RuntimeException e) {
						// an AdapterView refuses click listeners: it keeps none
					}
				}
				if (inject.itemClick().length() > 0 && view instanceof android.widget.AdapterView) {
					((android.widget.AdapterView<?>) view).setOnItemClickListener(
							new ItemClickHandler(injectedSource, inject.itemClick()));
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException("cannot inject " + field, e);
			}
		}
	}

	private static boolean isFrameworkClass(Class<?> c) {
		String name = c.getName();
		return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
	}

	/** The named public method, or null when the handler has none (the click then does nothing). */
	private static Method findMethod(Object handler, String name, Class<?>... types) {
		try {
			Method m = handler.getClass().getMethod(name, types);
			m.setAccessible(true);
			return m;
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	private static void invoke(Method m, Object handler, Object... args) {
		if (m == null) {
			return;
		}
		try {
			m.invoke(handler, args);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}
			if (t instanceof Error) {
				throw (Error) t;
			}
			throw new IllegalStateException(t);
		}
	}

	private static class ClickHandler implements View.OnClickListener {
		private final Object mHandler;
		private final Method mMethod;

		ClickHandler(Object handler, String methodName) {
			mHandler = handler;
			mMethod = findMethod(handler, methodName, View.class);
		}

		@Override
		public void onClick(View v) {
			invoke(mMethod, mHandler, v);
		}
	}

	private static class ItemClickHandler implements android.widget.AdapterView.OnItemClickListener {
		private final Object mHandler;
		private final Method mMethod;

		ItemClickHandler(Object handler, String methodName) {
			mHandler = handler;
			mMethod = findMethod(handler, methodName, android.widget.AdapterView.class, View.class,
					int.class, long.class);
		}

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			invoke(mMethod, mHandler, parent, view, position, id);
		}
	}
}
