/*
 * Abstract managed callback whose subclasses receive a request's outcome: a response code, a
 * reason text and an array of details.
 */
package com.lanbeto.platform.ktvmadmin;

import com.lanbeto.platform.annotation.Managed;

@Managed
public abstract class CompletionNotifier {
    private static final String _RuntimeType = "ktvmadmin::CompletionNotifier";

    protected abstract void requestComplete(final ResponseCode responseCode,
                                       final String reason,
                                       final String[] details);
};
