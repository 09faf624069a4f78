package com.chemaxon.ijc.data.convertors;

import com.google.common.io.BaseEncoding;

/** Stand-in for the host's data conversion helpers. */
public final class DataConvertorUtils {

    private DataConvertorUtils() {
    }

    /** Upper-case hex text of the bytes, null for null. */
    public static String encodeHex(byte[] bytes) {
        return bytes == null ? null : BaseEncoding.base16().encode(bytes);
    }
}
