// Stand-in for the xUtils image loader's bitmap source.
package com.dalrozo.vj.outside.android.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    MEMORY_CACHE, DISK_CACHE, URI
}
