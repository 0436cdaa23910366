/*
 * Finds resource ids at run time by type and entry name in the context's own package, so code can
 * refer to layouts, colors, views and other resources by string name. Each typed getter passes its
 * fixed type name to getResourceId.
 */
package com.dalrozo.vj.utils;

import android.content.Context;

/**
 * 资源获取工具
 */
public class ResourceUtil {

	public static int getLayoutId(Context context, String resourceName) {
		return getResourceId(context, "layout", resourceName);
	}

	public static int getColorId(Context context, String resourceName) {
		return getResourceId(context, "color", resourceName);
	}

	public static int getViewId(Context context, String resourceName) {
		return getResourceId(context, "id", resourceName);
	}

	public static int getId(Context context, String resourceName) {
		return getViewId(context, resourceName);
	}

	public static int getLayout(Context context, String resourceName) {
		return getLayoutId(context, resourceName);
	}

	public static int getColor(Context context, String resourceName) {
		return getColorId(context, resourceName);
	}

	public static int getStyleId(Context context, String resourceName) {
		return getResourceId(context, "style", resourceName);
	}

	public static int getArrayId(Context context, String resourceName) {
		return getResourceId(context, "array", resourceName);
	}

	public static int getDimenId(Context context, String resourceName) {
		return getResourceId(context, "dimen", resourceName);
	}

	public static int getDrawableId(Context context, String resourceName) {
		return getResourceId(context, "drawable", resourceName);
	}

	public static int getAttrId(Context context, String resourceName) {
		return getResourceId(context, "attr", resourceName);
	}

	/**
	 * 从资源文件中取到相关资源的ID
	 */
	public static int getResourceId(Context context, String resType,
			String resourceName) {
		// Returns 0 both when getIdentifier finds no match and when the lookup throws. Callers
		// should check for 0 before inflating or loading, since 0 is never a valid resource id.
		int resId = 0;
		try {
			resId = context.getResources().getIdentifier(resourceName, resType,
					context.getPackageName());
		} catch (Exception e) {
			resId = 0;
		}
		return resId;
	}
}
