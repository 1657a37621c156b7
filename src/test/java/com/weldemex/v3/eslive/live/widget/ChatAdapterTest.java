/*
 * Tests the live-class chat adapter inside a RecyclerView attached to a bare Robolectric activity,
 * reading back what the bound rows show. It covers role filtering, which also applies to messages
 * already inserted, with an empty filter restoring all messages in arrival order. It also covers
 * how question messages render with and without a reply, and that questions with the same number
 * collapse in a HashSet.
 */
package com.weldemex.v3.eslive.live.widget;

import static com.weldemex.kuozhi.AppTestSupport.rows;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weldemex.eslive.R;
import com.weldemex.eslive.athena.entity.IMChatMessage;
import com.weldemex.v3.eslive.entity.Question;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatAdapterTest {

    private RecyclerView list;
    private ChatAdapter adapter;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new ChatAdapter(activity);
        list.setAdapter(adapter);
        // The list is set as the content view so it is attached and its rows get bound.
        activity.setContentView(list);
    }

    /**
     * Each row reads as the role label in brackets when that label is shown, then the trimmed
     * content; for example, a teacher message gives [老师] (teacher), then the sender, a full-width
     * colon and the text, while student rows have no label.
     */
    private List<String> shown() {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            TextView content = (TextView) row.findViewById(R.id.tv_content);
            TextView role = (TextView) row.findViewById(R.id.tv_role);
            texts.add((role.getVisibility() == View.VISIBLE ? "[" + role.getText() + "]" : "")
                    + content.getText().toString().trim());
        }
        return texts;
    }

    @Test
    public void aFilterShowsOneRoleInArrivalOrderAndEmptyShowsAll() {
        adapter.insert(new IMChatMessage("teacher", "王", "上课", null));
        adapter.insert(new IMChatMessage("student", "李", "好", null));
        // The filter is set after two inserts yet also hides the earlier student row, so it
        // applies to stored messages and not only to new ones.
        adapter.setFilterMode("teacher");
        adapter.insert(new IMChatMessage("teacher", "王", "翻到第三页", null));
        adapter.insert(new IMChatMessage("student", "赵", "收到", null));
        assertEquals(asList("[老师]王：上课", "[老师]王：翻到第三页"), shown());

        adapter.setFilterMode("");
        // An empty filter shows every message again in arrival order.
        assertEquals(asList("[老师]王：上课", "李：好", "[老师]王：翻到第三页", "赵：收到"), shown());
    }

    @Test
    public void aQuestionShowsTheQuestionUntilItHasAReply() {
        Question open = new Question("1", "什么是递归", "", "李", 0, null, null, null);
        // The first question has null reply fields; the second carries reply text and the replier
        // as its last arguments.
        Question answered = new Question("2", "几点下课", "", "赵", 0, "十点", "", "王");
        adapter.insert(new IMChatMessage("question", "", "", open));
        adapter.insert(new IMChatMessage("question", "", "", answered));
        adapter.insert(new IMChatMessage("notify", "", "王 进入了教室", null));
        List<View> rows = rows(list);

        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.ll_question).getVisibility());
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.ll_reply).getVisibility());
        assertEquals("李：什么是递归", ((TextView) rows.get(0).findViewById(R.id.eslive_tv_question_content)).getText().toString());
        // An unanswered question shows only the question block; an answered one hides it and shows
        // the reply block, where the asker's name and 问： (asks) come before the question.
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.ll_question).getVisibility());
        assertEquals("赵 问： 几点下课", ((TextView) rows.get(1).findViewById(R.id.tv_reply_question)).getText().toString());
        assertEquals("王：十点", ((TextView) rows.get(1).findViewById(R.id.tv_reply_content)).getText().toString());
        assertEquals("王 进入了教室", ((TextView) rows.get(2).findViewById(R.id.tv_notify)).getText().toString());
    }

    @Test
    public void questionsWithTheSameNoAreOneInAHashedSet() {
        Question asked = new Question("1", "什么是递归", "", "李", 0, null, null, null);
        Question replied = new Question("1", "什么是递归", "", "李", 0, "函数调用自身", "", "王");
        // The two differ only in their reply fields, so equals and hashCode must ignore those
        // fields and agree on the number.
        assertEquals(1, new HashSet<>(asList(asked, replied)).size());
    }
}
