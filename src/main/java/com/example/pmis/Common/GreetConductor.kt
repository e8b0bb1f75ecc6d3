/*
 * Picks a greeting from the current hour in the device's default time zone and writes it, followed
 * by the given name, to the TextView.
 */
package com.example.pmis.Common

import android.widget.TextView
import java.util.Calendar

object GreetConductor {
    fun setWelcomeMessage(welcome: TextView, name: String) {
        val c: Calendar = Calendar.getInstance()
        val timeOfDay: Int = c.get(Calendar.HOUR_OF_DAY)
        // Hour 0 is outside 1..11, so midnight to 00:59 gets "Good Night", as 22 and 23 do.
        if (timeOfDay in 1..11) {
            welcome.text = StringBuilder("Good morning, $name")
        } else if (timeOfDay in 12..16) {
            welcome.text = StringBuilder("Good Afternoon, $name")
        } else if (timeOfDay in 17..21) {
            welcome.text = StringBuilder("Good evening, $name")
        } else {
            welcome.text = StringBuilder("Good Night, $name")
        }
    }
}
