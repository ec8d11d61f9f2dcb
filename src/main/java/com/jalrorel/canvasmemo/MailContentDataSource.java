/*
 * Exposes a fixed byte array and its MIME type as a JavaBeans Activation DataSource, the form mail
 * code takes a message part in; reading is all it offers.
 */
package com.jalrorel.canvasmemo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * The body of a reminder mail: fixed bytes of one MIME type, read as often as asked.
 */
public class MailContentDataSource implements DataSource {

    private final byte[] mContent;
    private final String mMimeType;

    public MailContentDataSource(byte[] content, String mimeType) {
        // The array is kept by reference, so later changes to it by the caller show in every read.
        mContent = content;
        mMimeType = mimeType;
    }

    @Override
    public String getContentType() {
        return mMimeType;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Each call gives a new stream that starts at byte 0, so the content can be read any
        // number of times.
        return new ByteArrayInputStream(mContent);
    }

    @Override
    public String getName() {
        return "MailContentDataSource";
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        throw new IOException("read only");
    }
}
