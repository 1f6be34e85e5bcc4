/*
 * Runs executeDownload with the stored body on the thread that startDownload creates. Exceptions
 * are printed and swallowed, so a JSON error ends the thread without onDownloadFinish being
 * called.
 */
package com.chinamobile.ots.saga.downloadtask;

/**
 * This is the runnable class to start the download runnable.
 *
 */
class DownloadTaskRunnable implements Runnable {
        private final String body;
        final DownloadTaskManager manager;

        DownloadTaskRunnable(DownloadTaskManager manager, String body) {
            this.manager = manager;
            this.body = body;
            }
            @Override
            public void run() {
                String body = this.body;
                try {
                    manager.executeDownload(body);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

}
