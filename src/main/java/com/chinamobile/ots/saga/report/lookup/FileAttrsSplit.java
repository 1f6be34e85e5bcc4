/*
 * Splits report file names and paths into named fields by lining them up, segment by segment, with
 * template strings. A name template and the actual name are cut by the same regex into runs free
 * of _ . and -, and the k-th template token becomes the key for the k-th name token. Path
 * templates are cut on slashes and matched from the innermost directory outward. Results are raw
 * maps from token to string, or null when the segment counts disagree.
 */
package com.chinamobile.ots.saga.report.lookup;

import com.chinamobile.ots.util.log.OTSLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileAttrsSplit {
    public static String srcPathPattern = "ORGKEY/SERVICETYPE/TERMINALTYPE/TERMINALMODEL/IMEI";
    public static String destPathPattern = "ORGKEY/YEAR_MONTH/DAY";
    public static String fileNamePattern = "TASKID_SERVICEID.CASEID_EXCUID-YEAR_MONTH_DAY_HOUR_MINUTE_SECOND_MILLSECOND.DATATYPE.FILETYPE.FILETYPE2";
    public static String fileNamePattern_allinone = "TASKID_SERVICEID.CASEID_EXCUID-YEAR_MONTH_DAY_HOUR_MINUTE_SECOND_MILLSECOND.FILETYPE2";
    /**
     * One name segment: any run of characters other than underscore, dot and hyphen.
     */
    public static String regexName = "[^_.-]+";
    /**
     * One path component: any run containing neither a forward slash nor a backslash.
     */
    public static String regexPath = "[^/\\\\]+";

    /**
     * Example: pattern "TASKID_SERVICEID" against name "7_12" gives TASKID=7 and SERVICEID=12.
     * Repeated template tokens such as FILETYPE keep the later value. name must be the bare file
     * name; path is handled separately.
     */
    public static Map patternSpilt(String pattern, String name, String nameRegex, String pathPattern, String path, String pathRegex) {
        Map map = new HashMap<>();
        //按照 _ . - 分割，模式与文件名逐段对应
        Pattern p = Pattern.compile(nameRegex);
        Matcher patternMatcher = p.matcher(pattern);
        Matcher nameMatcher = p.matcher(name);
        boolean patternFound;
        boolean nameFound;
        while (true) {
            patternFound = patternMatcher.find();
            nameFound = nameMatcher.find();
            if (!patternFound || !nameFound) {
                break;
            }
            map.put(patternMatcher.group(), nameMatcher.group());
        }
        // Exactly one side still had a segment, so the counts differ and the name is rejected;
        // both running out together means the name matched.
        if (patternFound ^ nameFound) {
            OTSLog.e("", "patternSpilt--文件名称有误: " + name);
            return null;
        } else {
            File ff = new File(path);
            // Starting from the parent means the last template token gets the folder holding the
            // file; with srcPathPattern and path o/s/t/m/i/f.zip, IMEI=i, TERMINALMODEL=m,
            // TERMINALTYPE=t, SERVICETYPE=s, ORGKEY=o.
            ff = ff.getParentFile();//如果是文件 先向上遍历
            p = Pattern.compile(pathRegex);
            patternMatcher = p.matcher(pathPattern);
            List<String> regexNames = null;
            try {
                regexNames = new ArrayList<String>();
                while (patternMatcher.find()) {
                    regexNames.add(patternMatcher.group());
                }
                if (regexNames.size() > 0) {
                    for (int i = regexNames.size() - 1; i >= 0; i--) {
                        String regexName = regexNames.get(i);
                        map.put(regexName, ff.getName());
                        // If the path is shallower than the template, ff becomes null and getName
                        // throws; the catch turns that into a null result.
                        ff = ff.getParentFile();
                    }
                }
            } catch (Exception e) {
                OTSLog.e("", "patternSpilt--文件路径有误: " + path + ". exeception: " + e.getMessage());
                return null;
            }
        }
        return map;
    }

    public static Map patternSpilt(String name, String path) {
        return patternSpilt(fileNamePattern, name, regexName, srcPathPattern, path, regexPath);
    }

    /**
     * Returns the path components in order, e.g. "ORGKEY/YEAR_MONTH/DAY" gives [ORGKEY,
     * YEAR_MONTH, DAY]; returns null for null or empty input.
     */
    public static List destPathSpilt(String destPath) {
        if (destPath == null || "".equals(destPath)) {
            return null;
        }

        List names = new ArrayList<>();
        Pattern p = Pattern.compile(regexPath);
        Matcher m = p.matcher(destPath);//match an char except '/' or "\\"
        while (m.find()) {
            names.add(m.group());
        }
        return names;
    }

    public static List destPathSpilt() {
        return destPathSpilt(destPathPattern);
    }

    /**
     * Same segment alignment as patternSpilt, without the path part.
     */
    public static Map fileNameSpilt(String pattern, String name, String nameRegex) {
        Map map = new HashMap<>();
        //按照 _ . - 分割，模式与文件名逐段对应
        Pattern p = Pattern.compile(nameRegex);
        Matcher patternMatcher = p.matcher(pattern);
        Matcher nameMatcher = p.matcher(name);
        boolean patternFound;
        boolean nameFound;
        while (true) {
            patternFound = patternMatcher.find();
            nameFound = nameMatcher.find();
            if (!patternFound || !nameFound) {
                break;
            }
            map.put(patternMatcher.group(), nameMatcher.group());
        }
        if (patternFound ^ nameFound) {
            OTSLog.e("", "fileNameSpilt--文件名称有误: " + name);
            return null;
        }
        return map;
    }
}
