/*
 * Writes a bitmap to a timestamped file in the app cache directory and returns a FileProvider
 * content Uri for it.
 */
package vn.wellaren.core.service

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream

internal object FileManager {

    fun saveBitmap(context: Context, bitmap: Bitmap): Uri {
        // Two saves in the same millisecond share a name, and the later one overwrites the
        // earlier.
        val file = File(context.cacheDir, "wellaren_image_${System.currentTimeMillis()}.png")
        val stream = FileOutputStream(file)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream)
        stream.close()

        return FileProvider.getUriForFile(context, "${context.packageName}.paymentsdk.fileprovider", file)
    }
}
