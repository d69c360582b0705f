/*
 * Stand-in for EasyFloat (com.lzf.easyfloat, not served): when a float window shows.
 */
package com.lzf.easyfloat.enums

enum class ShowPattern {
    /** Over every app, in the foreground and the background (a system overlay). */
    ALL_TIME
}
