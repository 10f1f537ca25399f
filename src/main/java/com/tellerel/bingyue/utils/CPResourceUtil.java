/*
 * Turns resource names into integer IDs at runtime, using the package of KyzhSdk.Kyzhcontext,
 * which must be set before any call. The typed getters use Resources.getIdentifier, which returns
 * 0 for an unknown name. The two styleable lookups read fields of the generated R class by
 * reflection and return 0 or null on any failure.
 */
package com.tellerel.bingyue.utils;

import com.tellerel.bingyue.init.KyzhSdk;

import java.lang.reflect.Field;

// 通过资源名称在运行时获取资源ID
public class CPResourceUtil {

	/**
	 * The typed getters differ only in the resource type string passed to getIdentifier.
	 */
	public static int getArrayId(String resourceName) {
		return KyzhSdk.Kyzhcontext.getResources().getIdentifier(resourceName,
				"array", KyzhSdk.Kyzhcontext.getPackageName());
	}
    
	public static int getColorId(String resourceName) {
		return KyzhSdk.Kyzhcontext.getResources().getIdentifier(resourceName,
				"color", KyzhSdk.Kyzhcontext.getPackageName());
	}

	public static int getDrawableId(String resourceName) {
		return KyzhSdk.Kyzhcontext.getResources().getIdentifier(resourceName,
				"drawable", KyzhSdk.Kyzhcontext.getPackageName());
	}

	public static int getId(String resourceName) {
		return KyzhSdk.Kyzhcontext.getResources().getIdentifier(resourceName, "id",
				KyzhSdk.Kyzhcontext.getPackageName());
	}

	public static int getLayoutId(String resourceName) {
		return KyzhSdk.Kyzhcontext.getResources().getIdentifier(resourceName,
				"layout", KyzhSdk.Kyzhcontext.getPackageName());
	}

	public static int getStringId(String resourceName) {
		return KyzhSdk.Kyzhcontext.getResources().getIdentifier(resourceName,
				"string", KyzhSdk.Kyzhcontext.getPackageName());
	}

	public static int getStyleId(String resourceName) {
		return KyzhSdk.Kyzhcontext.getResources().getIdentifier(resourceName,
				"style", KyzhSdk.Kyzhcontext.getPackageName());
	}

	/**
	 * Searches the nested classes of <package>.R for the one named styleable and returns its int
	 * field named attrsName. A missing class or field, or a value that cannot be unboxed to int,
	 * is caught and gives 0.
	 */
	public static int getStyleableFieldId(String attrsName) {
		String packageName = KyzhSdk.Kyzhcontext.getPackageName();
		String className = packageName + ".R";
		try {
			Class<?> cls = Class.forName(className);
			for (Class<?> childClass : cls.getClasses()) {
				String simple = childClass.getSimpleName();
				if (simple.equals("styleable")) {
					for (Field field : childClass.getFields()) {
						String name = field.getName();
						if (name.equals(attrsName)) {
							Object value = field.get(null);
							if (value == null) {
								throw new NullPointerException("获取资源失败。");
							}
							return (int) value;
						}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Loads R$styleable directly and returns its int array field named attrsName. It returns null
	 * if the class or field is absent or the cast fails.
	 */
	public static int[] getStyleableIntArray(String attrsName) {
		String packageName = KyzhSdk.Kyzhcontext.getPackageName();
		String className = packageName + ".R$styleable";
		try {
			Class<?> cls = Class.forName(className);
			for (Field field : cls.getFields()) {
				if (field.getName().equals(attrsName)) {
					return (int[]) field.get(null);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

}
