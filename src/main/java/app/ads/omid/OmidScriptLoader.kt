package app.ads.omid

import android.content.Context
import com.quabezo.R
import java.io.IOException

object OmidScriptLoader {

    /**
     * Loads the OMID script available as a [R.raw] resource
     *
     * @throws UnsupportedOperationException if the resource cannot be loaded
     */
    fun loadOmidScript(context: Context): String {
        return try {
            // use closes the stream even when reading fails; the bytes are decoded as UTF-8.
            context.resources.openRawResource(R.raw.omsdk_v1)
                .use { s -> String(s.readBytes(), Charsets.UTF_8) }
        } catch (e: IOException) {
            // An IOException while reading is rethrown unchecked, with the original kept as the
            // cause.
            throw UnsupportedOperationException("Hum, omid resource not found", e)
        }
    }
}
