package util

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

/** Milliseconds as a clock, "HH:mm:ss": 330000 gives "00:05:30". */
fun Long.toClockText(): String {
    val seconds = this / 1000
    return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
}

/** Milliseconds as whole seconds left: 3400 gives "3". */
fun Long.toCountdownText(): String = (this / 1000).toString()

/** [text] with the first [highlight] in it drawn in [color]. */
fun highlightText(text: String, highlight: String, color: Int): CharSequence {
    val spannable = SpannableString(text)
    val start = text.indexOf(highlight)
    if (highlight.isNotEmpty() && start >= 0) {
        spannable.setSpan(
            ForegroundColorSpan(color), start, start + highlight.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    return spannable
}
