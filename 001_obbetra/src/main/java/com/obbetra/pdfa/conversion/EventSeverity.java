package com.obbetra.pdfa.conversion;

/**
 * Values rise with severity, from INFORMATION at 1 to ERROR at 3.
 */
public enum EventSeverity
{
    
    /**
     * Indicates that the event is informational only
     */
    INFORMATION(1),
    
    /**
     * Indicates that the event may unintentionally change its meaning/presentation
     */
    WARNING(2),
    
    /**
     * Indicates that the event will intentionally change its meaning/presentation
     */
    ERROR(3);
    
    private int value;
    
    EventSeverity(int value) { 
        this.value = value;
    }
    
    /**
     * Only 1 to 3 map to a constant; 0 or any other value throws.
     */
    public static EventSeverity fromValue(int value) {
      switch (value) {
        case 1:
          return INFORMATION;
        case 2:
          return WARNING;
        case 3:
          return ERROR;
        default:
          throw new IllegalArgumentException("Unknown value for EventSeverity: "
                                             + value);
      }
    }
    
    public int getValue() {
        return value;
    }
}
