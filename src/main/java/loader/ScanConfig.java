package loader;

import android.content.Context;

import picker.ValueFilter;

/**
 * What a scan keeps. minFilter and maxFilter look at the file's number (duration for audio, size
 * for GIFs and documents), nameFilter at its name; a filter returning true rejects the file.
 * With filterVisible a rejected image/video/GIF is still listed but disabled. fileSizeLimit (MB,
 * 0 for none) rejects larger files. allowGif/allowZip add those types to the document scan.
 */
public class ScanConfig {

    public final Context context;
    public final ValueFilter<Long> minFilter;
    public final ValueFilter<String> nameFilter;
    public final ValueFilter<Long> maxFilter;
    public final boolean filterVisible;
    public final double fileSizeLimit;
    public final boolean allowGif;
    public final boolean allowZip;

    public ScanConfig(Context context, ValueFilter<Long> minFilter, ValueFilter<String> nameFilter,
                      ValueFilter<Long> maxFilter, boolean filterVisible, double fileSizeLimit) {
        // Without the flags, GIFs and ZIPs stay out of the document scan.
        this(context, minFilter, nameFilter, maxFilter, filterVisible, fileSizeLimit, false, false);
    }

    public ScanConfig(Context context, ValueFilter<Long> minFilter, ValueFilter<String> nameFilter,
                      ValueFilter<Long> maxFilter, boolean filterVisible, double fileSizeLimit,
                      boolean allowGif, boolean allowZip) {
        // Only the application context is kept, so a config that outlives the screen holds no
        // activity; context must not be null.
        this.context = context.getApplicationContext();
        this.minFilter = minFilter;
        this.nameFilter = nameFilter;
        this.maxFilter = maxFilter;
        this.filterVisible = filterVisible;
        this.fileSizeLimit = fileSizeLimit;
        this.allowGif = allowGif;
        this.allowZip = allowZip;
    }

    /** True when the file passes every filter and the size limit. */
    public boolean accepts(long number, String name, long size) {
        if (minFilter != null && minFilter.filter(number)) return false;
        if (maxFilter != null && maxFilter.filter(number)) return false;
        // A file without a name skips the name filter instead of being rejected.
        if (nameFilter != null && name != null && nameFilter.filter(name)) return false;
        // Zero or negative means no limit. The limit is in MB: 2.5 allows up to 2,621,440 bytes.
        return fileSizeLimit <= 0 || size <= fileSizeLimit * 1024 * 1024;
    }
}
