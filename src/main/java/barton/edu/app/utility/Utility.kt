/*
 * Helpers for strings, saved credentials and user-picked files: trimming one trailing newline,
 * blanking the saved password, and turning a Uri into a display name or a Base64 string of its
 * bytes. The functions share no state and can be called in any order.
 */
package barton.edu.app.utility

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Base64
import java.io.ByteArrayOutputStream

object Utility{

    /**
     * Removes at most one trailing '\n', so "ab\n\n" becomes "ab\n"; null or empty input returns
     * an empty string.
     */
    fun removeLastCharIfIsReturn(str: String?): String {
        var strIn = str
        if (strIn == null || strIn.isEmpty()) return ""
        if (strIn[strIn.length - 1] == '\n') strIn = strIn.substring(0, strIn.length - 1)
        return strIn
    }

    fun removePasswordFromLocal(context: Context) {
        // Stores an empty password under the same key instead of removing it, and apply() writes
        // in the background without reporting failure.
        val editor = context.getSharedPreferences("PREFS_NAME", Context.MODE_PRIVATE).edit()
        editor.putString("PREF_PASSWORD", "")
        editor.apply()
    }

    /**
     * Uses the provider's DISPLAY_NAME for content Uris; for other schemes, or when the query
     * finds no row, it takes the text after the last '/' of the path, e.g. /docs/a.pdf gives
     * a.pdf.
     */
    fun getFileName(uri: Uri, activity: Activity): String {
        var result: String? = null
        if (uri.scheme == "content") {
            val cursor = activity.contentResolver.query(uri, null, null, null, null)
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            } finally {
                // The cursor is closed in finally, even if reading the column throws.
                cursor?.close()
            }
        }
        if (result == null) {
            result = uri.path
            val cut = result!!.lastIndexOf('/')
            if (cut != -1) {
                result = result.substring(cut + 1)
            }
        }
        return result!!
    }

    fun getBase64Code(uri: Uri, activity: Activity): String? {
        try {
            // Reads the stream one byte at a time into memory, so the whole file and its Base64
            // text are both held at once; any exception, including a null stream, makes this
            // return null.
            val input = activity.contentResolver.openInputStream(uri)
            val output: ByteArrayOutputStream = ByteArrayOutputStream()
            var nextByte = input!!.read()
            while (nextByte > -1) {
                output.write(nextByte)
                nextByte = input.read()
            }
            input.close()
            output.flush()
            val fileBytes = output.toByteArray()
            output.close()
            // Base64.DEFAULT breaks the output into lines, so callers get text containing
            // newlines.
            return Base64.encodeToString(fileBytes, Base64.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
}
