package device.support.model;

import java.util.List;

/**
 * A named group of keywords, each compared with the device's model, brand or device name
 * (by the list it is in).
 */
public class SupportGroup {
    public String name;
    /**
     * Stays null when the group's JSON has no keywords field.
     */
    public List<String> keywords;
}
