package com.gardatix.pinpoint.library.gal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Writes an ActiveSync WBXML document. A tag number is its code page times 64 plus its token
 * (Provision 14, Search 15, GAL 16).
 */
public class Serializer {
    static final int SWITCH_PAGE = 0x00;
    static final int END = 0x01;
    static final int STR_I = 0x03;
    static final int CONTENT = 0x40;

    private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();
    private final Deque<Integer> mOpen = new ArrayDeque<>();
    private int mPage = 0;

    public Serializer() {
        // WBXML 1.3, unknown public id, UTF-8, empty string table
        mOut.write(0x03);
        mOut.write(0x01);
        mOut.write(0x6A);
        mOut.write(0x00);
    }

    public Serializer start(int tag) {
        int page = tag >> 6;
        if (page != mPage) {
            mOut.write(SWITCH_PAGE);
            mOut.write(page);
            mPage = page;
        }
        mOut.write((tag & 0x3F) | CONTENT);
        mOpen.push(tag);
        return this;
    }

    public Serializer end() throws IOException {
        if (mOpen.isEmpty()) {
            throw new IOException("No open tag to end");
        }
        mOpen.pop();
        mOut.write(END);
        return this;
    }

    public Serializer text(String value) {
        mOut.write(STR_I);
        byte[] bytes = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
        mOut.write(bytes, 0, bytes.length);
        mOut.write(0x00);
        return this;
    }

    public Serializer data(int tag, String value) throws IOException {
        return start(tag).text(value).end();
    }

    public void done() throws IOException {
        if (!mOpen.isEmpty()) {
            throw new IOException("Unclosed tag " + mOpen.peek());
        }
    }

    public byte[] toByteArray() {
        return mOut.toByteArray();
    }
}
