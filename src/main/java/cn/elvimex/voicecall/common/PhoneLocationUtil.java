/*
 * Maps a phone number to its area name using a comma-separated table read from the app's files
 * directory and cached in a static map. getLocation normalises the number, picks a lookup key from
 * the number's shape and falls back to UNKNOWN. load is synchronized, so concurrent first calls
 * don't fill the cache twice.
 */
package cn.elvimex.voicecall.common;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * 号码归属地查询，数据为assets中复制到files目录的phone_area.txt（号段或区号,归属地）
 */
public final class PhoneLocationUtil {

    public static final String DATA_FILE = "phone_area.txt";

    public static final String UNKNOWN = "未知";

    private static HashMap<String, String> areas;

    /**
     * Mobile numbers are looked up by their first 7 digits, landlines by a 3- or 4-digit area
     * code. A leading 86 country code is dropped first.
     */
    public static String getLocation(Context context, String number) {
        HashMap<String, String> table = load(context);
        // All non-digits are stripped, so "+86 138-0013-8000" becomes "8613800138000"; null
        // becomes empty and ends as UNKNOWN.
        String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
        // Only a 13-digit number loses its 86 prefix, giving the 11-digit mobile number
        // "13800138000".
        if (digits.startsWith("86") && digits.length() == 13)
            digits = digits.substring(2);
        String area = null;
        if (digits.length() == 11 && digits.startsWith("1")) {
            // For the example the key is "1380013".
            area = table.get(digits.substring(0, 7));
        } else if (digits.startsWith("0") && digits.length() >= 4) {
            // Three-digit codes are tried before four, so "01012345678" finds "010"; the
            // four-digit key "0101" is used only when no three-digit key exists.
            area = table.get(digits.substring(0, 3));
            if (area == null)
                area = table.get(digits.substring(0, 4));
        }
        return area == null ? UNKNOWN : area;
    }

    private static synchronized HashMap<String, String> load(Context context) {
        if (areas != null)
            return areas;
        HashMap<String, String> table = new HashMap<String, String>();
        File file = new File(context.getFilesDir(), DATA_FILE);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.split(",");
                    // A line must split into exactly two fields; lines starting with # and
                    // malformed lines are skipped.
                    if (parts.length == 2 && !line.startsWith("#"))
                        table.put(parts[0].trim(), parts[1].trim());
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // 数据文件尚未复制：本次按未知处理
            return table;
        }
        // Only a full read is cached; after a failure areas stays null, so the next call tries the
        // file again.
        areas = table;
        return table;
    }
}
