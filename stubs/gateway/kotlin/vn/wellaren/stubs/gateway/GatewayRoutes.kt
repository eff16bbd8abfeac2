/*
 * Stands in for the payment gateway's business side: the answers to the 12 routes of the SDK's
 * app.payment.api.PaymentService, computed from the request, the data file (merchants, methods,
 * banks, fees, apps, QR providers, transfer account, users and their saved cards) and the orders
 * held in memory; plus what the stand-in pages change (browser payment, bank authentication, a
 * transfer into an order). JSON names are those of the SDK's @SerializedName models.
 * Written from the SDK's callers only.
 */
package vn.wellaren.stubs.gateway

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** One answer: becomes {"Code":code,"Data":data,"Message":message}. */
class Reply(val code: Int, val data: Any?, val message: String)

internal class GatewayRoutes(private val data: JsonObject, private val base: String) {

    class Order(
        val id: String, val merchant: JsonObject, val orderNo: String, val cash: Double, val info: String,
        val methodType: Int, val expires: Long, val paymentCode: String?, val refNo: String?
    ) {
        @Volatile var received = 0.0
        @Volatile var failed = false
        @Volatile var authToken: String? = null
    }

    /** A bank authentication (OTP or web page) asked for one enrolment; state 0 open, 1 passed, 2 failed. */
    class AuthSession(val ref: String, val orderId: String, val bank: JsonObject) {
        @Volatile var state = 0
    }

    class User(val id: String, val authTokens: MutableSet<String>, val tokens: MutableList<JsonObject>)

    private val gson = Gson()
    private val seq = AtomicInteger(100000)
    val orders = ConcurrentHashMap<String, Order>()
    val sessions = ConcurrentHashMap<String, AuthSession>()
    private val users = ConcurrentHashMap<String, User>().apply {
        data.list("Users").map { it.asJsonObject }.forEach { u ->
            val id = u.str("UserID")!!
            put(id, User(id, u.list("AuthTokens").map { it.asString }.toMutableSet(),
                u.list("Tokens").map { it.asJsonObject }.toMutableList()))
        }
    }
    private val banks get() = data.list("Banks").map { it.asJsonObject }
    private val apps get() = data.list("Apps").map { it.asJsonObject }

    fun merchant(id: String?): JsonObject? = data.list("Merchants").map { it.asJsonObject }.find { it.str("MerchantID") == id }

    // ---- /sdkapi/v2/payment/method
    fun methods(m: JsonObject) = Reply(0, json(
        "Methods" to m.get("Methods"),
        "IsSupportTokenization" to m.bool("IsSupportTokenization"),
        "OffCopyright" to m.bool("OffCopyright")
    ), "")

    // ---- /sdkapi/v5/payment/GetSupportedBank
    fun supportedBanks(m: JsonObject, req: JsonObject): Reply {
        val type = req.int("PaymentMethod") ?: -1
        if (method(m, type) == null) return Reply(10002, null, "Payment method $type is not enabled for this merchant")
        return Reply(0, banks.filter { type in it.ints("MethodTypes") }.map { it.obj("Bank") }, "")
    }

    // ---- /sdkapi/v5/payment/preorder and /sdkapi/v1/{service}/createpreorder
    fun preorder(m: JsonObject, req: JsonObject, service: String): Reply {
        val info = req.str("OrderInfo") ?: return Reply(10000, null, "OrderInfo is missing")
        if (!StandInCrypto.sha256Hex(m.str("ChecksumKey") + info).equals(req.str("CheckSum") ?: "", true))
            return Reply(10001, null, "The order checksum does not match OrderInfo")
        val (orderNo, cash, desc) = parseOrderInfo(info) ?: return Reply(10000, null, "OrderInfo needs order_no and order_cash_amount")
        val type = req.int("PaymentMethod") ?: -1
        val method = method(m, type) ?: return Reply(10002, null, "Payment method $type is not enabled for this merchant")
        val min = method.num("MinPayment") ?: 0.0
        val max = method.num("MaxPayment") ?: 0.0
        if (min > 0 && cash < min) return Reply(10207, null, "Amount is under the method's minimum $min")
        if (max > 0 && cash > max) return Reply(10208, null, "Amount is over the method's maximum $max")
        val id = "SO" + seq.incrementAndGet()
        val minutes = if (type == 2) data.num("PayAtStoreValidMinutes") ?: 1440.0 else data.num("OrderValidMinutes") ?: 30.0
        val order = Order(id, m, orderNo, cash, info, type, System.currentTimeMillis() + (minutes * 60_000).toLong(),
            if (type == 2) "%08d".format(seq.get() * 7919L % 100_000_000) else null, if (type == 9) "TR$id" else null)
        orders[id] = order
        val res = json(
            "CashAmount" to cash, "OrderID" to id, "PreOrderID" to "PO$id",
            "PreOrderIDChecksum" to StandInCrypto.sha256Hex(m.str("ChecksumKey") + "PO$id"),
            "PreOrderDesc" to desc, "PaymentExpired" to SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Date(order.expires)),
            "PaymentURL" to "$base/stub/pay/$id", "PaymentCode" to order.paymentCode, "PayTransferRefNo" to order.refNo,
            "TokenType" to req.int("TokenType")?.takeIf { it == 1 || it == 2 }?.toString(),
            "ItemCode" to if (service.isEmpty()) null else service
        )
        when (type) {
            6 -> res.add("QRInfo", gson.toJsonTree(data.list("QRProviders").map { providerQr(order, it.asJsonObject) }))
            7 -> res.add("AppSupports", gson.toJsonTree(apps.map { it.obj("App") }))
            9 -> {
                val account = data.obj("TransferAccount")
                res.add("InfoEx", json("PayTransferInfo" to account))
                res.add("QRInfo", gson.toJsonTree(listOf(json(
                    "OrderNo" to id, "ProviderCode" to account.str("BankCode"), "ProviderName" to account.str("BankName"),
                    "Image" to account.str("BankLogo"), "Data" to base64Qr(transferPayload(order, cash)),
                    "Link" to qrLink(transferPayload(order, cash))
                ))))
            }
            10 -> res.add("InfoEx", json("RecurringInfo" to json(
                "ContractNo" to orderNo, "Amount" to cash,
                "StartDate" to SimpleDateFormat("dd/MM/yyyy").format(Date()),
                "RecurringType" to (data.obj("Recurring").str("RecurringType") ?: "0"),
                "RecurringValue" to (data.obj("Recurring").int("RecurringValue") ?: 30)
            )))
        }
        return Reply(0, res, "")
    }

    // ---- /sdkapi/v1/payment/applink
    fun appLink(req: JsonObject): Reply {
        val app = apps.find { it.obj("App").str("AppCode") == req.str("AppCode") }
            ?: return Reply(10003, null, "App ${req.str("AppCode")} is not supported")
        val order = order(req.str("OrderNo")) ?: return Reply(10004, null, "Order not found")
        val link = app.str("DeepLink").orEmpty()
            .replace("{OrderID}", order.id).replace("{Amount}", amount(order.cash))
            .replace("{ReturnUrl}", URLEncoder.encode(returnUrl(order), "UTF-8"))
        return Reply(0, json("AppLinkUrl" to link, "AppDownloadUrl" to app.str("DownloadUrl")), "")
    }

    // ---- /sdkapi/v2/payment/paymenttoken
    fun paymentTokens(m: JsonObject, req: JsonObject): Reply {
        val user = authUser(m, req.str("UserID"), req.str("AuthToken")) ?: return Reply(10227, null, "The auth token is not valid")
        val bits = req.num("PaymentMethods")?.toLong() ?: 0L
        val allowed = user.tokens.filter { t ->
            (bits and 16L) != 0L || (if (t.str("Type") == "1") bits and 2L else bits and 4L) != 0L
        }
        return Reply(0, allowed.map { t ->
            json("BankCode" to t.str("BankCode"), "BankHolder" to t.str("BankHolder"), "BankNumber" to mask(t.str("CardNumber").orEmpty()),
                "PaymentTokenID" to t.str("PaymentTokenID"), "RequireCVV" to (t.bool("RequireCVV") ?: false),
                "Status" to (t.int("Status") ?: 1), "Type" to t.str("Type"),
                "LogoUrl" to bank(t.str("BankCode"))?.obj("Bank")?.str("LogoUrl"))
        }, "")
    }

    // ---- /sdkapi/v1/payment/RemoveAuthToken: Void success is Data {} (Gson needs an object for Void)
    fun removeAuthToken(m: JsonObject, req: JsonObject): Reply {
        val user = authUser(m, req.str("UserID"), req.str("AuthToken")) ?: return Reply(10227, null, "The auth token is not valid")
        user.authTokens.remove(req.str("AuthToken"))
        return Reply(0, JsonObject(), "Auth token removed")
    }

    // ---- /sdkapi/v1/payment/removetoken
    fun removeToken(m: JsonObject, req: JsonObject): Reply {
        val user = authUser(m, req.str("UserID"), req.str("AuthToken")) ?: return Reply(10227, null, "The auth token is not valid")
        if (!user.tokens.removeIf { it.str("PaymentTokenID") == req.str("PaymentTokenID") })
            return Reply(10005, null, "Payment token not found")
        return Reply(0, JsonObject(), "Payment token removed")
    }

    // ---- /sdkapi/v6/payment/fee
    fun fee(req: JsonObject): Reply {
        val type = req.int("PaymentMethod") ?: -1
        val card = req.str("CardNumber").orEmpty().replace(" ", "")
        if (!card.all { it.isDigit() }) return Reply(10216, null, "Invalid card number")
        val bank = bank(req.str("BankCode")) ?: bankByBin(card) ?: return Reply(10104, null, "The card's bank cannot be detected")
        if (type >= 0 && type != 4 && type !in bank.ints("MethodTypes")) return Reply(10105, null, "This card is not supported for the method")
        val period = req.int("InstallmentPeriod") ?: 0
        val fee = bankFee(bank, type, req.num("CashAmount") ?: 0.0, period)
            ?: return Reply(10105, null, "The bank offers no installment over $period months")
        return Reply(0, listOf(fee), "")
    }

    // ---- /sdkapi/v2/order
    fun orderInfo(req: JsonObject): Reply {
        val o = order(req.str("OrderID")) ?: return Reply(10004, null, "Order not found")
        return Reply(0, json("Status" to status(o).toString(), "OrderID" to o.id, "OrderCash" to o.cash, "ReceivedAmount" to o.received), "")
    }

    // ---- /sdkapi/v1/payment/qrpay
    fun qrPay(req: JsonObject): Reply {
        val o = order(req.str("OrderNo")) ?: orders.values.find { it.refNo != null && it.refNo == req.str("PayTransferRefNo") }
            ?: return Reply(10004, null, "Order not found")
        val amount = req.num("Amount")?.takeIf { it > 0 } ?: (o.cash - o.received)
        return Reply(0, json("OrderNo" to o.id, "Data" to base64Qr(transferPayload(o, amount))), "")
    }

    // ---- /sdkapi/v7/Payment/Enroll
    @Synchronized
    fun enroll(m: JsonObject, req: JsonObject): Reply {
        val o = order(req.obj("OrderInfo").str("OrderID")) ?: return Reply(10004, null, "Order not found")
        if (o.failed || status(o) != 4) return Reply(10006, result(o, false, 1), "The order is already closed")
        val secret = m.str("SecretKey")!!
        val type = req.int("PaymentMethod") ?: o.methodType
        val ci = req.obj("CardInfo")
        val tk = req.obj("TokenizationInfo")
        val tokenId = tk.str("PaymentTokenID")
        var saved: JsonObject? = null
        val card: String
        if (!tokenId.isNullOrEmpty()) {
            val user = authUser(m, tk.str("UserID"), tk.str("AuthToken")) ?: return Reply(10227, result(o, true), "The auth token is not valid")
            saved = user.tokens.find { it.str("PaymentTokenID") == tokenId } ?: return Reply(10234, result(o, true), "This card is not registered")
            card = saved.str("CardNumber").orEmpty()
        } else {
            card = StandInCrypto.decrypt(secret, ci.str("CardNumber"))?.filter { it.isDigit() }
                ?: return Reply(10216, result(o, true), "The card number cannot be read")
            if (card.length < 12 || !StandInCrypto.luhn(card)) return Reply(10216, result(o, true), "Invalid card number")
        }
        val bank = (bank(ci.str("BankCode")) ?: bankByBin(card))?.takeIf { binOf(it, card) }
            ?: return Reply(10241, result(o, true), "The card does not belong to a supported bank")
        if (type != 4 && type !in bank.ints("MethodTypes")) return Reply(10241, result(o, true), "This card is not supported for the method")
        val wire = bank.obj("Bank")
        if (type == 5 || type == 10) {
            if (o.cash < (wire.num("MinAmount") ?: 0.0)) return Reply(10207, result(o, true), "Amount is under the bank's minimum")
            if (o.cash > (wire.num("MaxAmount") ?: Double.MAX_VALUE)) return Reply(10208, result(o, true), "Amount is over the bank's maximum")
        }
        val period = if (type != 5) 0 else req.obj("FeeInfo").obj("InstallmentFeeInfo").int("InstallmentPeriod")
            ?: req.obj("InstallmentInfo").ints("Periods").firstOrNull() ?: 0
        if (type == 5) {
            val periods = bank.ints("EnrolPeriods").ifEmpty { wire.str("Periods").orEmpty().split(",").mapNotNull { it.trim().toIntOrNull() } }
            if (period !in periods) return Reply(9038, result(o, true, 0, "InstallmentInfo" to json(
                "OTPID" to "", "Periods" to periods, "InfoEx" to "", "EncryptionData" to "")), "$period months are not supported")
        }
        if (card in bank.list("FailCards").map { it.asString }) {
            o.failed = true
            return Reply(10240, result(o, false, -1), "The bank declined the card: not enough money")
        }
        val step = if (saved?.bool("RequireCVV") == true) "CVV" else bank.str("EnrolStep") ?: "NONE"
        stepUp(step, o, bank, req.obj("AuthenticationInfo"), StandInCrypto.decrypt(secret, ci.str("Cvv")).orEmpty())?.let { return it }

        // paid
        val fee = bankFee(bank, type, o.cash, period)?.num("FeeTotal") ?: 0.0
        o.received = o.cash
        val uid = tk.str("UserID")?.removePrefix(m.str("MerchantID") + "_")
        var tokenInfo: JsonObject? = null
        if (saved != null) {
            tokenInfo = json("AuthToken" to tk.str("AuthToken"), "PaymentTokenID" to tokenId, "UserID" to uid, "Type" to saved.str("Type"))
        } else if (ci.bool("IsSaveCard") == true && !uid.isNullOrEmpty() && m.bool("IsSupportTokenization") == true && wire.bool("IsSupportToken") == true) {
            val user = users.getOrPut(uid) { User(uid, mutableSetOf(), mutableListOf()) }
            val authToken = tk.str("AuthToken")?.takeIf { it in user.authTokens } ?: "AT-$uid-${seq.incrementAndGet()}".also { user.authTokens.add(it) }
            val token = user.tokens.find { it.str("CardNumber") == card } ?: json(
                "PaymentTokenID" to "TK${seq.incrementAndGet()}", "BankCode" to wire.str("BankCode"),
                "BankHolder" to ci.str("CardHolderName"), "CardNumber" to card, "Type" to if (type == 0) "1" else "2",
                "RequireCVV" to (type != 0), "Status" to 1
            ).also { user.tokens.add(it) }
            tokenInfo = json("AuthToken" to authToken, "PaymentTokenID" to token.str("PaymentTokenID"), "UserID" to uid, "Type" to token.str("Type"))
        }
        o.authToken = tokenInfo?.str("AuthToken")
        return Reply(0, result(o, false, 0,
            "PaymentFee" to fee, "TotalAmount" to o.cash + fee, "TokenizationInfo" to tokenInfo,
            "CustomerEmail" to req.obj("CustomerContact").str("Email"),
            "Description" to "Paid ${amount(o.cash + fee)} with ${wire.str("BankName")} card ${mask(card)}"
        ), "Payment successful")
    }

    /** null when the bank's step is done (or none); else the answer that asks for it. */
    private fun stepUp(step: String, o: Order, bank: JsonObject, auth: JsonObject, cvv: String): Reply? {
        when (step.uppercase()) {
            "CVV" -> return if (cvv.length in 3..4 && cvv.all { it.isDigit() }) null else Reply(9039, result(o, true), "Enter the card's CVV")
            "OTP" -> {
                val otp = auth.str("OTPCode")
                if (otp.isNullOrEmpty()) {
                    val s = session(o, bank)
                    return Reply(9019, result(o, true, 0, "BankDepositCode" to s.ref,
                        "SecureInfo" to json("AuthReferenceID" to s.ref, "OriginAuthType" to 9019)), "Enter the OTP the bank sent")
                }
                return if (otp == bank.str("Otp")) null else Reply(10236, result(o, true), "Wrong OTP")
            }
            "WEB_URL", "WEB_FORM" -> {
                val ref = auth.str("AuthReferenceID") ?: Regex("[?&]ref=([^&]+)").find(auth.str("BankResponseData").orEmpty())?.groupValues?.get(1)
                val done = ref?.let { sessions[it] }?.takeIf { it.orderId == o.id }
                if (done?.state == 1) return null
                if (done?.state == 2) {
                    o.failed = true
                    return Reply(10236, result(o, false, -1), "Bank authentication failed")
                }
                val s = session(o, bank)
                val url = "$base/stub/auth/${s.ref}"
                return if (step.uppercase() == "WEB_URL") {
                    Reply(9027, result(o, true, 0, "AuthUrl" to url, "SecureInfo" to json(
                        "AuthUrl" to url, "AuthType" to 2, "AuthReferenceID" to s.ref, "OriginAuthType" to 9027)), "Authenticate with the bank")
                } else {
                    val form = "<html><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\"$url\">" +
                        "<input type=\"hidden\" name=\"ref\" value=\"${s.ref}\"/><noscript><button>Continue</button></noscript></form></body></html>"
                    Reply(9028, result(o, true, 0, "SecureInfo" to json("Form" to form, "Cookie" to "stub_ref=${s.ref}",
                        "CookieUrl" to base, "AuthUrl" to url, "AuthType" to 0, "AuthReferenceID" to s.ref, "OriginAuthType" to 9028)),
                        "3-D Secure authentication required")
                }
            }
        }
        return null
    }

    // ---- what the stand-in pages change
    /** The browser payment page (or a partner app, or a scanned QR) pays the whole order, or cancels it. */
    @Synchronized
    fun payByPage(o: Order, pay: Boolean) {
        if (status(o) != 4) return
        if (pay) o.received = o.cash else o.failed = true
    }

    /** A transfer (or a cash payment at a store) into the order, recorded as the payer's bank would. */
    @Synchronized
    fun transfer(key: String?, amount: Double): Order? {
        val o = order(key) ?: orders.values.find { key != null && (it.refNo == key || it.paymentCode == key) } ?: return null
        if (!o.failed) o.received += amount
        return o
    }

    @Synchronized
    fun authenticate(s: AuthSession, otp: String?, confirm: Boolean) {
        if (s.state == 0) s.state = if (confirm && otp == s.bank.str("Otp")) 1 else 2
    }

    /** 1 paid, 3 failed or expired unpaid, 4 waiting; for transfers 3 part paid (ReceivedAmount tells the rest), 6 paid more. */
    fun status(o: Order): Int = when {
        o.failed -> 3
        o.received > o.cash && o.methodType == 9 -> 6
        o.received >= o.cash -> 1
        o.received > 0 && o.methodType == 9 -> 3
        System.currentTimeMillis() > o.expires -> 3
        else -> 4
    }

    fun returnUrl(o: Order): String {
        val url = o.merchant.str("ReturnUrl") ?: "$base/stub/return"
        return url + (if ('?' in url) "&" else "?") + "order_no=" + o.id + (o.authToken?.let { "&token=$it" } ?: "")
    }

    // ---- helpers
    fun order(id: String?): Order? = id?.let { orders[it] }

    private fun method(m: JsonObject, type: Int): JsonObject? {
        val value = listOf(2, 4, 8, 1, 16, 32, 64, 128, 256, 512, 1024).getOrNull(type) ?: return null
        return m.list("Methods").map { it.asJsonObject }.find { it.int("Id") == value }
    }

    private fun parseOrderInfo(info: String): Triple<String, Double, String>? {
        val t = info.trim()
        fun tag(name: String) = if (t.startsWith("{")) com.google.gson.JsonParser.parseString(t).asJsonObject.str(name)
            else Regex("<$name>\\s*(.*?)\\s*</$name>", RegexOption.DOT_MATCHES_ALL).find(t)?.groupValues?.get(1)
        val no = tag("order_no")?.takeIf { it.isNotEmpty() } ?: return null
        val cash = tag("order_cash_amount")?.toDoubleOrNull()?.takeIf { it > 0 } ?: return null
        return Triple(no, cash, tag("order_description").orEmpty())
    }

    private fun authUser(m: JsonObject, userId: String?, authToken: String?): User? {
        val user = userId?.let { users[it.removePrefix(m.str("MerchantID") + "_")] } ?: return null
        return user.takeIf { authToken != null && authToken in it.authTokens }
    }

    private fun bank(code: String?) = banks.find { code != null && it.obj("Bank").str("BankCode") == code }
    private fun bankByBin(card: String) = if (card.isEmpty()) null else banks.find { binOf(it, card) }
    private fun binOf(bank: JsonObject, card: String) = bank.obj("Bank").list("Cards").any { c ->
        c.asJsonObject.str("IdentificationNumber").orEmpty().split(",").any { it.isNotBlank() && card.startsWith(it.trim()) }
    }

    /** BankFee for the bank: "Fee" {Percent, Const}, or for installment "InstallmentFees"[period] {Percent, Const, Min, Max}. */
    private fun bankFee(bank: JsonObject, type: Int, cash: Double, period: Int): JsonObject? {
        val wire = bank.obj("Bank")
        val rule = if (type == 5) bank.obj("InstallmentFees").get(period.toString())?.asJsonObject ?: return null else bank.obj("Fee")
        val percent = rule.num("Percent") ?: 0.0
        val const = rule.num("Const") ?: 0.0
        val fee = Math.round((cash * percent / 100 + const).coerceIn(rule.num("Min") ?: 0.0, rule.num("Max") ?: Double.MAX_VALUE)).toDouble()
        val formula = "$percent% + ${amount(const)}"
        return json(
            "BankCode" to wire.str("BankCode"), "BankFee" to fee, "BankName" to wire.str("BankName"), "FeeTotal" to fee,
            "FeeTotalFormular" to formula, "PartnerFeeFormular" to "0", "OnUsBankCode" to wire.str("BankCode"), "FeeInfoEx" to JsonObject(),
            "InstallmentFeeInfo" to if (type != 5) null else json(
                "BankInstallmentPeriodAmount" to Math.round((cash + fee) / period).toDouble(), "BankInstallmentPercentFee" to percent,
                "BankInstallmentConstFee" to const, "BankInstallmentMinFee" to rule.num("Min"),
                "BankInstallmentMaxFee" to rule.num("Max"), "BankInstallmentFee" to fee,
                "InstallmentBankFeeFormular" to formula, "InstallmentPeriod" to period)
        )
    }

    private fun session(o: Order, bank: JsonObject) =
        AuthSession("AR${seq.incrementAndGet()}", o.id, bank).also { sessions[it.ref] = it }

    /** The enrol answer's Data (PaymentResponse), with CanRetry/GroupType and any extra fields. */
    private fun result(o: Order, canRetry: Boolean, group: Int = if (canRetry) 0 else -1, vararg extra: Pair<String, Any?>) =
        json("CanRetry" to canRetry, "GroupType" to group, "CashAmount" to o.cash, "TotalAmount" to o.cash,
            "OrderId" to o.id, "OrderXML" to o.info, *extra)

    private fun providerQr(o: Order, p: JsonObject): JsonObject {
        val payload = "$base/stub/pay/${o.id}?provider=${p.str("ProviderCode")}"
        val codes = p.list("Apps").map { it.asString }
        return json("OrderNo" to o.id, "Image" to p.str("Logo"), "Link" to qrLink(payload), "Data" to base64Qr(payload),
            "ProviderName" to p.str("ProviderName"), "ProviderCode" to p.str("ProviderCode"),
            "AppSupports" to apps.map { it.obj("App") }.filter { it.str("AppCode") in codes })
    }

    private fun transferPayload(o: Order, amount: Double): String {
        val a = data.obj("TransferAccount")
        return "TRANSFER|bank=${a.str("BankCode")}|account=${a.str("AccountNo")}|amount=${amount(amount)}|ref=${o.refNo ?: o.id}"
    }

    private fun qrLink(payload: String) = "$base/stub/qr?data=" + URLEncoder.encode(payload, "UTF-8")
    private fun base64Qr(payload: String) = Base64.getEncoder().encodeToString(StandInCrypto.qrPng(payload))
    private fun amount(v: Double) = if (v == Math.floor(v)) v.toLong().toString() else v.toString()
    private fun mask(card: String) = if (card.length >= 10) card.take(6) + "******" + card.takeLast(4) else card

    private fun json(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
        pairs.forEach { (k, v) -> if (v != null) add(k, if (v is JsonElement) v else gson.toJsonTree(v)) }
    }
}

// JSON reading helpers; a missing key gives null (or an empty object/list)
internal fun JsonObject.str(k: String): String? = get(k)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
internal fun JsonObject.num(k: String): Double? = str(k)?.toDoubleOrNull()
internal fun JsonObject.int(k: String): Int? = num(k)?.toInt()
internal fun JsonObject.bool(k: String): Boolean? = str(k)?.toBoolean()
internal fun JsonObject.obj(k: String): JsonObject = get(k)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
internal fun JsonObject.list(k: String): List<JsonElement> = (get(k)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()).toList()
internal fun JsonObject.ints(k: String): List<Int> = list(k).mapNotNull { it.asString.toIntOrNull() }
