package httpresult;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * One request, run on OkHttp's threads; the callback is called there too.
 */
public class HttpCall {

    private final Call call;

    HttpCall(Call call) {
        this.call = call;
    }

    public void enqueue(final HttpCallback callback) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call okCall, IOException e) {
                callback.onFailure(HttpCall.this, e);
            }

            @Override
            public void onResponse(Call okCall, Response response) {
                callback.onResponse(HttpCall.this, new HttpResult(response));
            }
        });
    }

    /** Cancels this call; the client is the one that made it. */
    public void cancel(HttpClient client) {
        call.cancel();
    }
}
