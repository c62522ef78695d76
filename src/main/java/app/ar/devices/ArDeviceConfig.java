/*
 * Parses a JSON string into lists of device model names for three AR engine sections:
 * HUAWEIAREngine, SenseAR and ARCore. Each entry in a section's "devices" array becomes one
 * DeviceModels holding that entry's "modelname" strings. The sections are read in that fixed
 * order. A JSONException stops parsing, prints a stack trace and still returns the partly filled
 * config.
 */
package app.ar.devices;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArDeviceConfig {
    public DeviceList huaweiDevices;
    public DeviceList arCoreDevices;
    public DeviceList senseArDevices;

    /**
     * The three DeviceList holders are created first, so they are never null, but each holder's
     * devices list stays null until its section is parsed. Example: if "SenseAR" is absent,
     * huaweiDevices.devices is filled, the exception is caught, and senseArDevices.devices and
     * arCoreDevices.devices remain null.
     */
    public static ArDeviceConfig parse(String jsonStr) {
        ArDeviceConfig deviceConfig = new ArDeviceConfig();
        deviceConfig.arCoreDevices = new DeviceList();
        deviceConfig.huaweiDevices = new DeviceList();
        deviceConfig.senseArDevices = new DeviceList();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonStr);
            final JSONObject huaweiObject = jsonObject.getJSONObject("HUAWEIAREngine");
            final JSONArray huaweiArray = huaweiObject.getJSONArray("devices");
            deviceConfig.huaweiDevices.devices = new ArrayList<>();
            for (int i = 0; i < huaweiArray.length(); i++) {
                final JSONObject obj = huaweiArray.getJSONObject(i);
                final DeviceModels deviceModels = new DeviceModels();
                // Read only so that a missing field throws; the values are not kept
                obj.getString("brand");
                obj.getString("devicename");
                final JSONArray modelNameArray = obj.getJSONArray("modelname");
                // An entry with an empty modelname array still adds a DeviceModels, with an empty
                // models list.
                deviceModels.models = new ArrayList<>();
                for (int j = 0; j < modelNameArray.length(); j++) {
                    deviceModels.models.add(modelNameArray.getString(j));
                }
                deviceConfig.huaweiDevices.devices.add(deviceModels);
            }
            // Same shape as the Huawei section; a missing brand, devicename or modelname in any
            // entry aborts every later section.
            final JSONObject senseArObject = jsonObject.getJSONObject("SenseAR");
            final JSONArray senseArArray = senseArObject.getJSONArray("devices");
            deviceConfig.senseArDevices.devices = new ArrayList<>();
            for (int i = 0; i < senseArArray.length(); i++) {
                final JSONObject obj = senseArArray.getJSONObject(i);
                final DeviceModels deviceModels = new DeviceModels();
                obj.getString("brand");
                obj.getString("devicename");
                final JSONArray modelNameArray = obj.getJSONArray("modelname");
                deviceModels.models = new ArrayList<>();
                for (int j = 0; j < modelNameArray.length(); j++) {
                    deviceModels.models.add(modelNameArray.getString(j));
                }
                deviceConfig.senseArDevices.devices.add(deviceModels);
            }
            final JSONObject coreObject = jsonObject.getJSONObject("ARCore");
            final JSONArray coreArray = coreObject.getJSONArray("devices");
            deviceConfig.arCoreDevices.devices = new ArrayList<>();
            for (int i = 0; i < coreArray.length(); i++) {
                final JSONObject obj = coreArray.getJSONObject(i);
                final DeviceModels deviceModels = new DeviceModels();
                obj.getString("brand");
                obj.getString("devicename");
                final JSONArray modelNameArray = obj.getJSONArray("modelname");
                deviceModels.models = new ArrayList<>();
                for (int j = 0; j < modelNameArray.length(); j++) {
                    deviceModels.models.add(modelNameArray.getString(j));
                }
                deviceConfig.arCoreDevices.devices.add(deviceModels);
            }
        } catch (JSONException e) {
            // Callers get no error signal, so they must check for null devices lists.
            e.printStackTrace();
        }

        return deviceConfig;
    }
}
