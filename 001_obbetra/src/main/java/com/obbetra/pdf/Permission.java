/*
 * Maps each document permission to a single-bit mask returned by getFlag. A set of permissions is
 * the bitwise OR of its flags: PRINT and COPY give 4 | 16 = 20. A permission is present when its
 * flag ANDed with the combined value is nonzero, e.g. 20 & 8 = 0, so MODIFY is absent.
 */
package com.obbetra.pdf;

import com.obbetra.internal.Flag;

/**
 * The permissions of an encrypted document. Each flag is the bit of the PDF /P entry that grants
 * the permission.
 */
public enum Permission implements Flag {
    /**
     * Print the document (bit 3).
     */
    PRINT(4),

    /**
     * Modify the contents of the document (bit 4).
     */
    MODIFY(8),

    /**
     * Copy or extract text and graphics (bit 5).
     */
    COPY(16),

    /**
     * Add or modify annotations and fill in form fields (bit 6).
     */
    ANNOTATE(32),

    /**
     * Fill in existing form fields, including signature fields (bit 9).
     */
    FILL_FORMS(256),

    /**
     * Extract text and graphics in support of accessibility (bit 10).
     */
    SUPPORT_DISABILITIES(512),

    /**
     * Assemble the document: insert, rotate or delete pages, create bookmarks and thumbnails (bit 11).
     */
    ASSEMBLE(1024),

    /**
     * Print in high quality (bit 12).
     */
    DIGITAL_PRINT(2048);

    /**
     * Each value is a single bit of /P, so several permissions combine into one int.
     */
    private int value;

    /**
     * Each constant passes its mask once here, and nothing changes it afterwards.
     */
    private Permission(int value) {
        this.value = value;
    }

    @Override
    public int getFlag() {
        return value;
    }
}
