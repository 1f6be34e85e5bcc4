package com.chinamobile.ots.engine.executor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.chinamobile.ots.engine.executor.data.ExecutorListener;
import com.chinamobile.ots.engine.executor.data.ExecutorResponse;
import com.chinamobile.ots.engine.executor.model.BaseExecutor;

/**
 * <p>Class <code>ExecutorAdapter</code> 执行单元适配器
 */
public abstract class ExecutorAdapter extends BaseExecutor {

    private ExecutorListener executorListener = null;

    private Handler handler = null;

    //是否由UI线程处理结果回调，默认true
    private boolean handleMessageInUI = true;

    /**
     * Method <code>setHandleMessageInUI</code>
     *    设置消息处理线程
     * @param handleMessageInUI true--消息处理线程为UI主线程，false--回调在子线程中执行
     */
    public void setHandleMessageInUI(boolean handleMessageInUI) {
        this.handleMessageInUI = handleMessageInUI;
    }

    @Override
    public final void execute() {
        sendPreStartMessage();
        executeImpl();
    }

    /**
     * Method <code>sendPreStartMessage</code>
     *   发送预启动回调
     */
    public void sendPreStartMessage() {
        notifyStage(1);
    }

    /**
     * Method <code>sendSuccessMessage</code>
     *   发送successMessage回调
     * @param data 回调数据
     */
    public void sendSuccessMessage(Object data) {
        ExecutorResponse response = new ExecutorResponse();
        response.setData(data);
        setResponse(response);
        notifyStage(2);
    }

    /**
     * Method <code>sendRunMessage</code>
     *   发送runMessage回调
     * @param data 回调数据
     */
    public void sendRunMessage(Object data) {
        ExecutorResponse response = new ExecutorResponse();
        response.setData(data);
        setResponse(response);
        notifyStage(3);
    }

    /**
     * Method <code>sendFailureMessage</code>
     *   发送failureMessage回调
     * @param data 回调数据
     */
    public void sendFailureMessage(Object data) {
        ExecutorResponse response = new ExecutorResponse();
        response.setData(data);
        setResponse(response);
        notifyStage(4);
    }

    /**
     * Method <code>sendFinishMessage</code>
     *   发送finishMessage回调
     */
    public void sendFinishMessage() {
        notifyStage(5);
    }

    /**
     * Method <code>notifyStage</code>
     *   设置通知阶段
     * @param stage 阶段值
     */
    private void notifyStage(int stage) {
        // The listener is looked up once and then cached; while none is set, stages are dropped
        // and the lookup is retried on the next stage.
        if (executorListener == null) {
            executorListener = getExecutorListener();
        }
        if (executorListener != null) dispatchStage(stage);
    }

    /**
     * Method <code>dispatchStage</code>
     *   回调阶段方法
     * @param stage 阶段值
     */
    private void dispatchStage(int stage) {
        // The flag is read on every dispatch. In UI mode the handler is made lazily on the main
        // Looper and the message carries the stage number and current response; otherwise the listener runs
        // synchronously on the sending thread.
        if (handleMessageInUI) {
            if (handler == null)
                handler = new StageHandler(Looper.getMainLooper());
            handler.sendMessage(handler.obtainMessage(stage, getResponse()));
        } else {
            invokeListener(stage);
        }
    }

    /**
     * Method <code>invokeListener</code>
     *   调用listener方法
     * @param what 阶段值
     */
    private void invokeListener(int what) {
        invokeListener(what, getResponse());
    }

    private void invokeListener(int what, ExecutorResponse response) {
        // Stage codes: 1 pre-start, 2 success, 3 running, 4 failure, 5 finish.
        switch (what) {
            case 1:
                executorListener.onPreStart();
                break;
            case 2:
                // The response is the one captured when the stage was sent.
                executorListener.onSuccess(response);
                break;
            case 3:
                executorListener.onRunning(response);
                break;
            case 4:
                executorListener.onFailure(response);
                break;
            case 5:
                executorListener.onFinish();
                break;
        }
    }

    /**
     * Method <code>executeImpl</code>
     *    执行方法
     */
    public abstract void executeImpl();

    private class StageHandler extends Handler {
        StageHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            invokeListener(msg.what, (ExecutorResponse) msg.obj);
        }
    }
}
