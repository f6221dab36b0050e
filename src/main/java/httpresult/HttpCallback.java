/*
 * An enqueued HttpCall reports its outcome here: a received result, or the failure.
 */
package httpresult;

public interface HttpCallback {

    void onResponse(HttpCall call, HttpResult result);

    void onFailure(HttpCall call, Exception e);
}
