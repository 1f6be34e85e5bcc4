/*
 * Applies every UI change from the controller on its Looper's thread: replacing the detail list,
 * appending to the summary list, clearing both, and setting the four status texts. It keeps its
 * own detailItems and summaryItems. Each becomes an adapter's backing list the first time that
 * adapter is made, so later changes to it appear after notifyDataSetChanged. List messages are
 * ignored unless GlobalConf.isRefershQuickTestListview is set, while text messages are always
 * applied.
 */
package com.chinamobile.ots.engine.auto.view.control;

import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.library.R;

import java.util.ArrayList;
import java.util.List;

class ExecutingUiHandler extends Handler {
    final AutoEngineExecutingFragmentController controller;

    private List detailItems = new ArrayList();
    private List summaryItems = new ArrayList();

    ExecutingUiHandler(AutoEngineExecutingFragmentController controller) {
        super();
        this.controller = controller;
    }

    private void refreshDetailList(List itemList) {
        // While the fragment is not resumed nothing is drawn, but the caller has already updated
        // the backing list, so the next refresh shows it. The adapter itself is only made once the
        // fragment is resumed.
        if (!controller.fragment.isResumed()){
            return;
        }

        if (controller.detailAdapter == null) {
            // The adapter is built once over the handler's own list, which is the same object on
            // every later call.
            controller.detailAdapter = new ArrayAdapter(controller.fragment.getActivity(), R.layout.listview_item_style7, R.id.ItemText, itemList);
            controller.detailListView.setAdapter(controller.detailAdapter);
        }
        controller.detailAdapter.notifyDataSetChanged();
        // ALWAYS_SCROLL keeps the newest row in view as data changes, while DISABLED leaves the
        // user's scroll position as it is.
        if (controller.detailAutoScroll) {
            controller.detailListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        } else {
            controller.detailListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        }
    }

    private void refreshSummaryList(List itemList) {
        if (!controller.fragment.isResumed()){
            return;
        }

        if (controller.summaryAdapter == null) {
            controller.summaryAdapter = new ArrayAdapter(controller.fragment.getActivity(), R.layout.listview_item_style7, R.id.ItemText, itemList);
            controller.summaryListView.setAdapter(controller.summaryAdapter);
        }
        controller.summaryAdapter.notifyDataSetChanged();
        if (controller.summaryAutoScroll) {
            controller.summaryListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        } else {
            controller.summaryListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        }
    }

    private synchronized void setDetailItems(ArrayList itemList){
        // Each detail message replaces the whole list, because the runnable always sends its
        // complete filtered set.
        detailItems.clear();
        detailItems.addAll(itemList);
        refreshDetailList(detailItems);
    }

    private synchronized void appendSummaryItem(ArrayList itemList){
        if(itemList == null) return;
        if(itemList.isEmpty()) return;

        String item = "";

        if (itemList.size() >= 1) {
            // Only the payload's last item is appended, and only if it is new. For example, [A, B]
            // with summaryItems [A] adds B, and a second [A, B] adds nothing.
            item = (String) itemList.get(itemList.size() - 1);
        }

        if(item == null) return;
        if(item.equals("")) return;

        if(summaryItems.contains(item)) return;
        summaryItems.add(item);
        refreshSummaryList(summaryItems);
        return;
    }

    private ArrayList getListPayload(Message msg) {
        return (ArrayList)msg.obj;
    }

    private String getStringPayload(Message msg) {
        String resultMsg = "";
        try {
            // A payload that is not a String yields an empty string, while a null payload stays
            // null.
            resultMsg = (String) msg.obj;
        }catch (Exception e){
            resultMsg = "";
        }
        return resultMsg;
    }

    private void setTextSafely(TextView view, String value){
        view.setText(value);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case AutoEngineExecutingFragmentController.DETAIL_LISTVIEW:
                if (!GlobalConf.isRefershQuickTestListview) break;
                final ArrayList detailItems = getListPayload(msg);
                setDetailItems(detailItems);
                break;
            case AutoEngineExecutingFragmentController.SUMMARY_LISTVIEW:
                if (!GlobalConf.isRefershQuickTestListview) break;
                final ArrayList summaryItems = getListPayload(msg);
                appendSummaryItem(summaryItems);
                break;
            case AutoEngineExecutingFragmentController.CLEAR_LISTVIEW:
                // ArrayAdapter.clear empties the list the adapter was built on, which is this
                // handler's own list, so later messages start from empty.
                if (controller.summaryAdapter != null)
                    controller.summaryAdapter.clear();
                if (controller.detailAdapter != null)
                    controller.detailAdapter.clear();
                break;
            case AutoEngineExecutingFragmentController.CASE_CURRENT_TITLE_TV:
                String payload = getStringPayload(msg);
                // A null or empty title falls back to the automated_testing string resource, while
                // the other three texts are set exactly as received.
                if(payload == null || payload.equals("")){
                    payload = controller.fragment.getString(R.string.automated_testing);
                }

                setTextSafely(controller.caseTitleTv, payload);
                break;
            case AutoEngineExecutingFragmentController.CASECOUNT_TOTAL_TV:
                setTextSafely(controller.caseCountTotalTv, getStringPayload(msg));
                break;
            case AutoEngineExecutingFragmentController.CASE_CURRENT_EXECUTING_TEXT_TV:
                setTextSafely(controller.caseExecutingTextTv, getStringPayload(msg));
                break;
            case AutoEngineExecutingFragmentController.CASE_CURRENT_EXECUTING_INDEX_TV:
                setTextSafely(controller.caseExecutingIndexTv, getStringPayload(msg));
                break;
        }
    }
}
