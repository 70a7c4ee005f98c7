/*
 * Exercises the screen-opening gates on a BrowserActivity. The token and the isAuth flag in
 * SPUtils choose between the login screen, an authentication dialog and the requested screen. Each
 * result is read from the next activity Robolectric recorded as started. The activity is built
 * lazily on first use, after each test has written its SPUtils values.
 */
package com.telvinix.yibankeji.frame

import android.view.View
import com.telvinix.yibankeji.AppTest
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.ui.common.BrowserActivity
import com.telvinix.yibankeji.ui.login.LoginActivity
import com.telvinix.yibankeji.ui.mine.AuthenticationActivity
import com.telvinix.yibankeji.util.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The gates of DinkBaseActivity: log in first, then authenticate, then the screen.
 */
class GatesTest : AppTest() {

    private val screen by lazy { Robolectric.buildActivity(BrowserActivity::class.java).setup().get() }

    private fun nextStarted() = shadowOf(screen).nextStartedActivity?.component?.className

    @Test
    fun loggedOutUserIsSentToLogin() {
        // An empty token counts as logged out.
        SPUtils.put("token", "")

        screen.startWithLoginActivity(BrowserActivity::class.java)

        assertEquals(LoginActivity::class.java.name, nextStarted())
    }

    @Test
    fun loggedInUserWhoIsNotAuthenticatedIsAskedToAuthenticate() {
        SPUtils.put("token", "t1")
        SPUtils.put("isAuth", false)

        screen.startWithAuthActivity(BrowserActivity::class.java)
        // The dialog appears before anything is started, and only its right button goes on to the
        // authentication screen.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertNull(nextStarted())

        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_right).performClick()
        assertEquals(AuthenticationActivity::class.java.name, nextStarted())
    }

    @Test
    fun authenticatedUserIsStartedOnTheScreen() {
        SPUtils.put("token", "t1")
        SPUtils.put("isAuth", true)

        screen.startWithAuthActivity(BrowserActivity::class.java)

        assertEquals(BrowserActivity::class.java.name, nextStarted())
    }
}
