/*
 * Holds compile-time constants for the chat events filter group and its version.
 */
package com.solvidor.chat

class StaticConfig {
    companion object {
        const val chatEventsFilterGroup = "ChatEvents"
        const val chatEventsFilterGroupVersion = 2
    }
}
