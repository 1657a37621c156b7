package com.weldemex.eslive.athena.entity

/**
 * One message of a live lesson's chat. role is teacher, master, assistant, announcement, notify,
 * question or a student's; extra is the Question of a "question" message.
 */
data class IMChatMessage(
    val role: String,
    val name: String = "",
    val text: String = "",
    val extra: Any? = null
)
