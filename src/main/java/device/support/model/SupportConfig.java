package device.support.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * The AR support list of assets/support.json: groups of model, brand and device keywords.
 */
public class SupportConfig {
    public Groups modelGroups;
    public Groups brandGroups;
    public Groups deviceGroups;

    public static class Groups {
        public List<SupportGroup> groups;
    }

    public static SupportConfig fromJson(String json) {
        // fastjson fills the public fields by name; a group absent from the JSON stays null.
        return JSON.parseObject(json, SupportConfig.class);
    }
}
