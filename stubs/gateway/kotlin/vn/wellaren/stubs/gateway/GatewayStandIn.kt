/*
 * Stands in for the payment gateway the SDK talks to (the hosts in RetrofitService.getUrl): a
 * small HTTP server on 127.0.0.1 that answers the 12 POST routes of app.payment.api.PaymentService
 * in the SDK's envelope (request {"Authorize":{"CheckSum","MerchantID"},"RequestData":"<json>"},
 * response {"Code","Data","Message"} with a "Checksum" header), plus the pages the gateway would
 * serve around them: the browser payment page (PaymentURL), the bank authentication page,
 * QR/logo images, and /stub/transfer where a test plays the payer's bank.
 * Written from the SDK's callers only; not the SDK's code, not a published gateway.
 *
 * Standalone: java -cp <classes>:<kotlin-stdlib>:<gson>:<zxing core> vn.wellaren.stubs.gateway.GatewayStandIn
 *             --port 8765 --data stubs/gateway/gateway-data.json
 */
package vn.wellaren.stubs.gateway

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.InputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class GatewayStandIn(data: InputStream, private val port: Int = 0) {
    constructor(dataFile: String, port: Int = 0) : this(File(dataFile).inputStream(), port)

    private val rawData = data.use { it.readBytes().toString(Charsets.UTF_8) }
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private lateinit var routes: GatewayRoutes

    /** http://127.0.0.1:<port> once started; "{base}" in the data file is replaced by it. */
    lateinit var baseUrl: String
        private set

    /** Starts the server and returns its port (a free one when constructed with 0). */
    @Synchronized
    fun start(): Int {
        server?.let { return it.address.port }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        baseUrl = "http://127.0.0.1:${s.address.port}"
        routes = GatewayRoutes(JsonParser.parseString(rawData.replace("{base}", baseUrl)).asJsonObject, baseUrl)
        s.createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
        executor = Executors.newCachedThreadPool { r -> Thread(r, "gateway-stand-in").apply { isDaemon = true } }
        s.executor = executor
        s.start()
        server = s
        return s.address.port
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.lowercase()
        try {
            when {
                path.startsWith("/sdkapi/") && ex.requestMethod == "POST" -> api(ex, path)
                path.startsWith("/stub/pay/") -> payPage(ex, ex.requestURI.path.substringAfterLast('/'))
                path.startsWith("/stub/auth/") -> authPage(ex, ex.requestURI.path.substringAfterLast('/'))
                path == "/stub/transfer" && ex.requestMethod == "POST" -> transfer(ex)
                path == "/stub/qr" -> send(ex, 200, "image/png", StandInCrypto.qrPng(query(ex)["data"].orEmpty()))
                path.startsWith("/stub/logo/") -> send(ex, 200, "image/png", StandInCrypto.logoPng(path.substringAfterLast('/')))
                path == "/stub/return" -> html(ex, 200, "<p>Back to the app: ${ex.requestURI.rawQuery}</p>")
                else -> send(ex, 404, "text/plain", "no such route: ${ex.requestURI.path}".toByteArray())
            }
        } catch (e: Exception) {
            send(ex, 500, "text/plain", "stand-in error: $e".toByteArray())
        }
    }

    /** The SDK's envelope: verify the merchant's checksum, run the route, sign the answer. */
    private fun api(ex: HttpExchange, path: String) {
        val wrapper = try {
            JsonParser.parseString(ex.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject
        } catch (e: Exception) {
            JsonObject()
        }
        val merchantId = wrapper.obj("Authorize").str("MerchantID")
        val requestData = wrapper.str("RequestData").orEmpty()
        val merchant = routes.merchant(merchantId)
            ?: return reply(ex, null, Reply(9002, null, "Unknown merchant $merchantId"))
        val secret = merchant.str("SecretKey")!!
        if (StandInCrypto.checksum(secret, merchantId!!, requestData) != wrapper.obj("Authorize").str("CheckSum"))
            return reply(ex, merchant, Reply(9002, null, "The request checksum does not match"))
        val req = try {
            JsonParser.parseString(requestData).asJsonObject
        } catch (e: Exception) {
            return reply(ex, merchant, Reply(10000, null, "RequestData is not a JSON object"))
        }
        val answer = try {
            when {
                path == "/sdkapi/v2/payment/method" -> routes.methods(merchant)
                path == "/sdkapi/v5/payment/getsupportedbank" -> routes.supportedBanks(merchant, req)
                path == "/sdkapi/v5/payment/preorder" -> routes.preorder(merchant, req, "")
                path.matches(Regex("/sdkapi/v1/[^/]+/createpreorder")) -> routes.preorder(merchant, req, path.split('/')[3])
                path == "/sdkapi/v1/payment/applink" -> routes.appLink(req)
                path == "/sdkapi/v2/payment/paymenttoken" -> routes.paymentTokens(merchant, req)
                path == "/sdkapi/v1/payment/removeauthtoken" -> routes.removeAuthToken(merchant, req)
                path == "/sdkapi/v1/payment/removetoken" -> routes.removeToken(merchant, req)
                path == "/sdkapi/v6/payment/fee" -> routes.fee(req)
                path == "/sdkapi/v7/payment/enroll" -> routes.enroll(merchant, req)
                path == "/sdkapi/v2/order" -> routes.orderInfo(req)
                path == "/sdkapi/v1/payment/qrpay" -> routes.qrPay(req)
                else -> return send(ex, 404, "text/plain", "no such route: ${ex.requestURI.path}".toByteArray())
            }
        } catch (e: Exception) {
            Reply(9000, null, "Stand-in error: $e")
        }
        reply(ex, merchant, answer)
    }

    /** Writes {"Code","Data","Message"} with header Checksum = HMAC over the body (none without a merchant). */
    private fun reply(ex: HttpExchange, merchant: JsonObject?, r: Reply) {
        val body = JsonObject().apply {
            addProperty("Code", r.code)
            if (r.data != null) add("Data", gson.toJsonTree(r.data))
            addProperty("Message", r.message)
        }.let { gson.toJson(it) }
        if (merchant != null) {
            ex.responseHeaders.add("Checksum", StandInCrypto.checksum(merchant.str("SecretKey")!!, merchant.str("MerchantID")!!, body))
        }
        send(ex, 200, "application/json; charset=utf-8", body.toByteArray(Charsets.UTF_8))
    }

    /** PaymentURL: shows the order; POST action=pay|cancel settles it and goes back to the merchant app's link. */
    private fun payPage(ex: HttpExchange, orderId: String) {
        val o = routes.order(orderId) ?: return html(ex, 404, "<p>Order $orderId not found</p>")
        if (ex.requestMethod == "POST") {
            routes.payByPage(o, form(ex)["action"] == "pay")
            return redirect(ex, routes.returnUrl(o))
        }
        html(ex, 200, "<h3>Stand-in payment page</h3><p>Order ${o.id} (merchant order ${o.orderNo}): ${o.cash} VND, " +
            "status ${routes.status(o)}</p><form method=\"post\"><button name=\"action\" value=\"pay\">Pay</button> " +
            "<button name=\"action\" value=\"cancel\">Cancel</button></form>")
    }

    /** The bank's authentication page (3-D Secure / web OTP): POST otp=..&action=confirm|cancel. */
    private fun authPage(ex: HttpExchange, ref: String) {
        if (ref == "done") return html(ex, 200, "<p>Authentication finished: ${ex.requestURI.rawQuery}</p>")
        val s = routes.sessions[ref] ?: return html(ex, 404, "<p>Authentication $ref not found</p>")
        val f = if (ex.requestMethod == "POST") form(ex) else emptyMap()
        if (f["action"] != null) {
            routes.authenticate(s, f["otp"], f["action"] == "confirm")
            val back = routes.order(s.orderId)?.merchant?.str("AuthReturnUrl") ?: "$baseUrl/stub/auth/done"
            return redirect(ex, back + (if ('?' in back) "&" else "?") + "response_code=" + (if (s.state == 1) "00" else "01") + "&ref=" + ref)
        }
        html(ex, 200, "<h3>Stand-in bank authentication</h3><p>Order ${s.orderId}</p><form method=\"post\">" +
            "<input name=\"otp\" placeholder=\"OTP\"/> <button name=\"action\" value=\"confirm\">Confirm</button> " +
            "<button name=\"action\" value=\"cancel\">Cancel</button></form>")
    }

    /** The payer's bank: {"OrderID" (or PayTransferRefNo / PaymentCode), "Amount"} → the order's new state. */
    private fun transfer(ex: HttpExchange) {
        val req = JsonParser.parseString(ex.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject
        val key = req.str("OrderID") ?: req.str("PayTransferRefNo") ?: req.str("PaymentCode")
        val o = routes.transfer(key, req.num("Amount") ?: 0.0)
            ?: return send(ex, 404, "application/json", "{\"Message\":\"Order $key not found\"}".toByteArray())
        val out = JsonObject().apply {
            addProperty("OrderID", o.id); addProperty("OrderCash", o.cash)
            addProperty("ReceivedAmount", o.received); addProperty("Status", routes.status(o).toString())
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).toByteArray(Charsets.UTF_8))
    }

    private fun query(ex: HttpExchange) = decode(ex.requestURI.rawQuery)
    private fun form(ex: HttpExchange) = decode(ex.requestBody.readBytes().toString(Charsets.UTF_8))
    private fun decode(text: String?): Map<String, String> = text.orEmpty().split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun redirect(ex: HttpExchange, url: String) {
        ex.responseHeaders.add("Location", url)
        send(ex, 302, "text/plain", ByteArray(0))
    }

    private fun html(ex: HttpExchange, status: Int, body: String) =
        send(ex, status, "text/html; charset=utf-8", "<html><body>$body</body></html>".toByteArray(Charsets.UTF_8))

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** --port N (0 = any free port) --data FILE (default stubs/gateway/gateway-data.json). */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.indexOf("--port").takeIf { it >= 0 }?.let { args[it + 1].toInt() } ?: 0
            val data = args.indexOf("--data").takeIf { it >= 0 }?.let { args[it + 1] } ?: "stubs/gateway/gateway-data.json"
            val standIn = GatewayStandIn(data, port)
            standIn.start()
            println("Gateway stand-in listening on ${standIn.baseUrl}/ (data $data)")
        }
    }
}
