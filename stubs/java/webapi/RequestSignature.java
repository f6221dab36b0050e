// Stand-in of the app's web API (not served here): checks the signature header the way the
// app's SigningInterceptor builds it (partner key, timestamp, method, host, decoded path and the
// sorted, RFC 3986 encoded query, HMAC'd with the partner's private key).
package webapi;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class RequestSignature {
    static final String HEADER = "Jvc-Authorization";
    static final String ALGORITHM = "HmacSHA256";

    /** Partner key to private key: the pair the app is built with. */
    private final Map<String, String> partners = new HashMap<>();

    RequestSignature() {
        partners.put("YOUR_PARTNER_KEY", "YOUR_PRIVATE_KEY");
    }

    /** Null when the header matches the request, else the reason it is refused. */
    String refusal(String header, String method, String host, String decodedPath, String rawQuery) {
        if (header == null || header.isEmpty()) {
            return "Missing " + HEADER + " header";
        }
        Map<String, String> fields = new HashMap<>();
        for (String part : header.split(",")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                fields.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        String partnerKey = fields.get("PartnerKey");
        String signature = fields.get("Signature");
        String timestamp = fields.get("Timestamp");
        String privateKey = partnerKey == null ? null : partners.get(partnerKey);
        if (privateKey == null) {
            return "Unknown partner key";
        }
        if (signature == null || timestamp == null) {
            return "Malformed " + HEADER + " header";
        }
        String data = partnerKey + "\n" + timestamp + "\n" + method + "\n" + host + "\n" + decodedPath + "\n"
                + signedQuery(rawQuery);
        String expected = hmacHex(privateKey, data);
        if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), signature.getBytes(StandardCharsets.UTF_8))) {
            return "Signature mismatch";
        }
        return null;
    }

    /** Keys sorted, the first value of each key, values re-encoded RFC 3986 style; "" without a query. */
    static String signedQuery(String rawQuery) {
        if (rawQuery == null) {
            return "";
        }
        Map<String, String> first = new LinkedHashMap<>();
        for (String part : rawQuery.split("&", -1)) {
            int eq = part.indexOf('=');
            String name = decode(eq < 0 ? part : part.substring(0, eq));
            String value = eq < 0 ? null : decode(part.substring(eq + 1));
            first.putIfAbsent(name, value);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(first).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=');
            if (e.getValue() != null && !e.getValue().isEmpty()) {
                sb.append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)
                        .replace("+", "%20").replace("*", "%2A").replace("%7E", "~"));
            }
        }
        return sb.toString();
    }

    static String hmacHex(String key, String data) {
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), ALGORITHM));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
