package device.support.model;

import java.util.List;

/**
 * A named group of keywords, each compared with the device model.
 */
public class SupportGroup {
    public String name;
    public List<String> keywords;
}
