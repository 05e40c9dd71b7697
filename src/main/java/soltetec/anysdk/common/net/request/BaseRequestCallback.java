/*
 * Receives a request's response body, or an error type and message on failure.
 */
package soltetec.anysdk.common.net.request;

public interface BaseRequestCallback {

    void onSuccessData(String body);

    void onFailureData(int errorType, String errorString);
}
