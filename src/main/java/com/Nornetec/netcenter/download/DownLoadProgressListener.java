package com.Nornetec.netcenter.download;

/**
 * Download progress, reported on the main thread.
 */
public interface DownLoadProgressListener {
    void begin();

    /** @param name path of the downloaded file */
    void done(String name);

    void error();

    /** @param progress percent 0-100 */
    void progress(int progress);

    void cancel();
}
