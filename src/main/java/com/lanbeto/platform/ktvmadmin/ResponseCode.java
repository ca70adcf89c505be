/*
 * Two-valued outcome passed to CompletionNotifier.requestComplete.
 */
package com.lanbeto.platform.ktvmadmin;

public enum ResponseCode {
    ResponseSuccess,
    ResponseFailed;

    @SuppressWarnings("unused")
    private static ResponseCode from_ordinal(int ordinal) {
        // Ordinal 0 gives ResponseSuccess and 1 gives ResponseFailed; any other value throws
        // ArrayIndexOutOfBoundsException.
        return ResponseCode.class.getEnumConstants()[ordinal];
    }
}
