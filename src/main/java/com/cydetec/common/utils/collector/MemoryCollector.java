/*
 * Builds the "Memory info" report section from a dumpsys memory dump and four memory figures.
 * getSectionContent calls dumpMeminfo, which runs dumpsys meminfo for this process and passes its
 * output through readFiltered with the keep-all predicate. It then adds total RAM from
 * /proc/meminfo, available RAM from ActivityManager, and total and free storage on the data
 * partition from StatFs, each formatted by Formatter.formatFileSize. An IOException while reading
 * is logged, leaving an empty dump or a zero RAM total.
 */
package com.cydetec.common.utils.collector;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.cydetec.common.utils.io.IoUtils;
import com.cydetec.common.utils.image.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Handler chosen by section id; the Context passed in is used both to reach ActivityManager and to
 * format byte counts.
 */
final class MemoryCollector implements InfoCollector.CollectorHandler {
    
    private final static String ID = "Memory info";
    // Keeps every line of the dumpsys output.
    private static Predicate<String> acceptAll = new Predicate() {
        @Override
        public boolean test(Object o) {
            // The raw Object is cast to String and handed to accept, which returns true for every
            // line.
            return accept((String) o);
        }

        public boolean accept(String line) {
            return true;
        }

        @Override
        public Predicate<String> negate() {
            return null;
        }

        @Override
        public Predicate and(Predicate other) {
            return null;
        }

        @Override
        public Predicate or(Predicate other) {
            return null;
        }

    };

    private Context mContext;

    MemoryCollector(Context context) {
        mContext = context;
    }

    @Override
    public boolean matchesSection(String sectionId) {
        // The match ignores case, so "memory info" also selects this handler.
        return ID.equalsIgnoreCase(sectionId);
    }

    @NonNull
    @Override
    public String getSectionContent() {
        // Each byte count becomes a short size string for the context's locale, e.g. 1536000 bytes
        // shows as roughly 1.5 MB.
        String totalRom = Formatter.formatFileSize(mContext, getTotalRom());
        String availableRom = Formatter.formatFileSize(mContext, getAvailableRom());
        String totalRam = Formatter.formatFileSize(mContext, getTotalRam());
        String availableRam = Formatter.formatFileSize(mContext, getAvailableRam());
        // The multi-line dump comes first, then one key=value line per figure, with no separator
        // after the last one.
        return "Dumpsys meminfo=" + dumpMeminfo() + ReportConstants.LINE_SEPARATOR
                 + "TotalRAM=" + totalRam + ReportConstants.LINE_SEPARATOR
                 + "AvailableRAM=" + availableRam + ReportConstants.LINE_SEPARATOR
                 + "TotalROM=" + totalRom + ReportConstants.LINE_SEPARATOR
                 + "AvailableROM=" + availableRom;
    }

    @NonNull
    private static String dumpMeminfo() {
        StringBuilder meminfo = new StringBuilder();
        try {
            List<String> commandList = new ArrayList<>();
            commandList.add("dumpsys");
            commandList.add("meminfo");
            // Passing this process's pid limits dumpsys to the app's own memory usage.
            commandList.add(Integer.toString(android.os.Process.myPid()));

            // toArray fills the presized array, giving exec one array entry per argument.
            String[] command = new String[commandList.size()];
            command = commandList.toArray(command);

            // With an array, exec passes each element as a separate argument without shell
            // parsing.
            Process p = Runtime.getRuntime().exec(command);
            try {
                meminfo.append(readFiltered(p.getInputStream(), acceptAll));
            } finally {
                // Ends the child process and releases its streams once the output has been read.
                p.destroy();
            }
        } catch (IOException e) {
            // On failure, whatever was appended so far, usually nothing, is returned.
            Logger.log(InfoCollector.TAG, "MemoryCollector.meminfo could not retrieve data", e);
        }
        return meminfo.toString();
    }

    private long getAvailableRam() {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the passed object in place, and availMem is already in bytes.
        manager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    // Reads the first line of /proc/meminfo (MemTotal, in kB).
    private long getTotalRam() {
        String line;
        int totalRAM = 0;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fileReader);
            line = br.readLine();
            // Splitting "MemTotal:   3858432 kB" on whitespace gives ["MemTotal:", "3858432",
            // "kB"], so index 1 holds the kilobyte count.
            String[] lineMemory = line.split("\\s+");
            for (String sLine : lineMemory) {
                Logger.log(InfoCollector.TAG, sLine + ReportConstants.LINE_SEPARATOR);
            }
            totalRAM = Integer.valueOf(lineMemory[1]);
            br.close();
        } catch (IOException e) {
            Logger.log(InfoCollector.TAG, "Failed to read memory info form '/proc/meminfo'", e);
        }
        // Multiplying by 1024L in long arithmetic turns kB into bytes without int overflow, e.g.
        // 3858432 kB gives 3951034368 bytes; the result stays 0 if the read failed.
        return totalRAM * 1024L;
    }

    private static long getAvailableRom() {
        // Measures the partition that holds the data directory.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize;
        long availableBlocks;
        // The long getters exist from API 18; older releases use the int getters, whose values are
        // widened to long before the multiplication.
        if (Build.VERSION.SDK_INT >= 18) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }
        // Free space is block size times available blocks, e.g. 4096 × 1000000 = 4096000000 bytes.
        return blockSize * availableBlocks;
    }

    /**
     * Same approach as getAvailableRom but counts all blocks, giving the partition's full size.
     */
    private static long getTotalRom() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize;
        long totalBlocks;
        if (Build.VERSION.SDK_INT >= 18) {
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
        } else {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
        }
        return blockSize * totalBlocks;
    }

    private static String readFiltered(InputStream inputStream, Predicate<String> keep) throws IOException {
        // Below API 24 nothing is read and an empty string is returned, so the dump is blank on
        // those releases.
        if (Build.VERSION.SDK_INT < 24) {
            return "";
        }

        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        try {
            List<String> lines = new LinkedList();

            String line;
            // Reads until end of stream, which comes when the child closes its output.
            while ((line = br.readLine()) != null) {
                if (keep.test(line)) {
                    lines.add(line);
                }
            }

          // Kept lines are joined with no trailing separator; when no lines are kept the result is
          // "".
          return TextUtils.join(ReportConstants.LINE_SEPARATOR, lines);
        } finally {
            try {
                // A failure to close is swallowed so it cannot replace the result or an earlier
                // exception.
                IoUtils.close(br);
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public String getSectionName() {
        return ID;
    }

    @Override
    public boolean isCacheable() {
        // Returns false, so the section is not marked for caching.
        return false;
    }

}
