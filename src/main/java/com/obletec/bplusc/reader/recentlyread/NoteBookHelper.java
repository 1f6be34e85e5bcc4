/*
 * Shows the account's notes from the server as a two-line list (book name, note), with an
 * empty-text view. The first onResume sends the list request, and NoteHandler passes the reply to
 * showNotes. Tapping a row opens the note editor; a long press offers delete, and a successful
 * delete reply makes NoteHandler reload the list through refresh. notes is the adapter's backing
 * list, and both listeners index it by position.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.presenter.DeleteNotePresenter;
import com.obletec.bplusc.presenter.NoteListPresenter;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.BaseMainPage;
import com.obletec.bplusc.util.ErrorMessages;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的笔记页：账户在服务器上的笔记（阅读器发布的），一条一行（书名、笔记）。点一条打开笔记编辑，
 * 长按可删除；编辑或删除后列表重新读取。
 */
public class NoteBookHelper extends BaseMainPage
{
    /**
     * Map keys bound to text1 and text2 of the two-line row layout.
     */
    private static final String[] KEYS = { "contentName", "noteContent" };

    private static final int MENU_DELETE = 1;

    private final ListView listView;

    private final TextView emptyView;

    /**
     * Each map holds noteID, contentID, contentName and noteContent. The ids are not shown, but
     * opening and deleting a note need them.
     */
    private final ArrayList<HashMap<String, String>> notes = new ArrayList<HashMap<String, String>>();

    private final Handler handler = new NoteHandler(this);

    private boolean loaded;

    public NoteBookHelper(NoteBookActivity activity)
    {
        super(activity, activity);
        listView = new ListView(activity);
        emptyView = new TextView(activity);
        emptyView.setText(R.string.my_note_empty);
        emptyView.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        emptyView.setPadding(16, 16, 16, 16);
        addView(listView);
        addView(emptyView);
        // The list view itself shows emptyView whenever the adapter has no rows, so nothing
        // toggles it by hand.
        listView.setEmptyView(emptyView);
        listView.setAdapter(new SimpleAdapter(activity, notes, android.R.layout.simple_list_item_2, KEYS,
                new int[] { android.R.id.text1, android.R.id.text2 }));
        listView.setOnItemClickListener(new NoteClickListener(this));
        // Lets a long press on the list build its menu in onCreateContextMenu.
        activity.registerForContextMenu(listView);
    }

    @Override
    public boolean handleResult(int result)
    {
        return false;
    }

    /** Reads the account's notes from the server. */
    @Override
    public void sendRequest()
    {
        showLoadingHint();
        new NoteListPresenter(getContext(), handler).sendRequest();
    }

    @Override
    public void refresh()
    {
        sendRequest();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // loaded is set before the request, so the list is fetched only on the first resume even
        // if that request fails; refresh fetches it again.
        if (!loaded)
        {
            loaded = true;
            sendRequest();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // Only the note list gets the delete item.
        if (v == listView)
        {
            menu.add(0, MENU_DELETE, 0, R.string.my_note_delete);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        if (item.getItemId() != MENU_DELETE)
        {
            return false;
        }
        // The menu info's position indexes notes directly, because notes is the list the adapter
        // shows.
        HashMap<String, String> note = notes.get(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
        Bundle bundle = new Bundle();
        // The delete request carries type 3 with the note's content id and note id, and its reply
        // comes back to the same handler.
        bundle.putInt("type", 3);
        bundle.putString("contentId", note.get("contentID"));
        bundle.putString("noteId", note.get("noteID"));
        showLoadingHint();
        new DeleteNotePresenter(getContext(), handler).sendRequest(bundle);
        return true;
    }

    @Override
    public void onStop()
    {
    }

    @Override
    public void onDestroy()
    {
        notes.clear();
    }

    /** The notes of a list reply. */
    final void showNotes(ResponseTree tree)
    {
        // Rebuilds the whole list from the reply instead of adding to it.
        notes.clear();
        for (ResponseNode node : tree.getNodes("Response.GetUserNoteListRsp.NoteList.Note"))
        {
            HashMap<String, String> note = new HashMap<String, String>();
            for (String key : new String[] { "noteID", "contentID", "contentName", "noteContent" })
            {
                ArrayList<ResponseNode> child = node.getChildren(key);
                // A missing field becomes an empty string, so the rows and the intent extras never
                // get null from a reply.
                note.put(key, child.isEmpty() ? "" : child.get(0).getValue());
            }
            notes.add(note);
        }
        ((SimpleAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    /** Opens a note in the note screen, in update mode from my space (its result reloads the list). */
    static final class NoteClickListener implements AdapterView.OnItemClickListener
    {
        private final NoteBookHelper helper;

        NoteClickListener(NoteBookHelper helper)
        {
            this.helper = helper;
        }

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id)
        {
            // position indexes notes, the adapter's own data.
            HashMap<String, String> note = helper.notes.get(position);
            Intent intent = new Intent();
            intent.setClassName(helper.mParent, "com.obletec.bplusc.reader.book.NoteIssue");
            intent.putExtra("mIsUpdateFlag", "update");
            intent.putExtra("mIsSpaceNoteFlag", "space");
            intent.putExtra("CONTENT_ID_TAG", note.get("contentID"));
            intent.putExtra("NOTE_ID_TAG", note.get("noteID"));
            intent.putExtra("NOTE_CONTENT_ID", note.get("noteContent"));
            // Started for a result with request code 1; handleResult in this class returns false
            // for every result.
            helper.mParent.startActivityForResult(intent, 1);
        }
    }

    /** The list reply shows the notes; a delete reply reloads them. */
    static final class NoteHandler extends Handler
    {
        private final NoteBookHelper helper;

        NoteHandler(NoteBookHelper helper)
        {
            this.helper = helper;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // The loading hint goes away for every reply, whether it succeeded or not.
            helper.hideLoadingHint();
            String status = msg.getData().getString("status");
            if (!"0".equals(status))
            {
                Toast.makeText(helper.getContext(), ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
            }
            else if (msg.what == NoteListPresenter.REQUEST_CODE)
            {
                helper.showNotes((ResponseTree) msg.obj);
            }
            else
            {
                // Any other successful reply, such as a delete, makes the whole list be read
                // again.
                helper.refresh();
            }
        }
    }
}
