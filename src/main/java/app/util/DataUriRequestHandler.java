/*
 * Lets Picasso load images embedded in data URIs: canHandleRequest accepts only URIs shaped like
 * data:image/...;base64,<payload>, and load decodes the payload into a buffer that Picasso reads
 * as the image bytes. load cuts the payload out by position without rechecking the format, so it
 * depends on the checks in canHandleRequest.
 */
package app.util;

import android.text.TextUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

import okio.Buffer;
import okio.ByteString;

/**
 * URI schemes for Picasso
 */
public class DataUriRequestHandler extends RequestHandler {

    @Override
    public boolean canHandleRequest(Request data) {
        if (!"data".equals(data.uri.getScheme()) ||
                TextUtils.isEmpty(data.uri.getSchemeSpecificPart())) {
            return false;
        } else {
            // For data:image/png;base64,iVBOR the scheme-specific part splits into image/png and
            // base64,iVBOR; any extra ';' parameter, such as a charset, gives more than two parts
            // and is rejected.
            String[] split = data.uri.getSchemeSpecificPart().split(";");
            if (split.length != 2) {
                return false;
            } else {
                // split[0] : type MIME de l'image
                // on ne lis que images pour l'instant
                if (split[0] == null || !split[0].startsWith("image") ||
                        TextUtils.isEmpty(split[1])) {
                    return false;
                } else {
                    // The second part must split on ',' into exactly an encoding name and a
                    // payload.
                    split = split[1].split(",");
                    // split[0] : type d'encodage, que base64 pour l'instant
                    // split[1] : image encodée
                    if (split.length != 2) {
                        return false;
                    } else {
                        return !(split[0] == null || !split[0].startsWith("base64"));
                    }
                }
            }
        }
    }

    @Override
    public Result load(Request data, int networkPolicy)
            throws IOException {
        String schemeSpecificPart = data.uri.getSchemeSpecificPart();
        // Keeps the text after the last ';' and then after the first ',', leaving only the encoded
        // payload.
        String dataUri = schemeSpecificPart.substring(schemeSpecificPart.lastIndexOf(';') + 1);
        String imageEncoded = dataUri.substring(dataUri.indexOf(',') + 1);
        if (TextUtils.isEmpty(imageEncoded)) {
            return null;
        } else {
            try {
                ByteString byteString = ByteString.decodeBase64(imageEncoded);
                Buffer buffer = new Buffer();
                // decodeBase64 returns null for text that is not valid base64, which leaves the
                // buffer empty instead of throwing here.
                if (byteString != null) {
                    buffer.write(byteString);
                }
                return new Result(buffer, Picasso.LoadedFrom.NETWORK);
            } catch (IllegalArgumentException e) {
                throw new IOException("Invalid data", e);
            }
        }
    }

}
