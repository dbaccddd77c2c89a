package com.obbetra.pdf;

/// <summary>
/// XfaType describes the XFA state of a document.
/// </summary>
public enum XfaType {
    /// <summary>
    /// No XFA forms are included in this document.
    /// </summary>
    NO_XFA(0),

    /// <summary>
    /// The document contains XFA forms that are not rendered and cannot be rendered.
    /// </summary>
    XFA_NEEDS_RENDERING(1),

    /// <summary>
    /// The document contains XFA forms that are not rendered but can be rendered.
    /// </summary>
    XFA_RENDERED(2);

    /**
     * The native code of the state; it must match the cases in fromValue.
     */
    private int value;

    private XfaType(int value) {
        this.value = value;
    }

    /// <summary>
    /// Translate from native value.
    /// </summary>
    public static XfaType fromValue(int value) {
        // Only 0, 1 and 2 are accepted. Any other native value throws IllegalArgumentException
        // instead of falling back to a default.
        switch (value) {
            case 0:
                return NO_XFA;
            case 1:
                return XFA_NEEDS_RENDERING;
            case 2:
                return XFA_RENDERED;
        }
        throw new IllegalArgumentException("Unknown value for XfaType: " + value);
    }

    /// <summary>
    /// Translate to native value.
    /// </summary>
    public int getValue() {
        return value;
    }

}
