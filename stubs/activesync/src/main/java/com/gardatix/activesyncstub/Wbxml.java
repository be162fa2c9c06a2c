/*
 * Part of the Exchange ActiveSync stand-in (README, "Stand-ins"): reads and writes the WBXML bodies
 * of its commands. A tag is its code page times 64 plus its token.
 */
package com.gardatix.activesyncstub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Wbxml {
    final int tag;
    String text = "";
    final List<Wbxml> children = new ArrayList<>();

    Wbxml(int tag) {
        this.tag = tag;
    }

    Wbxml add(Wbxml child) {
        children.add(child);
        return this;
    }

    static Wbxml leaf(int tag, String text) {
        Wbxml element = new Wbxml(tag);
        element.text = text;
        return element;
    }

    /** The text of the first descendant with the tag, or null. */
    String textOf(int wanted) {
        for (Wbxml child : children) {
            if (child.tag == wanted) {
                return child.text;
            }
            String found = child.textOf(wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static Wbxml parse(byte[] bytes) {
        int[] at = {4}; // version, public id, charset, empty string table
        Wbxml root = new Wbxml(-1);
        read(bytes, at, root, new int[] {0});
        return root;
    }

    private static void read(byte[] bytes, int[] at, Wbxml parent, int[] page) {
        while (at[0] < bytes.length) {
            int token = bytes[at[0]++] & 0xFF;
            if (token == 0x00) {
                page[0] = bytes[at[0]++] & 0xFF;
            } else if (token == 0x01) {
                return;
            } else if (token == 0x03) {
                int end = at[0];
                while (bytes[end] != 0) {
                    end++;
                }
                parent.text += new String(bytes, at[0], end - at[0], StandardCharsets.UTF_8);
                at[0] = end + 1;
            } else {
                Wbxml element = new Wbxml(page[0] * 64 + (token & 0x3F));
                parent.children.add(element);
                if ((token & 0x40) != 0) {
                    read(bytes, at, element, page);
                }
            }
        }
    }

    byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {0x03, 0x01, 0x6A, 0x00});
        write(out, new int[] {0});
        return out.toByteArray();
    }

    private void write(ByteArrayOutputStream out, int[] page) {
        if (tag / 64 != page[0]) {
            page[0] = tag / 64;
            out.write(0x00);
            out.write(page[0]);
        }
        out.write((tag % 64) | 0x40);
        if (!text.isEmpty()) {
            out.write(0x03);
            out.writeBytes(text.getBytes(StandardCharsets.UTF_8));
            out.write(0x00);
        }
        for (Wbxml child : children) {
            child.write(out, page);
        }
        out.write(0x01);
    }
}
