/*
 * Connects a test-execution screen to its views. Text updates become Handler messages. List
 * updates run on a three-thread pool as runnables that filter the raw log and post the resulting
 * item lists back. The integer constants are the message codes shared by the sending side and
 * ExecutingUiHandler, which applies every change on its own thread. The two auto-scroll flags live
 * here: the scroll listeners write them and the handler reads them.
 */
package com.chinamobile.ots.engine.auto.view.control;

import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.view.AutoEngineExecutingFragment;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class AutoEngineExecutingFragmentController {
    /**
     * These are message what codes and must stay distinct, because ExecutingUiHandler switches on
     * them and the runnable reuses DETAIL_LISTVIEW and SUMMARY_LISTVIEW for its results.
     */
    public static final int DETAIL_LISTVIEW = 0;
    public static final int SUMMARY_LISTVIEW = 1;
    public static final int CASE_CURRENT_TITLE_TV = 2;
    public static final int CASECOUNT_TOTAL_TV = 3;
    public static final int CASE_CURRENT_EXECUTING_TEXT_TV  = 4;
    public static final int CASE_CURRENT_EXECUTING_INDEX_TV  = 5;
    public static final int CLEAR_LISTVIEW = 6;

    private ExecutorService executorService = null;
    private Semaphore updateSemaphore = null;

    AutoEngineExecutingFragment fragment = null;

    ListView detailListView = null;
    ListView summaryListView = null;
    ArrayAdapter detailAdapter = null;
    ArrayAdapter summaryAdapter = null;

    /**
     * Both start true, so new rows follow the bottom until a scroll listener sees the user stop
     * away from the last item.
     */
    boolean detailAutoScroll = true;
    boolean summaryAutoScroll = true;

    TextView caseTitleTv = null;
    TextView caseCountTotalTv = null;
    TextView caseExecutingTextTv = null;
    TextView caseExecutingIndexTv = null;

    /**
     * The no-argument Handler constructor binds to the creating thread's Looper, so the controller
     * must be built on the UI thread for view updates to run there.
     */
    private Handler uiHandler = new ExecutingUiHandler(this);

    public AutoEngineExecutingFragmentController(AutoEngineExecutingFragment fragment){
        // With three pool threads but two fair semaphore permits, at most two runnables filter
        // lists at once, and a waiting third one gets a permit in arrival order.
        executorService = Executors.newFixedThreadPool(3);
        updateSemaphore = new Semaphore(2,true);

        this.fragment = fragment;
        // The fragment's views must already exist, because bindScrollListeners dereferences both
        // list views.
        detailListView = this.fragment.getDetail_listView();
        summaryListView = this.fragment.getSummary_listView();

        caseTitleTv = this.fragment.getCase_current_title_tv();
        caseCountTotalTv = this.fragment.getCaseCount_total_tv();
        caseExecutingTextTv = this.fragment.getCase_current_executing_text_tv();
        caseExecutingIndexTv = this.fragment.getCase_current_executing_index_tv();
        bindScrollListeners();
    }

    public void updateListView(CaseObject caseObject,List list){
        // The runnable copies list only when it gets a permit, so changes the caller makes before
        // then are included.
        AutoEngineExecutingFragmentUpdateListviewRunnable runnable = new AutoEngineExecutingFragmentUpdateListviewRunnable(updateSemaphore,uiHandler,list,caseObject);
        executorService.execute(runnable);
    }

    public void updateCase_current_title_tv(String value){
        postMessage(CASE_CURRENT_TITLE_TV,value);
    }

    public void updateCaseCount_total_tv(String value){
        postMessage(CASECOUNT_TOTAL_TV,value);
    }

    public void updateCase_current_executing_text_tv(String value){
        postMessage(CASE_CURRENT_EXECUTING_TEXT_TV,value);
    }

    public void updateCase_current_executing_index_tv(String value){
        postMessage(CASE_CURRENT_EXECUTING_INDEX_TV,value);
    }

    public void clearViewContent(){
        // This message carries no payload, and the handler clears both adapters.
        Message msg = Message.obtain(null,CLEAR_LISTVIEW);
        uiHandler.sendMessage(msg);
    }

    private void postMessage(int what,Object val){
        Message msg = Message.obtain(null,what,val);
        uiHandler.sendMessage(msg);
    }

    private void bindScrollListeners() {
        AbsListView.OnScrollListener listener = new DetailScrollListener(this);
        detailListView.setOnScrollListener(listener);

        AbsListView.OnScrollListener listener2 = new SummaryScrollListener(this);
        summaryListView.setOnScrollListener(listener2);
    }
}
