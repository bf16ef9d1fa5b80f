package eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary;

/**
 * Enum represents the transmission type of receive Process data object, whether the data is synchronous, event-driven etc.
 *
 */
public enum ErxPDOType {
    SYNCHRONOUS("Synchronous", (byte) 0x00),
    EVENT_DRIVEN_MANUFACTURER("Event-driven (manufacturer-specific)", (byte) 0xFE),
    EVENT_DRIVEN_PROFILE("Event-driven (profile-specific)", (byte) 0xFF);

    private String description;
    private byte value;

    /**
     * Constructor that defines enum value.
     *
     * @param description String description of the value to show it in gui
     * @param value       byte value that identifies type of parameter
     */
    private ErxPDOType(String description, byte value) {
        this.description = description;
        this.value = value;
    }

    @Override
    public String toString() {
        return description;
    }

    /**
     * @return value of the object (used for comparison)
     */
    public byte getValue() {
        return value;
    }

    /**
     * @return the type with the given value, otherwise null
     */
    public static ErxPDOType findByValue(byte value) {
        ErxPDOType result = null;
        for (ErxPDOType item : ErxPDOType.values()) {
            if (item.getValue() == value) {
                result = item;
                break;
            }
        }
        return result;
    }

}
