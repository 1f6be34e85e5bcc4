/*
 * Pauses and resumes playback around phone calls by reading the current call state on each
 * broadcast it receives and calling into the running PlayerService. A static flag links a ringing
 * broadcast to the later idle one, so an idle state that was not preceded by ringing changes
 * nothing.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.obletec.bplusc.util.Logger;

/**
 * 来电状态监听
 */
public class ListenTelListener extends BroadcastReceiver
{
    /**
     * Static so the ringing state survives between receiver instances and broadcasts.
     */
    private static boolean ringing = false;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The state comes from TelephonyManager rather than from the intent's extras, so every
        // broadcast this receiver gets triggers a fresh check.
        int callState = tm.getCallState();
        Logger.debug("ListenTelListener", "call state:" + callState);
        // OFFHOOK falls to default and leaves the flag set, so answering a call and hanging up
        // still resumes playback on the idle state that follows.
        switch (callState)
        {
            // 来电时暂停播放，来电后回到空闲时再恢复播放
            case TelephonyManager.CALL_STATE_IDLE:
            case TelephonyManager.CALL_STATE_RINGING:
                // RINGING sets the flag and calls onPhoneRing; IDLE calls onPhoneIdle only when
                // the flag is set, and clears it.
                if (callState == TelephonyManager.CALL_STATE_IDLE)
                {
                    if (!ringing)
                    {
                        break;
                    }
                    ringing = false;
                    // Without a service instance nothing is resumed, but the flag has already been
                    // cleared above.
                    if (PlayerService.getInstance() != null)
                    {
                        PlayerService.getInstance().onPhoneIdle();
                    }
                    Logger.error("ListenTelListener", "onPhoneIdle()");
                    break;
                }
                ringing = true;
                Logger.error("ListenTelListener", "onPhoneRing()");
                if (PlayerService.getInstance() != null)
                {
                    PlayerService.getInstance().onPhoneRing();
                }
                break;
            default:
                break;
        }
    }

}
