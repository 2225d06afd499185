/*
 * Stand-in for Herewhite's com.herewhite.sdk.domain.Promise (the whiteboard SDK is not served):
 * the answer to an asynchronous whiteboard call, a result or an error.
 */
package com.herewhite.sdk.domain;

public interface Promise<T> {
    void then(T t);

    void catchEx(SDKError t);
}
