/*
 * Exposes an in-memory byte array as a read-only javax.activation DataSource, so the bytes can be
 * read wherever a DataSource is expected. Each getInputStream call returns a fresh stream from the
 * start, a null type reports application/octet-stream, and asking for an output stream throws
 * IOException.
 */
package com.evletec.dialer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

public class ByteArrayDataSource implements DataSource {
    final MailSender owner;
    private byte[] data;

    private String contentType;

    public ByteArrayDataSource(MailSender owner, byte[] data, String type) {
        super();
        this.owner = owner;
        this.data = data;
        contentType = type;
    }

    @Override
    public String getContentType() {
        if (contentType == null)
            return "application/octet-stream";
        return contentType;
    }

    @Override
    public InputStream getInputStream() {
        return new ByteArrayInputStream(data);
    }

    @Override
    public String getName() {
        return "ByteArrayDataSource";
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        throw new IOException("Not Supported");
    }
}
