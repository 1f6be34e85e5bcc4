/*
 * Installs itself as the process-wide default uncaught-exception handler and turns each uncaught
 * throwable into a crash report before passing control on to the handler that was installed before
 * it. enable creates the single instance, which saves the previous default handler and replaces
 * it. uncaughtException then calls handleCrash, which builds a text report, writes it under the
 * OTS log directory, queues it for upload as type "crash" and closes the library before the
 * previous handler runs.
 */
package com.chinamobile.ots;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.chinamobile.ots.engine.report.CapacityReportCreator;
import com.chinamobile.ots.saga.report.upload.UploadReportManager;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.DateFormater;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.log.OTSLog;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class OTSCrashManager implements Thread.UncaughtExceptionHandler
{
    private static final String TAG = OTSCrashManager.class.getSimpleName();
    /**
     * Created once by enable and never reset, so the handler chain is installed at most once per
     * process.
     */
    private static OTSCrashManager instance = null;
    private Context context = null;
    /**
     * The handler that was the default before this one; it receives each crash after the report is
     * written.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Map attributes = new HashMap();
    
    private OTSCrashManager(Context context)
    {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Reading the old handler before replacing it is what lets uncaughtException chain to it;
        // swapped, defaultHandler would point at this object and recurse into itself.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    
    /**
     * Synchronized so that concurrent first calls create only one instance; the context from the
     * first call is kept and later contexts are ignored.
     */
    public synchronized static OTSCrashManager enable(Context context)
    {
        if (instance == null)
        {
            instance = new OTSCrashManager(context);
        }
        return instance;
    }
    
    /**
     * Reporting and delegation both sit inside the defaultHandler check, so when no earlier
     * default handler existed the throwable is neither recorded nor passed on.
     */
    public void uncaughtException(Thread thread, Throwable throwable)
    {
        // here we should deal with the uncaught exception
        // and send it to the server, then let the system handle this exception
        if (defaultHandler != null)
        {
            OTSLog.e("", "CrashManager--uncaughtException");
            handleCrash(throwable);
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
    
    /**
     * deal with the crash , save crash info in the file and send it to server
     */
    private boolean handleCrash(Throwable throwable)
    {
        // A null throwable returns false and writes nothing; uncaughtException ignores the return
        // value either way.
        if (throwable == null)
        {
            return false;
        }
        saveAndUploadCrash(throwable);
        return true;
    }
    
    /**
     * save the crash info to the file, then upload it to the server
     */
    private boolean saveAndUploadCrash(Throwable throwable)
    {
        StringBuffer Exception = new StringBuffer();
        StringWriter strWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(strWriter);
        throwable.printStackTrace(printWriter);
        // After the top-level trace, the loop walks getCause() and prints each cause's trace into
        // the same writer.
        Throwable cause = throwable.getCause();
        while (cause != null)
        {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = strWriter.toString();
        // write the summary and the exception stack
        String asummary = "";
        try {
            // Header generation is best effort: any exception leaves asummary as it was at that
            // point, which is empty if the creator or header call failed, or the full header if
            // only the substring failed.
            CapacityReportCreator reportCreator = new CapacityReportCreator(context, context.getPackageName());
            asummary = reportCreator.generateSummaryHeader();
            // Drops the last 8 characters of the header; a header shorter than 8 characters throws
            // here, and the full header assigned above is kept.
            asummary = asummary.substring(0, asummary.length() - 8);
        } catch (Exception e) {

        }
        // The report is the header, then an app-version line (left out if the version lookup
        // throws), then the first line of the trace, which is the throwable's toString such as
        // "java.lang.IllegalStateException: bad state", then a blank line and the full trace.
        Exception.append(asummary + "\r\n");
        // write the exception version
        try
        {
            Exception.append("APP版本," + ComponentUtil.getAPPVersionName(context, context.getPackageName()) + "\r\n");
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        // write the exception type
        Exception.append("异常名称," + result.split("\n")[0] + "\r\n\r\n");
        // write the exception
        Exception.append(result);
        Log.e(TAG, "Exception--->" + Exception.toString());
        // The name is a fixed prefix, a timestamp from DateFormater.format6 and a "-Crash.txt"
        // suffix; the same name is used below as the upload source.
        String name = "00000000_000_0-" + DateFormater.format6(System.currentTimeMillis()) + "-Crash.txt";
        String dir = OTSDirManager.getFullPath(OTSDirManager.OTS_LOG_DIR);
        FileUtils.WriteFile(dir, name, Exception.toString(), true);
        // upload it to the server
        String testExecuteResultDir = Environment.getExternalStorageDirectory()
                + OTSDirManager.OTS_MONITOR_EXECUTE_DIR_LOCAL + File.separator;
        // Falls back to the package name when no app ID has been set in OTSLibraryInit.
        String ctpAppId = (OTSLibraryInit.getInstance().getAppID() == null) ? context.getPackageName() : OTSLibraryInit
                .getInstance().getAppID();
        UploadReportManager.getInstance().uploadResult(ctpAppId, "crash", dir + File.separator + name,
                testExecuteResultDir, false, true, false);
        // The library is closed here, before the previous default handler is called.
        OTSLibraryInit.getInstance().close();
        return true;
    }
    
}
