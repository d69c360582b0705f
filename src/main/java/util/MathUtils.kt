package util

object MathUtils {
    /** [value] kept within [min, max]. */
    @JvmStatic
    fun clamp(value: Int, min: Int, max: Int): Int = value.coerceIn(min, max)
}
