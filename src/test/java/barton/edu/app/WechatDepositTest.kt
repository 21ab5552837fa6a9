package barton.edu.app

import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import barton.backend.SchoolBackend
import barton.edu.app.receiver.AppRegister
import barton.edu.app.ui.deposit.DepositWechatFragment
import barton.edu.app.wxapi.WXPayEntryActivity
import barton.edu.app.wxpay.WxPayer
import com.google.android.material.navigation.NavigationView
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WechatDepositTest {
    private val orderTimeout = 60_000L // the first order of a run loads and instruments the HTTP classes: slow on a busy machine

    /**
     * backendUp must run before signIn, because signIn asks the backend for a token and registers
     * it there.
     */
    private fun openDeposit(): DepositWechatFragment {
        backendUp()
        signIn("amy@school.example")
        val home = Robolectric.buildActivity(ActionListActivity::class.java).setup().get()
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_deposit, 0)
        // Runs the work posted by the drawer selection so that the deposit fragment is in the
        // container before it is looked up and cast.
        shadowOf(getMainLooper()).idle()
        return home.supportFragmentManager.findFragmentById(R.id.fragment_container) as DepositWechatFragment
    }

    /**
     * Sets the text before the click, so the click handler reads this amount; validation and the
     * order both start from that click.
     */
    private fun DepositWechatFragment.deposit(amount: String) {
        requireView().findViewById<EditText>(R.id.amount).setText(amount)
        requireView().findViewById<View>(R.id.deposit).performClick()
    }

    private fun DepositWechatFragment.field() = requireView().findViewById<EditText>(R.id.amount)
    private fun DepositWechatFragment.status() = requireView().findViewById<TextView>(R.id.paymentStatus)
    /**
     * True while the fragment's handler has a what-0 message queued, which these tests take to
     * mean that a poll is scheduled.
     */
    private fun DepositWechatFragment.polling() = handler.hasMessages(0)
    /**
     * True only when the backend holds exactly one order and Singleton.orderId equals its id. With
     * zero or two orders, singleOrNull gives null and the check is false, and runCatching turns an
     * exception from reading Singleton.orderId into false as well.
     */
    private fun orderIdSet() = SchoolBackend.orders().singleOrNull()?.orderId.let { it != null && it == runCatching { Singleton.orderId }.getOrNull() }
    /**
     * Advances the paused main looper by 3 seconds and runs every task that falls due in that
     * span, such as a delayed poll.
     */
    private fun pollDue() = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3))
    /**
     * The SDK's own log lines under its tag, used as proof that a call reached the SDK even though
     * it refused it.
     */
    private fun sdkLog() = ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").map { it.msg }

    @Test
    fun depositFromDrawerOrdersHandsPayToWechatAndPollsUntilPaidOrLeft() {
        val deposit = openDeposit()
        deposit.deposit("25")
        assertEquals("payment in progress", deposit.status().text.toString())
        assertEquals(View.VISIBLE, deposit.status().visibility)
        // Both the order reply and the hand-off to the SDK arrive asynchronously, so the wait
        // holds until both have happened.
        waitForMain(orderTimeout) { orderIdSet() && sdkLog().any { it.startsWith("sendReq") } }
        val order = SchoolBackend.orders().single()
        assertEquals(listOf(3, 25.0, "CNY"), listOf(order.userId, order.price, order.currency))
        assertEquals(order.orderId, Singleton.orderId)
        // No WeChat app is installed, so the SDK refuses the request; its log shows it was handed over.
        assertTrue(sdkLog().any { it.startsWith("sendReq") })

        // The first poll finds the order unpaid, so the fragment schedules another poll and the
        // status text stays unchanged.
        pollDue()
        waitForMain(orderTimeout) { deposit.polling() }
        assertTrue(deposit.polling())
        assertEquals("payment in progress", deposit.status().text.toString())

        // The backend now answers paid=1, so the next poll shows "ok" and schedules no further
        // poll.
        assertTrue(SchoolBackend.markPaid(order.orderId))
        pollDue()
        waitForMain(orderTimeout) { deposit.status().text.toString() == "ok" }
        assertEquals("ok", deposit.status().text.toString())
        assertFalse(deposit.polling())

        // Leaving the screen while a deposit is polling ends the polling.
        deposit.deposit("7")
        // Switching to the balance screen replaces the fragment while its 7-unit deposit is still
        // polling. The pending message must be gone at once and must stay gone after the clock
        // moves on.
        deposit.requireActivity().findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_balance, 0)
        shadowOf(getMainLooper()).idle()
        assertFalse(deposit.polling())
        pollDue()
        assertFalse(deposit.polling())
    }

    @Test
    fun amountMustBeAtLeastOneCent() {
        val deposit = openDeposit()
        // An empty field gives "please enter amount", while "0.009" and "." give "please enter
        // bigger amount".
        deposit.deposit("")
        assertEquals("please enter amount", deposit.field().error.toString())
        for (amount in listOf("0.009", ".")) {
            deposit.deposit(amount)
            assertEquals("please enter bigger amount", deposit.field().error.toString())
        }
        // A rejected amount starts nothing, so the status stays hidden and no poll is queued.
        assertEquals(View.INVISIBLE, deposit.status().visibility)
        assertFalse(deposit.polling())

        // 0.01 is the smallest amount accepted, and it reaches the backend as the order price.
        deposit.deposit("0.01")
        assertEquals("payment in progress", deposit.status().text.toString())
        waitForMain(orderTimeout) { orderIdSet() }
        assertEquals(0.01, SchoolBackend.orders().single().price, 1e-6)
    }

    @Test
    fun pollingShowsFailedOnAnErrorAnswerAndGoesOnButStopsOnAFailedOrder() {
        val deposit = openDeposit()
        deposit.deposit("10")
        waitForMain(orderTimeout) { orderIdSet() }
        val orderId = Singleton.orderId
        Singleton.orderId = "WX-unknown"
        pollDue()
        waitForMain(orderTimeout) { deposit.status().text.toString() == "failed" }
        assertEquals("failed", deposit.status().text.toString())
        assertTrue(deposit.polling())

        // Restoring the real id and marking it paid lets the next poll recover to "ok".
        Singleton.orderId = orderId
        SchoolBackend.markPaid(orderId)
        pollDue()
        waitForMain(orderTimeout) { deposit.status().text.toString() == "ok" }
        assertEquals("ok", deposit.status().text.toString())

        // An order the backend refuses marks the order FAILED, which ends the next poll.
        Singleton.user.auth = "expired"
        deposit.deposit("10")
        assertEquals("payment in progress", deposit.status().text.toString())
        // The refused order sets orderStatus to FAILED. The poll that follows shows "failed" and
        // queues no other poll.
        waitForMain(orderTimeout) { Singleton.orderStatus == "FAILED" }
        pollDue()
        assertEquals("failed", deposit.status().text.toString())
        assertFalse(deposit.polling())
    }

    @Test
    fun paidResponseReportsTheOrderAndCloses() {
        backendUp()
        val user = signIn("ben@school.example")
        val pay = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        // The order runs on a separate thread and is joined, so that exactly one order exists
        // before the response is delivered.
        Thread { WxPayer(pay).order(5.0) }.apply { start(); join() }
        // errCode 0 is the WeChat SDK's success code. The activity then reports the order to the
        // backend, which records the report in payReports.
        pay.onResp(PayResp().apply { errCode = 0 })
        waitForMain(orderTimeout) { pay.isFinishing }
        assertTrue(pay.isFinishing)
        val report = SchoolBackend.payReports().single()
        assertEquals(user.id, report["userId"].asInt)
        assertEquals(SchoolBackend.orders().single().orderId, report["orderId"].asString)
    }

    @Test
    fun cancelledOrFailedResponseMarksTheOrderFailedToastsAndCloses() {
        // -2 is the SDK's user-cancel code and always gives "cancelled". -1 shows the SDK's errStr
        // when one is present, and "payment failed" when it is null.
        for ((code, sdkText, toast) in listOf(Triple(-2, "user cancel", "cancelled"),
                Triple(-1, "signature error", "signature error"), Triple(-1, null, "payment failed"))) {
            // Cleared on each round, so FAILED proves that this onResp set it.
            Singleton.orderStatus = ""
            val pay = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
            pay.onResp(PayResp().apply { errCode = code; errStr = sdkText })
            assertEquals("FAILED", Singleton.orderStatus)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            assertTrue(pay.isFinishing)
        }
    }

    @Test
    fun wechatRefreshBroadcastRegistersTheApp() {
        val app = RuntimeEnvironment.getApplication()
        val refresh = Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")
        // Setting the package limits the query to this app's own declared receivers, and exactly
        // one must match: AppRegister.
        val declared = app.packageManager.queryBroadcastReceivers(Intent(refresh).setPackage(app.packageName), 0)
        assertEquals(listOf(AppRegister::class.java.name), declared.map { it.activityInfo.name })
        // Clearing the log ensures that the check below sees only what this broadcast caused.
        ShadowLog.clear()
        app.sendBroadcast(refresh)
        shadowOf(getMainLooper()).idle()
        // With no WeChat app installed the SDK refuses the registration; its log shows it was asked.
        assertTrue(sdkLog().any { it.startsWith("register app failed") })
    }
}
