/*
 * Exposes a received OkHttp response's success flag, status code and body.
 */
package httpresult;

import java.io.Closeable;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A received response; close it (or its body) once read.
 */
public class HttpResult implements Closeable {

    private final Response response;

    public HttpResult(Response response) {
        this.response = response;
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    public int getStatusCode() {
        return response.code();
    }

    /**
     * An OkHttp body can be read only once, so read it in one place.
     */
    public ResponseBody body() {
        return response.body();
    }

    /**
     * Closing the response also closes its body and frees the connection for reuse.
     */
    @Override
    public void close() {
        response.close();
    }
}
