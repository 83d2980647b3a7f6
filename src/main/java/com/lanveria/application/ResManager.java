package com.lanveria.application;

/**
 * Finds resource ids by name in the R class the activity hands over (R.style, R.layout, R.id).
 * A name R does not hold gives 0.
 */
public class ResManager {
	private static Class<?> mR = null;

	public static void SetRes(Class<?> r) {
		mR = r;
	}

	public static int GetStyle(String name) {
		return get("style", name);
	}

	public static int GetLayout(String name) {
		return get("layout", name);
	}

	public static int GetId(String name) {
		return get("id", name);
	}

	private static int get(String type, String name) {
		try {
			// Nested R classes are named R$style and so on. Before SetRes, mR is null; that
			// exception is caught as well and 0 is returned.
			Class<?> cls = Class.forName(mR.getName() + "$" + type, true, mR.getClassLoader());
			return cls.getField(name).getInt(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}
