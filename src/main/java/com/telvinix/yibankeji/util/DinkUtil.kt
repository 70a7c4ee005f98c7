package com.telvinix.yibankeji.util

import com.blankj.utilcode.util.TimeUtils
import java.util.Calendar

object DinkUtil {

    /**
     * How long ago, in words: "刚刚", "5分钟前", "今天 10:20", "昨天 10:20", or the date.
     */
    fun getFriendlyTimeSpanByNow(millis: Long): String = TimeUtils.getFriendlyTimeSpanByNow(millis)

    /**
     * A post's time in four parts [year, day, month, time], an empty part being hidden: today and
     * yesterday give the day in words and the time ("", "今天", "", "10:20"); other days of this
     * year the day and month ("", "05", "3月", ""); earlier years the year as well.
     */
    fun getDynamicTimeByNow(millis: Long): List<String> {
        val time = Calendar.getInstance().apply { timeInMillis = millis }
        val now = Calendar.getInstance()
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        val clock = TimeUtils.millis2String(millis, "HH:mm")
        val day = TimeUtils.millis2String(millis, "dd")
        val month = TimeUtils.millis2String(millis, "M月")
        return when {
            isSameDay(time, now) -> listOf("", "今天", "", clock)
            isSameDay(time, yesterday) -> listOf("", "昨天", "", clock)
            time.get(Calendar.YEAR) == now.get(Calendar.YEAR) -> listOf("", day, month, "")
            else -> listOf(time.get(Calendar.YEAR).toString(), day, month, "")
        }
    }

    private fun isSameDay(a: Calendar, b: Calendar) =
        a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)

    /**
     * A password of 6 to 20 letters and digits.
     */
    fun regexPassword(pwd: String): Boolean = pwd.matches(Regex("[A-Za-z0-9]{6,20}"))
}
