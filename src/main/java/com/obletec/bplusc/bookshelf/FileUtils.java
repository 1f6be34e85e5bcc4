/*
 * Static helpers for the local file screens: testing a file against the importable extensions,
 * adding or removing it through LocalBookSearcher, and opening it with an ACTION_VIEW intent
 * chosen by extension. openFile dispatches to the PDF, office-document or text opener. Every
 * opener goes through start, which copes with a non-activity context and with no app being able to
 * take the intent.
 */
package com.obletec.bplusc.bookshelf;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.melderio.client.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File helpers of the local file screens: which files the shelf takes (text, PDF and Office
 * documents), putting them on the shelf and taking them off, and opening them in their readers.
 */
final class FileUtils {

    /** Extensions the shelf can hold and open. */
    static final List<String> IMPORTABLE_TYPES = Arrays.asList("txt", "pdf", "doc", "docx", "xls", "xlsx",
            "ppt", "pptx");

    /** The Office ones among them (opened by the Office plug-in). */
    static final List<String> OFFICE_TYPES = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx");

    private FileUtils() {
    }

    static String getFilePath(File file) {
        return file.getAbsolutePath();
    }

    static String getFileName(File file) {
        return file.getName();
    }

    /** Lower-case extension of a file name; "" when it has none. */
    static String getExtension(String name) {
        // Examples: "Report.PDF" gives "pdf", "a.tar.gz" gives "gz" and "README" gives "".
        // Locale.US keeps the lower-casing the same whatever the device language.
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    static boolean isSdcardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** A readable, non-empty file of a type the shelf takes. */
    static boolean isSupportedFile(File file) {
        // Directories, unreadable files and zero-length files are rejected before the extension is
        // checked.
        return file.isFile() && file.canRead() && file.length() > 0
                && isImportableType(getExtension(file.getName()));
    }

    static boolean isImportableType(String extension) {
        // A null extension gives false; case is ignored, so "DOCX" passes.
        return extension != null && IMPORTABLE_TYPES.contains(extension.toLowerCase(Locale.US));
    }

    /** Puts a file on the local shelf; true when it is on it afterwards. */
    static boolean importFile(File file) {
        LocalBookSearcher searcher = LocalBookSearcher.instance;
        // Reads the static searcher without a context. Returns false when no searcher has been
        // created yet or the file is gone; otherwise it returns whatever addLocalBook reports.
        return searcher != null && file.exists() && searcher.addLocalBook(file);
    }

    /** Takes a file off the local shelf (the file itself stays); true when it was on it. */
    static boolean removeFile(File file, Context context) {
        // Unlike importFile, this creates the searcher from the context when needed.
        return LocalBookSearcher.getInstance(context).removeLocalBook(file.getAbsolutePath());
    }

    /** Opens a PDF in the app's own PDF reader (it checks for the PDF plug-in itself). */
    static void openPdf(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/pdf");
        // Restricted to this app's own package, so no outside PDF viewer is offered.
        intent.setPackage(context.getPackageName());
        start(context, intent);
    }

    /** Opens an Office document in the Office plug-in. */
    static void openOfficeFile(Context context, String path) {
        String ext = getExtension(path);
        String type;
        // Prefix tests cover both formats of each kind: xls and xlsx get the spreadsheet type, ppt
        // and pptx the presentation type, and anything else gets application/msword.
        if (ext.startsWith("xls")) {
            type = "application/vnd.ms-excel";
        } else if (ext.startsWith("ppt")) {
            type = "application/vnd.ms-powerpoint";
        } else {
            type = "application/msword";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), type);
        // No package is set here, so any installed app that handles the type may open it.
        start(context, intent);
    }

    /** Opens a text file in the app's own reader. */
    static void openText(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "text/plain");
        intent.setPackage(context.getPackageName());
        start(context, intent);
    }

    /** Opens a shelf file by its type. */
    static void openFile(Context context, String path) {
        String ext = getExtension(path);
        if ("pdf".equals(ext)) {
            openPdf(context, path);
        } else if (OFFICE_TYPES.contains(ext)) {
            openOfficeFile(context, path);
        } else {
            openText(context, path);
        }
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            // Starting an activity from a non-activity context needs a new task, or startActivity
            // throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.toast_file_exception, Toast.LENGTH_SHORT).show();
        }
    }
}
