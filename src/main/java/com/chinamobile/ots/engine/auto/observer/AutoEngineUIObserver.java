/*
 * Callbacks that an implementer receives for each stage of the engine view's lifecycle.
 */
package com.chinamobile.ots.engine.auto.observer;

import com.chinamobile.ots.engine.auto.view.AutoEngineViewContainer;

/**
 * 引擎界面（AutoEngineViewContainer）生命周期的监听
 */
public interface AutoEngineUIObserver
{
    public void onCreate(AutoEngineViewContainer container);

    public void onStart();

    public void onResume();

    public void onPause();

    public void onStop();

    /**
     * Implementations must use the spelling onDestory exactly to override this method.
     */
    public void onDestory();
}
