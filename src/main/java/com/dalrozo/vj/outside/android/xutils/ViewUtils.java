/*
 * Utility holder whose private constructor blocks instantiation; it has no other members.
 */
package com.dalrozo.vj.outside.android.xutils;

/**
 * view工具类
 */
public class ViewUtils {
    private ViewUtils() {
    }
}
