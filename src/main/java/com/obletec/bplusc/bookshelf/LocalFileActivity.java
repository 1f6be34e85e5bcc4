/*
 * Browses storage one directory at a time, or lists the supported files that a whole-card scan
 * finds, and puts each importable file on or off the shelf, per row or all at once. loadDirectory
 * fills currentFiles from one directory. ScanTask walks storage off the main thread and feeds its
 * hits through addScannedFile, capped at 1000, before onScanFinished sorts and counts them. Rows,
 * taps and bulk actions index visibleFiles, which the folder menu can narrow to Office documents.
 * Scan results and the last directory live in static fields, so restoreScanResults rebuilds them
 * in a new instance; bulk actions run on plain threads and finish through UiHandler.
 */
package com.obletec.bplusc.bookshelf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Handles the title and path buttons and row taps itself; the nested static helpers below hold a
 * reference back to it and reach its package-private fields.
 */
public class LocalFileActivity extends CMActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        SkinUpdatable {
    private RelativeLayout titleBarLayout;
    private ImageView folderArrow;
    private TextView folderButton;

    private LinearLayout contentLayout;
    private ListView fileListView;

    private RelativeLayout pathLayout;
    /**
     * Shows the current directory's absolute path while browsing, and the formatted file count
     * after a scan.
     */
    TextView pathText;
    private ImageView backButton;
    private Button scanButton;
    private TextView prevDirectoryButton;
    /**
     * In scan mode, updateImportButtons shows this when some listed importable file is not yet on
     * the shelf, and shows removeAllButton in its place otherwise.
     */
    TextView importAllButton;

    /**
     * Created once in onCreate; refreshFileList and setFileList swap its data and reattach it to
     * the list view.
     */
    FileListAdapter fileAdapter;

    /** 当前显示的文件列表 */
    List currentFiles;

    /** 当前显示的目录 */
    File currentDir;

    /** 扫描结果路径 */
    private static String currentPathCache;
    /** 是否处于扫描状态 */
    boolean scanning = false;
    /**
     * True while the screen is in scan mode, set when a scan starts or cached results are
     * restored; the scan button switches modes on this flag.
     */
    private boolean scanned = false;

    /** 根目录路径 */
    private String rootPath;

    /**
     * Created once in onCreate and reused for every scan; ScanTask shows it and onScanFinished
     * dismisses it.
     */
    ScanProgressDialog scanProgressDialog;
    /**
     * The scan under way, if any; it is cancelled by the dialog's cancel, by the 1000-file cap and
     * by storage removal.
     */
    ScanTask scanTask;
    /** 扫描结果在页面销毁后保存 */
    static List scannedFilePaths = null;

    /**
     * Shows and ends the loading dialog of the bulk import and remove actions.
     */
    FileImporter fileImporter;

    FileUtils fileHelper;

    Context context;
    /**
     * Cleared when storage is missing or removed; while it is false, the bulk actions skip every
     * file.
     */
    boolean sdcardReady = false;
    /**
     * The list that the adapter's rows, onItemClick and the row and bulk actions index by
     * position; usually the same object as currentFiles, or the Office-only subset from the folder
     * menu.
     */
    List visibleFiles = new ArrayList();
    /**
     * Set first in onDestroy, so background work and late callbacks can tell that the fields they
     * use are gone.
     */
    boolean destroyed = false;
    Comparator nameComparator = new NameComparator(this);
    /**
     * Used by loadDirectory before it splits the listing into directories and files, so each group
     * comes out in name order.
     */
    private Comparator directoryFirstComparator = new DirectoryFirstComparator(this);
    Comparator sizeComparator = new SizeComparator(this);
    View.OnClickListener buttonClickListener = new ButtonClickListener(this);
    private DialogInterface.OnCancelListener scanCancelListener = new ScanCancelListener(this);
    private BroadcastReceiver mediaMountReceiver = new MediaMountReceiver(this);
    /**
     * Built on the main looper; onDestroy sets the field to null, which the bulk runnables check
     * before posting their end message.
     */
    Handler uiHandler = new UiHandler(this);
    private Runnable importAllRunnable = new ImportAllRunnable(this);
    private Runnable removeAllRunnable = new RemoveAllRunnable(this);
    private FileItemCallback fileItemCallback = new FileItemActionListener(this);
    private IntentFilter skinFilter;
    private BroadcastReceiver skinSwitchReceiver = new SkinSwitchReceiver(this);

    /**
     * 已导入文件的路径集合
     */
    private HashMap selectionMap;

    LocalFileActivity selfRef;
    TextView removeAllButton;

    /**
     * 格式化扫描结果
     * 
     * @param title
     *            前面部分文字
     * @param count
     *            期间数值
     * @param unit
     *            后面部分文字
     * @return 体现了“文件数量”信息的字符串
     */
    static String formatScanResult(String title, int count, String unit) {
        // Joins the three parts with no added spaces: "Found ", 12 and " files" give "Found 12
        // files", so any spacing must be in the resource strings.
        return title + count + unit;
    }

    /**
     * 设置view的ui,如颜色，点击
     * 
     * @param folderBtnVisible
     *            目录按钮是否可见
     */
    private void updateFolderViews(boolean folderBtnVisible) {
        // True enters scan mode: the up button hides and the scan button shows the folder label.
        // False returns to browsing and hides both bulk buttons. In both cases the path line shows
        // currentDir, if set, in light gray.
        if (folderBtnVisible) {
            prevDirectoryButton.setVisibility(View.GONE);
            scanButton.setText(getResources().getString(R.string.btn_folder_text));
            pathText.setTextColor(getResources().getColor(R.color.Unite_Gray_Light));

            if (currentDir != null) {
                pathText.setText(currentDir.getAbsolutePath());
            }
        } else {
            if (currentDir != null) {
                pathText.setText(currentDir.getAbsolutePath());
            }
            pathText.setTextColor(getResources().getColor(R.color.Unite_Gray_Light));
            scanButton.setText(getResources().getString(R.string.btn_scan_text));
            importAllButton.setVisibility(View.GONE);
            removeAllButton.setVisibility(View.GONE);

        }
    }

    /**
     * 判断是否是系统的根目录
     * 
     * @param dir
     *            给定目录
     * @return true表示是根目录
     */
    private static boolean isRootDirectory(File dir) {
        // A directory with no parent is the file-system root. Callers pass the parent of the
        // current directory: for /mnt/sdcard the parent /mnt is not root and the up button shows,
        // while for /mnt the parent / is root and the button hides.
        return dir != null && dir.getParentFile() == null;
    }

    /**
     * 清除内存数据
     */
    public static void clearStaticState() {
        // Drops the cached scan paths and the last directory, so the next onCreate finds nothing
        // to restore and browses from the storage root.
        if (scannedFilePaths != null) {
            scannedFilePaths.clear();
            scannedFilePaths = null;
        }
        currentPathCache = null;
    }

    /**
     * 扫描到文件时加入列表，超过1000个或扫描被中止时停止扫描
     */
    static void addScannedFile(LocalFileActivity activity, File file) {
        // Runs on the main thread for each file that ScanTask publishes. Hits are added while the
        // list holds fewer than 1000 entries and scanning is true; the first hit past that clears
        // scanning and cancels the task, whose onCancelled then shows the result. A null
        // currentFiles means onDestroy has run, and the hit is dropped.
        if (activity.currentFiles != null) {
            if (activity.currentFiles.size() < 1000 && activity.scanning) {
                // scannedFilePaths is null when the user left scan mode mid-scan, so late hits are
                // neither listed nor cached.
                if (file != null && activity.fileAdapter != null && scannedFilePaths != null) {
                    activity.currentFiles.add(new FileEntry(file));
                    // Points the rows at the growing list so that each hit appears as it is found.
                    activity.visibleFiles = activity.currentFiles;
                    activity.fileAdapter.notifyDataSetChanged();
                    // The path also goes into the static cache, which is what restoreScanResults
                    // rebuilds from.
                    scannedFilePaths.add(FileUtils.getFilePath(file));
                    activity.scanProgressDialog.updateProgress(activity.currentFiles.size(),
                            FileUtils.getFileName(file));
                }
            } else {
                activity.scanning = false;
                activity.scanTask.cancel(true);
            }
        }
    }

    /**
     * 加载指定目录下的文件列表
     * 
     * @param dir
     *            指定的目录对象
     */
    private void loadDirectory(File dir) {
        // A null dir, as when no storage was found in onCreate, leaves everything unchanged.
        // Otherwise the directory becomes currentDir and the cached path, so a later instance
        // reopens it. An unreadable directory gives null from listFiles and an empty list, with
        // its path still shown. The sorted array is walked twice, so all directories come before
        // the files even though unsupported files are filtered out.
        if (dir != null) {
            currentFiles.clear();
            File[] files;
            currentDir = dir;
            currentPathCache = currentDir.getAbsolutePath();
            files = dir.listFiles();
            if (null != files) {
                Arrays.sort(files, directoryFirstComparator);

                // 目录排前面
                for (File file : files) {
                    if (file.isDirectory()) {
                        FileEntry fileEntry = new FileEntry(file);
                        currentFiles.add(fileEntry);
                        visibleFiles = currentFiles;
                    }
                }
                // 文件排后面
                for (File file : files) {
                    if (!file.isDirectory()) {
                        if (FileUtils.isSupportedFile(file)) {
                            FileEntry fileEntry = new FileEntry(file);
                            currentFiles.add(fileEntry);
                            visibleFiles = currentFiles;
                        }
                    }
                }
            }

            if (currentDir != null) {
                pathText.setText(currentDir.getAbsolutePath());

                pathText.setTextColor(getResources().getColor(R.color.Unite_Gray_Light));
                File parentFile = currentDir.getParentFile();
                // Hides the up button when the parent is the file-system root, the same check the
                // prev-directory click makes, so browsing stops one level below /.
                if (isRootDirectory(parentFile)) {
                    prevDirectoryButton.setVisibility(View.GONE);
                } else {
                    prevDirectoryButton.setVisibility(View.VISIBLE);
                }
            }
            refreshFileList();
        }
    }

    /**
     * 指定路径的文件是否已经导入
     * 
     * @param filePath
     *            文件路径
     * @return true表示已导入
     */
    private boolean isSelected(final String filePath) {
        // Reads the shared map of imported paths; a path missing from it counts as not imported.
        if (selectionMap != null && selectionMap.containsKey(filePath)) {
            return (Boolean) (selectionMap.get(filePath));
        }
        return false;
    }

    /**
     * 保存指定路径的文件为导入状态
     * 
     * @param filePath
     *            文件路径
     */
    final void markSelected(final String filePath) {
        // Records the path in selectionMap, which isSelected, the rows and updateImportButtons
        // read.
        HashMap tmpMap = selectionMap;
        if (tmpMap == null) {
            tmpMap = new HashMap();
        }
        tmpMap.put(filePath, true);
    }

    /**
     * 指定路径的文件从导入列表中移除
     * 
     * @param filePath
     *            文件路径
     */
    final void unmarkSelected(final String filePath) {
        HashMap tmpMap = selectionMap;
        if (tmpMap != null) {
            if (tmpMap.containsKey(filePath)) {
                tmpMap.remove(filePath);
            }
        }
    }

    /**
     * 保存根目录到全局变量
     */
    final void initRootPath() {
        // Climbs from the storage directory's parent to the ancestor just below the file-system
        // root. For /storage/emulated/0, dir starts as /storage/emulated; its parent /storage
        // still has a parent, so dir becomes /storage, and since / has none the loop stops there.
        // For /mnt/sdcard the loop never runs and the result is /mnt.
        File dir, parentDir;
        dir = Environment.getExternalStorageDirectory().getParentFile();
        parentDir = dir.getParentFile();
        // 向上查找，直到系统根目录的下一级
        while (parentDir != null && parentDir.getParentFile() != null) {
            dir = parentDir;
            parentDir = dir.getParentFile();
        }
        currentDir = dir;
        rootPath = currentDir.getAbsolutePath();
    }

    /**
     * 恢复扫描结果
     * 
     * @return true表示已恢复扫描结果
     */
    final boolean restoreScanResults() {
        // Returns true only after cached scan results were rebuilt into the list, and the caller
        // then keeps scan mode; false tells the caller to browse currentDir. Without storage
        // nothing changes.
        boolean result = false;

        if (!FileUtils.isSdcardAvailable()) {
            return false;
        }

        // 如果currentPathCache不存在，则恢复到根目录
        if (!UrlChecker.isEmpty(currentPathCache)) {
            File testDir = new File(currentPathCache);
            // A cached directory that has since disappeared resets the screen to the storage root
            // in browse mode and drops the cached scan results.
            if (!testDir.exists()) {
                initRootPath();
                updateFolderViews(false);
                scannedFilePaths = null;
            } else {
                if (scannedFilePaths != null) {

                    // onCreate makes the folder button unclickable just before calling this
                    // method, so from there this branch runs: the list is rebuilt from the cached
                    // paths, then sorted and counted the way onScanFinished does it.
                    if (!folderButton.isClickable()) {

                        currentFiles.clear();
                        int size = scannedFilePaths.size();
                        for (int i = 0; i < size; i++) {
                            String path = (String) scannedFilePaths.get(i);
                            File file = new File(path);
                            // A file removed since the scan is dropped, so the count shown can be
                            // lower than the number of cached paths.
                            if (file.exists()) {
                                FileEntry fe = new FileEntry(file);
                                currentFiles.add(fe);
                                visibleFiles = currentFiles;
                            }
                        }
                        scanned = true;
                        scanButton.setText(getResources().getString(R.string.btn_folder_text));
                        Collections.sort(currentFiles, nameComparator);
                        String strText = formatScanResult(getString(R.string.toast_scan_result_3), currentFiles.size(),
                                getString(R.string.toast_scan_result_4));
                        pathText.setText(strText);
                        pathText.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_High));
                        // Keeps the directory browsed before the scan as currentDir, so leaving
                        // scan mode reopens it.
                        currentDir = new File(currentPathCache);
                        updateImportButtons();
                        refreshFileList();
                        return true;

                    } else {

                        currentFiles.clear();
                        int size = visibleFiles.size();
                        for (int i = 0; i < size; i++) {
                            String path = ((FileEntry) visibleFiles.get(i)).getPath();
                            File file = new File(path);
                            if (file.exists()) {
                                FileEntry fe = new FileEntry(file);
                                currentFiles.add(fe);
                            }
                        }
                        size = scannedFilePaths.size();
                        for (int i = 0; i < size; i++) {
                            String path = (String) scannedFilePaths.get(i);
                            File file = new File(path);
                            if (file.exists()) {
                                FileEntry fe = new FileEntry(file);
                                visibleFiles.add(fe);
                            }
                        }
                        scanned = true;
                        scanButton.setText(getResources().getString(R.string.btn_folder_text));
                        Collections.sort(currentFiles, nameComparator);
                        String strText = formatScanResult(getString(R.string.toast_scan_result_3), currentFiles.size(),
                                getString(R.string.toast_scan_result_4));
                        pathText.setText(strText);
                        pathText.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_High));
                        currentDir = new File(currentPathCache);
                        updateImportButtons();
                        refreshFileList();
                        return true;

                    }
                } else {
                    // With no scan results but an existing directory, currentDir becomes that
                    // directory and the false result makes onCreate browse it.
                    currentDir = new File(currentPathCache);
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * 更新文件列表
     */
    final void refreshFileList() {
        // Shows currentFiles, not visibleFiles, so it also undoes an Office-only filter made
        // through setFileList.
        fileAdapter.setData(currentFiles);
        fileListView.setAdapter(fileAdapter);
    }

    /**
     * 导入当前列表中所有未导入的文件
     */
    static void importAllFiles(LocalFileActivity activity) {
        // Runs on a worker thread started from onClick. The size is read once. The loop stops
        // early once destroyed is set and does nothing per file while sdcardReady is false. Only
        // importable files not yet on the shelf are tried, and a path is marked only when
        // importFile returns true. Any exception ends the loop quietly, and the runnable still
        // posts its end message.
        try {
            int size = activity.visibleFiles.size();
            for (int i = 0; i < size && !activity.destroyed; i++) {
                if (activity.sdcardReady) {
                    String filePath = ((FileEntry) activity.visibleFiles.get(i)).getPath();
                    String extName = ((FileEntry) activity.visibleFiles.get(i)).getExtension();
                    if (!activity.isSelected(filePath) && FileUtils.isImportableType(extName)) {
                        File file = new File(filePath);
                        if (FileUtils.importFile(file)) {
                            activity.markSelected(((FileEntry) activity.visibleFiles.get(i)).getPath());
                        }
                    }
                }
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移出当前列表中所有已导入的文件
     */
    static void removeAllFiles(LocalFileActivity activity) {
        // Mirror of importAllFiles: each listed importable file that is on the shelf goes to
        // removeFile, and is unmarked only when that returns true.
        try {
            int size = activity.visibleFiles.size();
            for (int i = 0; i < size && !activity.destroyed; i++) {
                if (activity.sdcardReady) {
                    String filePath = ((FileEntry) activity.visibleFiles.get(i)).getPath();
                    String extName = ((FileEntry) activity.visibleFiles.get(i)).getExtension();
                    if (activity.isSelected(filePath) && FileUtils.isImportableType(extName)
                            && FileUtils.removeFile(new File(filePath), activity.context)) {
                        activity.unmarkSelected(((FileEntry) activity.visibleFiles.get(i)).getPath());
                    }
                }
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 扫描结束后显示结果
     */
    static void onScanFinished(LocalFileActivity activity) {
        // Called on the main thread from both onPostExecute and onCancelled, so a cancelled scan
        // still shows what it found. The destroyed check keeps it away from views that onDestroy
        // released. Sorting by name happens here, not once per hit.
        if (!activity.destroyed) {
            String strText = formatScanResult(activity.getString(R.string.toast_scan_result_3),
                    activity.currentFiles.size(), activity.getString(R.string.toast_scan_result_4));
            activity.pathText.setText(strText);
            activity.pathText.setTextColor(activity.getResources().getColor(R.color.Unite_Gray_High));
            Collections.sort(activity.currentFiles, activity.nameComparator);
            activity.updateImportButtons();
            activity.refreshFileList();
            activity.scanProgressDialog.dismiss();
        }
    }

    /**
     * 更新“导入”按钮状态 列表中存在未导入的可导入文件时显示“全部导入”，否则显示“全部移出”
     */
    public final void updateImportButtons() {
        // Acts only in scan mode, when scannedFilePaths exists; in browse mode the buttons stay as
        // updateFolderViews left them. If one listed importable file is not yet imported, "import
        // all" shows. If every importable file is already imported, or none is importable, "remove
        // all" shows instead. An empty list hides both.
        if (scannedFilePaths != null) {
            boolean found = false;
            if (visibleFiles != null && visibleFiles.size() > 0) {
                int numFile = visibleFiles.size();
                for (int i = 0; i < numFile; i++) {
                    String filePath = ((FileEntry) visibleFiles.get(i)).getPath();
                    String extName = ((FileEntry) visibleFiles.get(i)).getExtension();
                    if (!isSelected(filePath) && FileUtils.isImportableType(extName)) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    importAllButton.setVisibility(View.VISIBLE);
                    removeAllButton.setVisibility(View.GONE);
                } else {
                    importAllButton.setVisibility(View.GONE);
                    removeAllButton.setVisibility(View.VISIBLE);
                }
            } else {
                importAllButton.setVisibility(View.GONE);
                removeAllButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置扫描结果的文件数量
     * 
     * @param count
     *            文件数量
     */
    public final void setScanResultCount(final int count) {
        // Same text as after a scan; used when the folder menu changes how many files are listed.
        String st = formatScanResult(getString(R.string.toast_scan_result_3), count,
                getString(R.string.toast_scan_result_4));
        pathText.setText(st);
    }

    public final void setFolderText(final String txt) {
        folderButton.setText(txt);
    }

    /**
     * Replaces only what is shown and indexed; currentFiles keeps every scan hit, so the folder
     * menu can switch back.
     */
    public final void setFileList(final List fileList) {
        visibleFiles = fileList;
        fileAdapter.setData(fileList);
        fileListView.setAdapter(fileAdapter);
    }

    public final void showOfficeStyle() {
        folderButton.setText(context.getString(R.string.local_file_style_office));
    }

    @Override
    public void onClick(final View view) {
        // Back finishes the screen, scan toggles between browse and scan mode, and prev goes up
        // one level. The two bulk buttons start a worker thread under a loading dialog.
        int viewId = view.getId();

        switch (viewId) {
            case R.id.button_back:
                finish();
                break;

            case R.id.button_scan:
                {
                    if (!FileUtils.isSdcardAvailable()) {
                        Toast.makeText(context, getString(R.string.toast_no_sdcard), Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (!scanned) {
                        updateFolderViews(true);
                        scanTask = new ScanTask(this);
                        // doInBackground ignores its arguments and scans the external storage
                        // directory, so these nulls only fill the varargs call.
                        File[] file = new File[] { null, null, null };
                        scanTask.execute(file);
                        // Set at once, before the scan ends, so tapping the button again leaves
                        // scan mode even mid-scan.
                        scanned = true;
                        folderButton.setClickable(true);
                        folderArrow.setVisibility(View.VISIBLE);
                    } else {
                        updateFolderViews(false);
                        // currentDir still holds the directory browsed before the scan, so this
                        // returns to it. Clearing scannedFilePaths then stops updateImportButtons
                        // from acting and makes addScannedFile drop late hits.
                        loadDirectory(currentDir);
                        scannedFilePaths = null;
                        scanned = false;
                        folderButton.setClickable(false);
                        folderArrow.setVisibility(View.GONE);
                        setFolderText(context.getString(R.string.local_file_style_all));
                    }
                }
                break;

            case R.id.button_prev_directory:
                {
                    if (!FileUtils.isSdcardAvailable()) {
                        Toast.makeText(context, getString(R.string.toast_no_sdcard), Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (currentDir != null) {
                        File parentFile = currentDir.getParentFile();
                        // Refuses to climb to the file-system root, the same rule that hides the
                        // up button.
                        if (!isRootDirectory(parentFile)) {
                            loadDirectory(parentFile);
                        }
                    }
                }
                break;

            case R.id.button_import_all:
                {
                    if (!FileUtils.isSdcardAvailable()) {
                        Toast.makeText(context, getString(R.string.toast_no_sdcard), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // 3: 全部导入
                    fileImporter.start(3);
                    // The loading dialog is already showing when the worker starts; UiHandler
                    // closes it when ImportAllRunnable posts the same code.
                    new Thread(importAllRunnable).start();
                }
                break;

            case R.id.button_remove_all:
                {

                    if (!FileUtils.isSdcardAvailable()) {
                        Toast.makeText(context, getString(R.string.toast_no_sdcard), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // 4: 全部移出
                    fileImporter.start(4);
                    // Same pattern as import all, with code 4 posted by RemoveAllRunnable.
                    new Thread(removeAllRunnable).start();
                }
                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.local_file);
        // The skin receiver is registered before any view is set up; onDestroy unregisters it.
        skinFilter = new IntentFilter();
        skinFilter.addAction("SKIN_SWITCH_BROADCAST_com.melderio.client");
        registerReceiver(skinSwitchReceiver, skinFilter);

        context = this;
        // Without storage, currentDir stays null, so the later loadDirectory call does nothing and
        // the list starts empty.
        if (!FileUtils.isSdcardAvailable()) {
            sdcardReady = false;
            Toast.makeText(context, getString(R.string.toast_no_sdcard), Toast.LENGTH_LONG).show();
        } else {
            sdcardReady = true;
            initRootPath();
        }

        currentFiles = new ArrayList();
        fileAdapter = new FileListAdapter(context, fileItemCallback);

        // 这个初始化要放在restoreScanResults()之前
        selectionMap = LocalBookSearcher.getInstance(context).getImportedFiles();

        titleBarLayout = (RelativeLayout) findViewById(R.id.title_bar_layout);
        titleBarLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.title_bar_bg));
        folderArrow = (ImageView) findViewById(R.id.button_folder_image);
        folderButton = (TextView) findViewById(R.id.button_folder);
        folderButton.setTextColor(ThemeResources.getColor(R.color.white));
        folderButton.setOnClickListener(new FolderButtonClickListener(this));
        // The folder menu only matters in scan mode, so it starts disabled with its arrow hidden.
        folderButton.setClickable(false);
        folderArrow.setVisibility(View.GONE);

        contentLayout = (LinearLayout) findViewById(R.id.local_file_layout);
        contentLayout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));

        fileListView = (ListView) findViewById(R.id.local_file_list);
        fileListView.setDivider(new ColorDrawable(ThemeResources.getColor(R.color.cacheColorHint)));
        fileListView.setDividerHeight(1);

        pathLayout = (RelativeLayout) findViewById(R.id.path_layout);
        pathLayout.setBackgroundColor(ThemeResources.getColor(R.color.local_file_path_bg));
        pathText = (TextView) findViewById(R.id.text_path);
        pathText.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_Text));
        backButton = (ImageView) findViewById(R.id.button_back);
        backButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.back_button_background));
        scanButton = (Button) findViewById(R.id.button_scan);
        scanButton.setTextColor(ThemeResources.getColor(R.color.white));
        scanButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.scan_button_background));
        prevDirectoryButton = (TextView) findViewById(R.id.button_prev_directory);
        Drawable prevDirectoryIcon = ThemeResources.getDrawable(R.drawable.prev_directory_arrow);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to 30 by 30
        // pixels first.
        prevDirectoryIcon.setBounds(0, 0, 30, 30);
        prevDirectoryButton.setCompoundDrawables(prevDirectoryIcon, null, null, null);
        prevDirectoryButton.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        prevDirectoryButton.setVisibility(View.GONE);
        importAllButton = (TextView) findViewById(R.id.button_import_all);
        importAllButton.setTextColor(ThemeResources.getColor(R.color.local_file_button_import));
        removeAllButton = (TextView) findViewById(R.id.button_remove_all);
        removeAllButton.setTextColor(ThemeResources.getColor(R.color.local_file_button_import));

        fileListView.setOnItemClickListener(this);
        backButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        prevDirectoryButton.setOnClickListener(this);
        importAllButton.setOnClickListener(this);
        removeAllButton.setOnClickListener(this);

        // 初始化对话框
        scanProgressDialog = new ScanProgressDialog(context);
        // Cancelling the dialog with back stops the scan through ScanCancelListener.
        scanProgressDialog.setOnCancelListener(scanCancelListener);

        // 获取上次扫描结果
        fileImporter = new FileImporter(context);
        // True means cached scan results were rebuilt, so the folder menu is enabled. Otherwise
        // the screen browses currentDir, which restoreScanResults may have pointed at the last
        // cached directory.
        boolean needUpdate = restoreScanResults();
        if (!needUpdate) {
            loadDirectory(currentDir);
            folderButton.setClickable(false);
            folderArrow.setVisibility(View.GONE);
        } else {
            folderButton.setClickable(true);
            folderArrow.setVisibility(View.VISIBLE);
        }
        setFolderText(context.getString(R.string.local_file_style_all));

        // 注册存储卡挂载、卸载的广播事件
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        // Storage broadcasts carry file: URIs, and a filter with actions but no data scheme does
        // not match intents that carry data.
        intentFilter.addDataScheme("file");

        registerReceiver(mediaMountReceiver, intentFilter);

        selfRef = this;
    }

    @Override
    protected void onDestroy() {
        // 停止监听
        if (skinSwitchReceiver != null) {
            unregisterReceiver(skinSwitchReceiver);
        }
        unregisterReceiver(mediaMountReceiver);

        // Set before the fields are cleared, so UiHandler, MediaMountReceiver, onScanFinished and
        // the bulk loops see that the screen is gone.
        destroyed = true;

        uiHandler = null;
        fileListView = null;
        pathText = null;
        scanButton = null;
        backButton = null;
        prevDirectoryButton = null;
        fileAdapter = null;
        // With currentFiles null, addScannedFile drops hits from a scan that is still running.
        currentFiles = null;
        currentDir = null;
        rootPath = null;
        scanProgressDialog = null;
        scanTask = null;
        scanProgressDialog = null;
        fileImporter = null;
        selectionMap = null;
        fileItemCallback = null;

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // 点击了文件夹，就进入该文件下的内容
        String strPath = ((FileEntry) visibleFiles.get(position)).getPath();
        // position indexes visibleFiles, so the adapter has to be showing that same list; see
        // refreshFileList and setFileList.
        String strExtName = ((FileEntry) visibleFiles.get(position)).getExtension();
        File onClickFile = new File(strPath);
        // A file deleted or made unreadable since it was listed gets a toast instead of being
        // opened.
        if (!onClickFile.canRead() || !onClickFile.exists()) {
            Toast.makeText(context, getString(R.string.toast_file_exception), Toast.LENGTH_SHORT).show();
        } else {
            if (onClickFile.isDirectory()) {
                loadDirectory(onClickFile);
            } else if ("pdf".equals(strExtName)) {
                FileUtils.openPdf(context, strPath);
            } else if (strExtName.equals("doc") || strExtName.equals("docx") || strExtName.equals("xls")
                    || strExtName.equals("xlsx") || strExtName.equals("ppt") || strExtName.equals("pptx")) {
                FileUtils.openOfficeFile(context, strPath);
            }
        }

    }

    @Override
    protected void onResume() {
        // 每次显示时刷新皮肤资源
        updateUIResource();
        super.onResume();
    }

    @Override
    public void updateUIResource() {
        // Looks every view up again and reapplies the current skin's colours and drawables; this
        // runs on each resume and on a skin-switch broadcast. folderArrow is reused from onCreate
        // rather than looked up again.
        titleBarLayout = (RelativeLayout) findViewById(R.id.title_bar_layout);
        titleBarLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.title_bar_bg));
        folderButton = (TextView) findViewById(R.id.button_folder);
        folderButton.setTextColor(ThemeResources.getColor(R.color.white));
        contentLayout = (LinearLayout) findViewById(R.id.local_file_layout);
        contentLayout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        fileListView = (ListView) findViewById(R.id.local_file_list);
        fileListView.setDivider(new ColorDrawable(ThemeResources.getColor(R.color.cacheColorHint)));
        fileListView.setDividerHeight(1);
        pathLayout = (RelativeLayout) findViewById(R.id.path_layout);
        pathLayout.setBackgroundColor(ThemeResources.getColor(R.color.local_file_path_bg));
        pathText = (TextView) findViewById(R.id.text_path);
        pathText.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_Text));
        backButton = (ImageView) findViewById(R.id.button_back);
        backButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.back_button_background));
        scanButton = (Button) findViewById(R.id.button_scan);
        scanButton.setTextColor(ThemeResources.getColor(R.color.white));
        scanButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.scan_button_background));
        prevDirectoryButton = (TextView) findViewById(R.id.button_prev_directory);
        Drawable prevDirectoryIcon = ThemeResources.getDrawable(R.drawable.prev_directory_arrow);
        prevDirectoryIcon.setBounds(0, 0, 30, 30);
        prevDirectoryButton.setCompoundDrawables(prevDirectoryIcon, null, null, null);
        prevDirectoryButton.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        importAllButton = (TextView) findViewById(R.id.button_import_all);
        importAllButton.setTextColor(ThemeResources.getColor(R.color.local_file_button_import));
        removeAllButton = (TextView) findViewById(R.id.button_remove_all);
        removeAllButton.setTextColor(ThemeResources.getColor(R.color.local_file_button_import));
        folderArrow.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_file_style_down_arrow));
        // fileAdapter is null after onDestroy; otherwise the rows are redrawn so getView picks up
        // the new skin.
        if (fileAdapter != null) {
            fileAdapter.notifyDataSetChanged();
        }
    }
    

    /** One row of the file list: a directory or a file on storage. */
    static class FileEntry {
        private final File file;

        FileEntry(File file) {
            this.file = file;
        }

        String getPath() {
            return file.getAbsolutePath();
        }

        String getName() {
            return file.getName();
        }

        /** Lower-case extension; "" for a directory or a name without one. */
        String getExtension() {
            return file.isDirectory() ? "" : FileUtils.getExtension(file.getName());
        }

        boolean isDirectory() {
            return file.isDirectory();
        }

        /**
         * File.length gives 0 for a file that no longer exists.
         */
        long getSize() {
            return file.length();
        }
    }

    /** What a row's button asks of the screen. */
    interface FileItemCallback {
        /** Whether the file is on the shelf. */
        boolean isImported(String path);

        /** The row's button: put the file on the shelf, or take it off. */
        void onItemAction(int position);
    }

    /** Imports or removes the file of one row, then refreshes the bulk buttons and the row. */
    static class FileItemActionListener implements FileItemCallback {
        private final LocalFileActivity activity;

        FileItemActionListener(LocalFileActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean isImported(String path) {
            return activity.isSelected(path);
        }

        @Override
        public void onItemAction(int position) {
            // Toggles one row: a file on the shelf is removed, and any other is imported. A failed
            // removal is silent and a failed import shows the file-error toast; either way the
            // bulk buttons and rows are refreshed.
            if (!FileUtils.isSdcardAvailable()) {
                Toast.makeText(activity, activity.getString(R.string.toast_no_sdcard), Toast.LENGTH_LONG).show();
                return;
            }
            // position comes from the row button's tag, which getView sets from the adapter's
            // data, and is read here against visibleFiles.
            FileEntry entry = (FileEntry) activity.visibleFiles.get(position);
            File file = new File(entry.getPath());
            if (activity.isSelected(entry.getPath())) {
                if (FileUtils.removeFile(file, activity)) {
                    activity.unmarkSelected(entry.getPath());
                    Toast.makeText(activity, R.string.reader_bookshelf_file_removed, Toast.LENGTH_SHORT).show();
                }
            } else if (FileUtils.importFile(file)) {
                activity.markSelected(entry.getPath());
                Toast.makeText(activity, R.string.reader_bookshelf_file_imported, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, R.string.toast_file_exception, Toast.LENGTH_SHORT).show();
            }
            activity.updateImportButtons();
            activity.fileAdapter.notifyDataSetChanged();
        }
    }

    /** Rows of directories and files; importable files carry an import / remove button. */
    static class FileListAdapter extends BaseAdapter {
        private final Context context;
        private final FileItemCallback callback;
        private List data = new ArrayList();

        FileListAdapter(Context context, FileItemCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        void setData(List data) {
            // A null list becomes an empty one, so getCount never dereferences null.
            this.data = data == null ? new ArrayList() : data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows come back carrying the previous row's state, so every view, visibility
            // and listener is set again below.
            View row = convertView;
            if (row == null) {
                row = LayoutInflater.from(context).inflate(R.layout.local_file_item, parent, false);
            }
            FileEntry entry = (FileEntry) data.get(position);
            ImageView icon = (ImageView) row.findViewById(R.id.local_file_item_icon);
            TextView name = (TextView) row.findViewById(R.id.local_file_item_name);
            TextView info = (TextView) row.findViewById(R.id.local_file_item_info);
            Button action = (Button) row.findViewById(R.id.local_file_item_action);
            name.setText(entry.getName());
            name.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
            info.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_Text));
            // The tag carries this row's position, so the click reads the position of whichever
            // entry the row now shows.
            action.setTag(Integer.valueOf(position));
            if (entry.isDirectory()) {
                icon.setImageDrawable(ThemeResources.getDrawable(R.drawable.local_file_folder_icon));
                info.setText(entry.getPath());
                action.setVisibility(View.GONE);
            } else {
                // pdf gets the PDF icon, any extension in OFFICE_TYPES gets the Office icon, and
                // everything else gets the text icon.
                icon.setImageDrawable(ThemeResources.getDrawable("pdf".equals(entry.getExtension())
                        ? R.drawable.local_file_pdf_icon
                        : FileUtils.OFFICE_TYPES.contains(entry.getExtension()) ? R.drawable.local_file_office_icon
                                : R.drawable.local_file_text_icon));
                info.setText(Formatter.formatFileSize(context, entry.getSize()));
                // Only importable files get the button; its label and style follow whether the
                // shelf already has the file.
                if (FileUtils.isImportableType(entry.getExtension())) {
                    boolean imported = callback.isImported(entry.getPath());
                    action.setVisibility(View.VISIBLE);
                    action.setText(imported ? R.string.reader_bookshelf_file_remove : R.string.reader_bookshelf_file_import);
                    action.setBackgroundDrawable(ThemeResources.getDrawable(imported ? R.drawable.btn_white_style
                            : R.drawable.btn_blue_style));
                    action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.onItemAction(((Integer) v.getTag()).intValue());
                        }
                    });
                } else {
                    action.setVisibility(View.GONE);
                }
            }
            return row;
        }
    }

    /** Files by name, ignoring case. */
    static class NameComparator implements Comparator {
        private final LocalFileActivity activity;

        NameComparator(LocalFileActivity activity) {
            this.activity = activity;
        }

        @Override
        public int compare(Object a, Object b) {
            // Case-insensitive, so "b.txt" sorts before "C.txt".
            return ((FileEntry) a).getName().compareToIgnoreCase(((FileEntry) b).getName());
        }
    }

    /** Files by size, smallest first. */
    static class SizeComparator implements Comparator {
        private final LocalFileActivity activity;

        SizeComparator(LocalFileActivity activity) {
            this.activity = activity;
        }

        @Override
        public int compare(Object a, Object b) {
            // The long difference is reduced to its sign because compare returns an int: 5000 and
            // 200 give 4800, then 1.
            long d = ((FileEntry) a).getSize() - ((FileEntry) b).getSize();
            return d < 0 ? -1 : d > 0 ? 1 : 0;
        }
    }

    /** Directory listing order: directories before files, each by name ignoring case. */
    static class DirectoryFirstComparator implements Comparator {
        private final LocalFileActivity activity;

        DirectoryFirstComparator(LocalFileActivity activity) {
            this.activity = activity;
        }

        @Override
        public int compare(Object a, Object b) {
            File fa = (File) a;
            File fb = (File) b;
            // Differing kinds decide first, so a directory against a file gives -1. Two of the
            // same kind compare names ignoring case, so folders "a" and "B" sort a, B.
            if (fa.isDirectory() != fb.isDirectory()) {
                return fa.isDirectory() ? -1 : 1;
            }
            return fa.getName().compareToIgnoreCase(fb.getName());
        }
    }

    /** The scan's progress: files found so far and the last one. */
    static class ScanProgressDialog extends Dialog {
        private final TextView countText;
        private final TextView nameText;

        ScanProgressDialog(Context context) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.local_file_scan_dialog);
            countText = (TextView) findViewById(R.id.local_file_scan_count);
            nameText = (TextView) findViewById(R.id.local_file_scan_name);
            // Back cancels the dialog, which fires ScanCancelListener; a touch outside does not.
            setCancelable(true);
            setCanceledOnTouchOutside(false);
        }

        void updateProgress(int count, String name) {
            // Uses the same count text as the path line.
            countText.setText(formatScanResult(getContext().getString(R.string.toast_scan_result_3), count,
                    getContext().getString(R.string.toast_scan_result_4)));
            nameText.setText(name);
        }
    }

    /**
     * Walks the whole storage card for supported files. Each file found
     * goes to the list on the main thread (addScannedFile, which also stops the scan at 1000
     * files); the end shows the result.
     */
    static class ScanTask extends AsyncTask<File, File, Void> {
        private final LocalFileActivity activity;

        ScanTask(LocalFileActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background walk. scanning must be true before the
            // first hit, or addScannedFile would cancel the task; the new path cache and the
            // cleared list make each scan start from nothing.
            activity.scanning = true;
            scannedFilePaths = new ArrayList();
            activity.currentFiles.clear();
            activity.visibleFiles = activity.currentFiles;
            activity.refreshFileList();
            activity.scanProgressDialog.updateProgress(0, "");
            activity.scanProgressDialog.show();
        }

        @Override
        protected Void doInBackground(File... roots) {
            // Scans the external storage directory whatever roots were passed.
            scan(Environment.getExternalStorageDirectory(), 0);
            return null;
        }

        /**
         * Recursive depth-first walk. The storage root is depth 0, and directories down to depth
         * 16 are listed. Directories that cannot be listed are skipped, and so are hidden
         * directories, though hidden files are still checked.
         */
        private void scan(File dir, int depth) {
            File[] files = dir.listFiles();
            if (files == null || depth > 16) {
                return;
            }
            for (File file : files) {
                // Checked before every entry, so a cancel stops the walk, inner levels included,
                // at the next entry.
                if (isCancelled()) {
                    return;
                }
                if (file.isDirectory()) {
                    if (!file.isHidden()) {
                        scan(file, depth + 1);
                    }
                } else if (FileUtils.isSupportedFile(file)) {
                    // Each hit is published on its own; onProgressUpdate receives it on the main
                    // thread.
                    publishProgress(file);
                }
            }
        }

        @Override
        protected void onProgressUpdate(File... files) {
            for (File file : files) {
                addScannedFile(activity, file);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // A finished walk and a cancelled one end the same way: scanning is cleared and the
            // result is shown.
            activity.scanning = false;
            onScanFinished(activity);
        }

        @Override
        protected void onCancelled() {
            // A cancelled task calls onCancelled instead of onPostExecute, so this repeats the
            // same ending.
            activity.scanning = false;
            onScanFinished(activity);
        }
    }

    /** Cancelling the scan dialog stops the scan; what was found so far stays listed. */
    static class ScanCancelListener implements DialogInterface.OnCancelListener {
        private final LocalFileActivity activity;

        ScanCancelListener(LocalFileActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Clearing scanning first makes addScannedFile refuse hits already queued on the main
            // thread.
            activity.scanning = false;
            if (activity.scanTask != null) {
                activity.scanTask.cancel(true);
            }
        }
    }

    /** The folder button in scan mode: choose all found files or Office documents only. */
    static class FolderButtonClickListener implements View.OnClickListener {
        private final LocalFileActivity activity;

        FolderButtonClickListener(LocalFileActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // A new popup for each tap. Both choices close it and pass the tapped item to
            // buttonClickListener, which tells them apart by id.
            View content = LayoutInflater.from(activity).inflate(R.layout.local_file_style_menu, null);
            final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popup.setBackgroundDrawable(new ColorDrawable(ThemeResources.getColor(R.color.local_file_path_bg)));
            View.OnClickListener choose = new View.OnClickListener() {
                @Override
                public void onClick(View item) {
                    popup.dismiss();
                    activity.buttonClickListener.onClick(item);
                }
            };
            content.findViewById(R.id.local_file_style_all).setOnClickListener(choose);
            content.findViewById(R.id.local_file_style_office).setOnClickListener(choose);
            popup.showAsDropDown(v);
        }
    }

    /**
     * The two style choices of the folder menu: all found files, or only the Office documents
     * among them.
     */
    static class ButtonClickListener implements View.OnClickListener {
        private final LocalFileActivity activity;

        ButtonClickListener(LocalFileActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Filters from currentFiles, not visibleFiles, so picking Office twice or switching
            // back keeps every scan hit. The count and the folder label follow the choice.
            if (v.getId() == R.id.local_file_style_office) {
                List office = new ArrayList();
                for (int i = 0; i < activity.currentFiles.size(); i++) {
                    FileEntry entry = (FileEntry) activity.currentFiles.get(i);
                    if (FileUtils.OFFICE_TYPES.contains(entry.getExtension())) {
                        office.add(entry);
                    }
                }
                activity.setFileList(office);
                activity.setScanResultCount(office.size());
                activity.showOfficeStyle();
            } else {
                activity.setFileList(activity.currentFiles);
                activity.setScanResultCount(activity.currentFiles.size());
                activity.setFolderText(activity.getString(R.string.local_file_style_all));
            }
            // updateImportButtons reads visibleFiles, so the bulk buttons reflect the filtered
            // list.
            activity.updateImportButtons();
        }
    }

    /** Puts a bulk action on screen while it runs and reports its end. */
    static class FileImporter {
        private final Context context;
        private LoadingDialog dialog;

        FileImporter(Context context) {
            this.context = context;
        }

        /** 3: import all, 4: remove all. */
        void start(int action) {
            // A new dialog for each start; finish dismisses it and forgets it.
            dialog = new LoadingDialog(context, false);
            dialog.setMessage(context.getString(action == 3 ? R.string.reader_bookshelf_importing
                    : R.string.reader_bookshelf_removing));
            dialog.show();
        }

        /**
         * The toast names import or removal by the code, whatever number of files actually
         * changed.
         */
        void finish(int action) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
            Toast.makeText(context, action == 3 ? R.string.reader_bookshelf_file_imported
                    : R.string.reader_bookshelf_file_removed, Toast.LENGTH_SHORT).show();
        }
    }

    /** "Import all" off the main thread; the end goes back through uiHandler. */
    static class ImportAllRunnable implements Runnable {
        private final LocalFileActivity activity;

        ImportAllRunnable(LocalFileActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            importAllFiles(activity);
            // Read once into a local because onDestroy may null the field between the check and
            // the post.
            Handler handler = activity.uiHandler;
            if (handler != null) {
                handler.sendEmptyMessage(3);
            }
        }
    }

    /** "Remove all" off the main thread; the end goes back through uiHandler. */
    static class RemoveAllRunnable implements Runnable {
        private final LocalFileActivity activity;

        RemoveAllRunnable(LocalFileActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Same ending as ImportAllRunnable, with code 4.
            removeAllFiles(activity);
            Handler handler = activity.uiHandler;
            if (handler != null) {
                handler.sendEmptyMessage(4);
            }
        }
    }

    /** Ends of the bulk actions (what 3 import, 4 remove): buttons and rows follow the shelf. */
    static class UiHandler extends Handler {
        private final LocalFileActivity activity;

        UiHandler(LocalFileActivity activity) {
            // The main looper makes handleMessage run on the UI thread, although messages come
            // from worker threads.
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // onDestroy nulls fileImporter and fileAdapter, so a late end message is ignored.
            if (activity.destroyed) {
                return;
            }
            activity.fileImporter.finish(msg.what);
            activity.updateImportButtons();
            activity.fileAdapter.notifyDataSetChanged();
        }
    }

    /** Storage card mounted: browse from the root again; removed: nothing can be listed. */
    static class MediaMountReceiver extends BroadcastReceiver {
        private final LocalFileActivity activity;

        MediaMountReceiver(LocalFileActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (activity.destroyed) {
                return;
            }
            // A mount restores sdcardReady, recomputes the root and lists it. Eject and shared
            // stop any scan and empty the list.
            if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
                activity.sdcardReady = true;
                activity.initRootPath();
                activity.loadDirectory(activity.currentDir);
            } else {
                activity.sdcardReady = false;
                activity.scanning = false;
                if (activity.scanTask != null) {
                    activity.scanTask.cancel(true);
                }
                activity.currentFiles.clear();
                activity.visibleFiles = activity.currentFiles;
                activity.refreshFileList();
                Toast.makeText(context, activity.getString(R.string.toast_no_sdcard), Toast.LENGTH_LONG).show();
            }
        }
    }

    /** Skin switch: the screen takes the new skin's look. */
    static class SkinSwitchReceiver extends BroadcastReceiver {
        private final LocalFileActivity activity;

        SkinSwitchReceiver(LocalFileActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-themes at once; onDestroy unregisters this receiver.
            activity.updateUIResource();
        }
    }
}
