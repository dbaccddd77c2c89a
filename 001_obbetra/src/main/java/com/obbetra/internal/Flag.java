package com.obbetra.internal;

/** Represents a flag within an enum set. */
public interface Flag {

    /** Gets the flag value used for this element. */
    int getFlag();
}
