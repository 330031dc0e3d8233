/*
 * Turns a string into a Compose image of a QR code: ZXing builds a matrix of modules, which is
 * painted pixel by pixel into an AWT RGB image and converted, and any encoding failure comes back
 * as null.
 */
package dev.dorravo.launcher.ui.util

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage

/** [text] as a black-on-white QR code about [size] pixels square, or null if it can't be encoded. */
fun qrCodeImageBitmap(text: String, size: Int): ImageBitmap? = runCatching {
    // ZXing scales the matrix up to the requested size, and the result can come out larger when
    // the text needs more modules; MARGIN 1 keeps a one-module light border around the code.
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 1))
    val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
    for (y in 0 until matrix.height) {
        for (x in 0 until matrix.width) {
            image.setRGB(x, y, if (matrix[x, y]) 0x000000 else 0xFFFFFF)
        }
    }
    image.toComposeImageBitmap()
}.getOrNull()
