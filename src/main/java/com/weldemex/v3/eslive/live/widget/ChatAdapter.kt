/*
 * Shows live chat messages in a RecyclerView and can filter them by role. Every message is kept in
 * arrival order in list, while filterList holds only the messages whose role matches filterMode,
 * or all of them when the mode is empty. Every position and count the adapter reports comes from
 * filterList. The message role picks one of three view types, which decides the layout that is
 * inflated and the cast made while binding.
 */
package com.weldemex.v3.eslive.live.widget

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.weldemex.eslive.R
import com.weldemex.eslive.athena.entity.IMChatMessage
import com.weldemex.v3.eslive.entity.Question

class ChatAdapter(private val mContext: Context) : RecyclerView.Adapter<ChatAdapter.IViewHolder>() {

    /**
     * Holds every inserted message, whatever the filter, so setFilterMode can rebuild the shown
     * subset later.
     */
    private val list = mutableListOf<IMChatMessage>()
    private var filterList = mutableListOf<IMChatMessage>()
    /**
     * An empty string means no filter. Any other value must equal a message role exactly for that
     * message to show.
     */
    private var filterMode = ""

    fun insert(imChatMessage: IMChatMessage) {
        list.add(imChatMessage)
        // Uses the same test as setFilterMode, so adding one message gives the same filterList as
        // a full rebuild would.
        if (filterMode.isEmpty() || imChatMessage.role == filterMode) {
            filterList.add(imChatMessage)
        }
        notifyDataSetChanged()
    }

    fun setFilterMode(role: String) {
        filterMode = role
        // Rebuilds from list in order, so messages that arrived under another filter show again.
        // For example, list [teacher, student, teacher] with role "teacher" gives two items, and
        // role "" gives all three.
        filterList = list.fold(mutableListOf()) { acc, message ->
            if (filterMode.isEmpty() || message.role == filterMode) {
                acc.add(message)
            }
            acc
        }
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // Roles such as "teacher", "master" or any unknown role fall to ChatViewType.
        return when(filterList[position].role) {
            "notify" -> NotifyViewType
            "question" -> QuestionViewType
            else -> ChatViewType
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IViewHolder {
        return when(viewType) {
            NotifyViewType -> NotifyItem(LayoutInflater.from(mContext).inflate(R.layout.eslive_item_chat_notify, parent, false))
            QuestionViewType -> QuestionItem(LayoutInflater.from(mContext).inflate(R.layout.eslive_item_chat_question, parent, false))
            else -> ChatItem(LayoutInflater.from(mContext).inflate(R.layout.eslive_item_chat_message, parent, false))
        }
    }

    override fun onBindViewHolder(holder: IViewHolder, position: Int) {
        val chatMessage = filterList[position]
        // holder.itemViewType is the value getItemViewType returned for this holder, so each cast
        // below matches the layout inflated for it.
        when(holder.itemViewType) {
            NotifyViewType -> {
                holder as NotifyItem
                holder.notify.visibility = View.VISIBLE
                holder.notify.text = chatMessage.text
            }
            QuestionViewType -> {
                holder as QuestionItem
                // A message with role "question" must carry a Question in extra, or this cast
                // throws.
                val question = chatMessage.extra as Question
                // Only a null reply counts as unanswered. Question's constructor default is an
                // empty string, which takes the reply branch.
                if (question.replyContent == null) {
                    holder.questionLayout.visibility = View.VISIBLE
                    holder.replyLayout.visibility = View.GONE
                    holder.question.text = Html.fromHtml(addNameColor(question.askerName))
                    holder.question.append(question.content)
                } else {
                    holder.questionLayout.visibility = View.GONE
                    holder.replyLayout.visibility = View.VISIBLE
                    // Throws if replierName is null while replyContent is not.
                    holder.replyContent.text = Html.fromHtml(addNameColor(question.replierName!!))
                    holder.replyContent.append(question.replyContent)
                    holder.replyQuestion.text = "${question.askerName} 问： ${question.content}"
                }
            }
            else -> {
                holder as ChatItem
                // Recycled holders may have the role label hidden from a previous bind
                holder.role.visibility = View.VISIBLE
                when(chatMessage.role) {
                    "teacher" -> {
                        holder.role.text = "老师"
                        holder.role.setBackgroundResource(R.drawable.bg_chat_assistant_title)
                        // The special roles start the text with spaces before the name is
                        // appended. Other roles start from an empty text.
                        holder.content.text = "         "
                    }
                    "master" -> {
                        holder.role.text = "主讲"
                        holder.role.setBackgroundResource(R.drawable.bg_chat_teacher_title)
                        holder.content.text = "         "
                    }
                    "assistant" -> {
                        holder.role.text = "助教"
                        holder.role.setBackgroundResource(R.drawable.bg_chat_assistant_title)
                        holder.content.text = "         "
                    }
                    "announcement" -> {
                        holder.role.text = "公告"
                        holder.role.setBackgroundResource(R.drawable.bg_chat_announcement_title)
                        holder.content.text = "         "
                    }
                    else -> {
                        // Hiding the label here is why it is set visible again before each bind.
                        holder.role.visibility = View.GONE
                        holder.content.text = ""
                    }
                }
                // append keeps the leading spaces set above, then adds the coloured name and the
                // message text.
                holder.content.append(Html.fromHtml(addNameColor(chatMessage.name)))
                holder.content.append(chatMessage.text)
            }
        }

    }

    override fun getItemCount(): Int {
        return filterList.size
    }

    /**
     * For a name "A" this returns "<font color='#03c777'>A：</font>". An empty name returns "", so
     * no colon prefix is shown.
     */
    private fun addNameColor(name: String): String {
        return if (name.isEmpty()) {
            ""
        } else {
            "<font color='#03c777'>$name：</font>"
        }
    }

    /**
     * These are the values getItemViewType returns and both onCreateViewHolder and
     * onBindViewHolder match on.
     */
    companion object {
        const val ChatViewType = 0
        const val NotifyViewType = 1
        const val QuestionViewType = 2
    }

    abstract class IViewHolder(view: View): RecyclerView.ViewHolder(view)

    class ChatItem(view: View): IViewHolder(view) {

        internal val role: TextView = view.findViewById(R.id.tv_role)
        internal val content: TextView = view.findViewById(R.id.tv_content)

    }

    class NotifyItem(view: View): IViewHolder(view) {

        internal val notify: TextView = view.findViewById(R.id.tv_notify)

    }

    /**
     * Holds both an unanswered-question layout and a reply layout. onBindViewHolder shows exactly
     * one of them.
     */
    class QuestionItem(view: View): IViewHolder(view) {

        internal val question: TextView = view.findViewById(R.id.eslive_tv_question_content)
        internal val replyQuestion: TextView = view.findViewById(R.id.tv_reply_question)
        internal val replyContent: TextView = view.findViewById(R.id.tv_reply_content)
        internal val questionLayout: LinearLayout = view.findViewById(R.id.ll_question)
        internal val replyLayout: LinearLayout = view.findViewById(R.id.ll_reply)

    }
}
