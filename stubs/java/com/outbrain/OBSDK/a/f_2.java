// Stand-in for the Outbrain SDK (obfuscated name, not served): one recommendation.
package com.outbrain.OBSDK.a;

public class f_2 {
    private final String url;
    private final String content;
    private final boolean paid;

    public f_2(String url, String content, boolean paid) {
        this.url = url;
        this.content = content;
        this.paid = paid;
    }

    public String getUrl() {
        return url;
    }

    /** The recommendation's text. */
    public String A() {
        return content;
    }

    /** Whether it is a paid recommendation. */
    public boolean z() {
        return paid;
    }
}
