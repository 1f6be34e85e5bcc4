/*
 * Runnable that performs the blocking registration lookup on whichever thread runs it and passes
 * the result to the listener; with a null listener it does nothing, not even the network call.
 */
package com.chinamobile.ots.saga.register;

class RegisterInfoTask implements Runnable {

    private final RegisterInfoObtain obtain;
    private final RegisterInfoObtain.OnRegisterInfoListener listener;

    RegisterInfoTask(RegisterInfoObtain obtain, RegisterInfoObtain.OnRegisterInfoListener listener) {
        this.obtain = obtain;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onRegisterObtain(obtain.getRegisterInfo());
        }
    }
}
