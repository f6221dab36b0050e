package httpresult;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * A GET request; its parameters go in the query string.
 */
public class HttpRequest {

    final Request request;

    HttpRequest(Request request) {
        this.request = request;
    }

    public String getUrl() {
        return request.url().toString();
    }

    public static class HttpRequestBuilder {
        private String url;
        private final Map<String, String> params = new LinkedHashMap<>();

        public HttpRequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        /** Adds the parameters; a later value replaces an earlier one for the same name. */
        public HttpRequestBuilder params(Map<String, String> params) {
            if (params != null) {
                this.params.putAll(params);
            }
            return this;
        }

        /**
         * @throws IllegalArgumentException when the url is not an http or https URL
         */
        public HttpRequest build() {
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
            return new HttpRequest(new Request.Builder().url(urlBuilder.build()).get().build());
        }
    }
}
