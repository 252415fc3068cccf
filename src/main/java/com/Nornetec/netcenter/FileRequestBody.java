/*
 * Streams a file as an OkHttp request body in 4 KiB reads. After each chunk it reports the
 * cumulative bytes written, measured against the file size, to a progress listener.
 */
package com.Nornetec.netcenter;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okio.BufferedSink;

public class FileRequestBody extends RequestBody {
    private MediaType contentType;
    private File file;
    private RequestServer.ProgressListner listner;

    public FileRequestBody(MediaType contentType, File file, RequestServer.ProgressListner listner) {
        this.contentType = contentType;
        this.file = file;
        this.listner = listner;
    }

    @Override
    public long contentLength() throws IOException {
        // Length is read from the file at call time, so the file must not change between this call
        // and writeTo.
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        int len = 0;
        byte[] buffer = new byte[4 * 1024];
        FileInputStream fileInputStream = new FileInputStream(file);
        try {
            int writeLen;
            int length = 0;
            // A read may return fewer than 4096 bytes; a 10,000-byte file usually reports 4096,
            // 8192, then 10000.
            while ((writeLen = fileInputStream.read(buffer, len, buffer.length)) != -1) {
                sink.write(buffer, 0, writeLen);
                length += writeLen;
                // The listener is called without a null check, so callers must pass one.
                listner.onProgress(length, file.length());
            }
        } finally {
            fileInputStream.close();
        }
    }

    public static FileRequestBody create(File file, RequestServer.ProgressListner listner) {
        return create(RequestServer.MEDIA_TYPE_MARKDOWN, file, listner);
    }

    public static FileRequestBody create(final MediaType contentType, final File file, RequestServer.ProgressListner listner) {
        // A null file is rejected here instead of failing later inside contentLength or writeTo.
        if (file == null) throw new NullPointerException("file == null");
        return new FileRequestBody(contentType, file, listner);
    }
}
