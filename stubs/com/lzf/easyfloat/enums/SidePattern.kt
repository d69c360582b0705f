/*
 * Stand-in for EasyFloat (com.lzf.easyfloat, not served): where a float window goes when a drag
 * ends.
 */
package com.lzf.easyfloat.enums

enum class SidePattern {
    /** Stays where it was dropped. */
    DEFAULT,

    /** Moves to the nearer of the left and right edges. */
    RESULT_HORIZONTAL,

    /** Moves to the left edge. */
    RESULT_LEFT
}
