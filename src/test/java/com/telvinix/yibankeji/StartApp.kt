package com.telvinix.yibankeji

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telvinix.yibankeji.ui.MainActivity
import org.junit.Test
import org.robolectric.Robolectric

/**
 * The program's start, not a test (README: `mvn -B -q test -Dtest=StartApp`): the backend stand-in
 * on 127.0.0.1, then the app under Robolectric through its manifest's Application and
 * MainActivity. Prints what the first screen shows once the news have loaded.
 */
class StartApp : AppTest() {

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun start() {
        println("Backend stand-in at ${server.baseUrl()}")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val news = activity.pagerAdapter.getItem(0).requireView().findViewById<RecyclerView>(R.id.recycler_view)
        waitFor(10000) { news.childCount > 0 }
        println("Title bar: " + texts(activity.findViewById(R.id.title_bar)).joinToString(" "))
        println("Notice: " + texts(activity.findViewById(R.id.marqueeView)).joinToString(" "))
        println("News:")
        (0 until news.childCount).forEach { println("  " + texts(news.getChildAt(it)).joinToString(" · ")) }
        println("Tab bar: " + texts(activity.findViewById(R.id.ll_bottom)).joinToString(" | "))
    }
}
