package com.sm.avid.decode;

import android.content.Context;

public class AvidDecode {

    static {
        // Not caught: if the library is missing, initializing this class throws and every method
        // here becomes unusable.
        System.loadLibrary("sm_decoder");
    }

    /**
     * 初始化
     * @param context 上下文
     */
    public static native void initWithContext(Context context);

    /**
     * 字符串解码
     *
     * @param content 要解码内容
     * @return 解码后的字符串
     */
    public static native String decodeTextForString(String name, String content);

    /**
     * 字符串编码
     *
     * @param content 要编码的内容
     * @return 编码后的字符串
     */
    public static native String encodeTextForString(String name, String content);
}
