package com.gardatix.pinpoint.library.gal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An element read from an ActiveSync WBXML document (the form {@link Serializer} writes): its
 * tag number (page times 64 plus token), text and children.
 */
public class WbxmlElement {
    public final int tag;
    public String text = "";
    public final List<WbxmlElement> children = new ArrayList<>();

    private WbxmlElement(int tag) {
        this.tag = tag;
    }

    /** The first descendant with the tag, or null. */
    public WbxmlElement find(int wantedTag) {
        for (WbxmlElement child : children) {
            if (child.tag == wantedTag) {
                return child;
            }
            WbxmlElement found = child.find(wantedTag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Every descendant with the tag, in document order. */
    public List<WbxmlElement> findAll(int wantedTag, List<WbxmlElement> into) {
        for (WbxmlElement child : children) {
            if (child.tag == wantedTag) {
                into.add(child);
            }
            child.findAll(wantedTag, into);
        }
        return into;
    }

    /** The text of the first descendant with the tag, or null. */
    public String textOf(int wantedTag) {
        WbxmlElement found = find(wantedTag);
        return found == null ? null : found.text;
    }

    /** Reads a whole document; the root returned has tag -1 and holds the top element. */
    public static WbxmlElement parse(byte[] bytes) throws IOException {
        Reader reader = new Reader(bytes);
        reader.next(); // version
        readMultiByte(reader); // public id
        readMultiByte(reader); // charset
        int tableLength = readMultiByte(reader);
        reader.position += tableLength;
        WbxmlElement root = new WbxmlElement(-1);
        readContent(reader, root, 0);
        return root;
    }

    private static int readContent(Reader reader, WbxmlElement parent, int page) throws IOException {
        while (reader.position < reader.bytes.length) {
            int token = reader.next();
            if (token == Serializer.SWITCH_PAGE) {
                page = reader.next();
            } else if (token == Serializer.END) {
                return page;
            } else if (token == Serializer.STR_I) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                int b;
                while ((b = reader.next()) != 0) {
                    text.write(b);
                }
                parent.text += new String(text.toByteArray(), StandardCharsets.UTF_8);
            } else if (token == 0xC3) { // OPAQUE
                int length = readMultiByte(reader);
                parent.text += new String(reader.bytes, reader.position, length, StandardCharsets.UTF_8);
                reader.position += length;
            } else {
                WbxmlElement element = new WbxmlElement((page << 6) | (token & 0x3F));
                parent.children.add(element);
                if ((token & Serializer.CONTENT) != 0) {
                    page = readContent(reader, element, page);
                }
            }
        }
        return page;
    }

    private static int readMultiByte(Reader reader) throws IOException {
        int value = 0;
        int b;
        do {
            b = reader.next();
            value = (value << 7) | (b & 0x7F);
        } while ((b & 0x80) != 0);
        return value;
    }

    private static class Reader {
        final byte[] bytes;
        int position;

        Reader(byte[] bytes) {
            this.bytes = bytes;
        }

        int next() throws IOException {
            if (position >= bytes.length) {
                throw new IOException("Truncated WBXML");
            }
            return bytes[position++] & 0xFF;
        }
    }
}
