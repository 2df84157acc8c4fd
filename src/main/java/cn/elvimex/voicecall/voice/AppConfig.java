/*
 * Holds process-wide settings, flags and counters as mutable static fields that any class reads
 * and writes directly, with no synchronization. A static initializer runs once, when the class is
 * first used. It records the OS release, builds the assist folder path under external storage and,
 * if that storage is mounted, creates the folders that temporary files go into.
 */
package cn.elvimex.voicecall.voice;

import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * 静态配置字段类
 */
public final class AppConfig {
    public static boolean debugEnabled = true;

    public static String ownerName = "主人";

    public static String text = "";

    public static int volumeLevel = 0;

    public static int channelCount = 1;

    public static int bitDepth = 1;

    public static int sampleRate = 2;

    public static int asrFlag = 1;

    public static int ttsFlag = 1;

    public static int stopFlag = 0;

    public static int pauseFlag = 0;

    public static int resumeFlag = 1;

    public static boolean offlineFlag = false;

    public static int readCount = 0;

    public static int listenCount = 0;

    public static int errorCount = 0;

    public static int maxRecords = 1;

    public static int retryLimit = 0;

    public static int mode = 1;

    public static int speed = 1;

    public static int pitch = 2;

    public static String voice = "";

    public static int volume = 1;

    public static String appName = "";

    public static String appVersion = "";

    public static int enabledFlag = 1;

    public static int startFlag = 0;

    public static String assistDirectory = "";
    
    public static String tempDirectory = "";

    public static int timeoutCount = 0;
    
    public static int pollInterval = 1;

    public static String adUrl = "http://service.example/ch.do?id=10000";

    public static int requestTimeout = 2500;
    
    public static String osVersion =  "";
    
    public static int lastErrorCode = 0;

    static {
        // Directories are created only when external storage is mounted. Otherwise
        // tempDirectory stays empty while assistDirectory still holds its path.
        osVersion = Build.VERSION.RELEASE;
        assistDirectory = Environment.getExternalStorageDirectory() + "/assist";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // File.mkdir makes one level only, so the assist folder is created here, before its
            // temp subfolder further down, which could not be made without it.
            File tempdir = new File(assistDirectory);
            if (!tempdir.exists())
                tempdir.mkdir();
            
            // A second folder is made directly under the storage root, beside assist rather than
            // inside it.
            File dir = new File(Environment.getExternalStorageDirectory() + "/dortaren");
            if (!dir.exists())
                dir.mkdir();
            
            // tempDirectory is derived from assistDirectory, e.g. '<storage>/assist' gives
            // '<storage>/assist/temp'.
            tempDirectory = assistDirectory + "/temp";
            tempdir = new File(tempDirectory);
            if (!tempdir.exists())
                tempdir.mkdir();
        }
    }
}
