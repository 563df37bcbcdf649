/*
 * Maps a status string to a friendship state by case-insensitive name match, falling back to
 * UNAVAILABLE for anything unknown.
 */
package com.linecorp.caldanor.model

enum class OfficialAccountFriendship {
    FRIEND, BLOCKED, NOT_FRIEND, UNAVAILABLE;

    companion object {
        fun from(status: String): OfficialAccountFriendship {
            return values().firstOrNull { it.name.equals(status, true) } ?: UNAVAILABLE
        }
    }
}
