package com.weldemex.v3.eslive.entity

import java.io.Serializable

/**
 * Equality and the hash depend only on no, so two questions with the same no are equal even when
 * their content or reply differs.
 */
data class Question(
    val no: String,
    var content: String = "",
    val askerId: String = "",
    val askerName: String = "",
    val isHot: Int = 0,
    var replyContent: String? = "",
    var replierId: String? = "",
    var replierName: String? = ""
): Serializable {

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        return when (other) {
            is Question -> other.no == no
            else -> false
        }
    }

    override fun hashCode(): Int = no.hashCode()
}
