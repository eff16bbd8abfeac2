/*
 * Stands in for the payment gateway's security and image side: the request/response checksum the
 * SDK's AuthorizeInterceptor/ResponseInterceptor use (HMAC-SHA256, key "secret:P@y00:merchantId"),
 * the decryption of the card fields the SDK's EncryptionService encrypts, the merchant's order
 * checksum rule, Luhn, and the PNG images (QR codes, logos) the SDK loads from the gateway.
 * Written from the SDK's callers only.
 */
package vn.wellaren.stubs.gateway

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO

internal object StandInCrypto {
    private val UTF8 = Charsets.UTF_8
    private val aesKeys = ConcurrentHashMap<String, SecretKeySpec>()

    /** Base64 (no wrap) of HMAC-SHA256 over [text], key UTF8("$secretKey:P@y00:$merchantId"). */
    fun checksum(secretKey: String, merchantId: String, text: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec("$secretKey:P@y00:$merchantId".toByteArray(UTF8), "HmacSHA256"))
        return Base64.getEncoder().encodeToString(mac.doFinal(text.toByteArray(UTF8)))
    }

    /**
     * Reverses EncryptionService.encrypt: AES/CBC/PKCS5, key PBKDF2WithHmacSHA1(secretKey, salt
     * "PayooZC4HX4ntSDK", 4096, 256 bits), IV the first 16 bytes of "Wellaren@@VF4mpESDK", text
     * Base64 with line breaks. Blank gives "", anything unreadable gives null.
     */
    fun decrypt(secretKey: String, base64: String?): String? {
        if (base64.isNullOrBlank()) return ""
        return try {
            val key = aesKeys.getOrPut(secretKey) {
                val spec = PBEKeySpec(secretKey.toCharArray(), "PayooZC4HX4ntSDK".toByteArray(UTF8), 4096, 256)
                SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).encoded, "AES")
            }
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec("Wellaren@@VF4mpESDK".toByteArray(UTF8).copyOf(16)))
            String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), UTF8)
        } catch (e: Exception) {
            null
        }
    }

    /** The stand-in's order checksum rule: lower-case hex SHA-256 of checksumKey + OrderInfo. */
    fun sha256Hex(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray(UTF8)).joinToString("") { "%02x".format(it) }

    fun luhn(number: String): Boolean {
        if (number.isEmpty() || !number.all { it.isDigit() }) return false
        val sum = number.reversed().mapIndexed { i, c ->
            val d = (c - '0') * (if (i % 2 == 1) 2 else 1)
            if (d > 9) d - 9 else d
        }.sum()
        return sum % 10 == 0
    }

    /** A scannable QR code of [payload] as PNG bytes. */
    fun qrPng(payload: String, size: Int = 300): ByteArray {
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 2)
        val matrix = QRCodeWriter().encode(payload, BarcodeFormat.QR_CODE, size, size, hints)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) {
            image.setRGB(x, y, if (matrix.get(x, y)) 0x000000 else 0xFFFFFF)
        }
        return png(image)
    }

    /** A small square logo coloured from the [label] (no text: a headless JVM may lack fonts). */
    fun logoPng(label: String): ByteArray {
        val image = BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color(0x303030 + (label.hashCode() and 0x7F7F7F))
        g.fillRect(0, 0, 96, 96)
        g.color = Color.WHITE
        g.fillOval(24, 24, 48, 48)
        g.dispose()
        return png(image)
    }

    private fun png(image: BufferedImage): ByteArray =
        ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}
