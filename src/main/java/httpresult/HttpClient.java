/*
 * Turns each HttpRequest into an HttpCall on the wrapped OkHttpClient; only this package can
 * construct one.
 */
package httpresult;

import okhttp3.OkHttpClient;

public class HttpClient {

    final OkHttpClient client;

    HttpClient(OkHttpClient client) {
        this.client = client;
    }

    public HttpCall newCall(HttpRequest request) {
        return new HttpCall(client.newCall(request.request));
    }
}
