/*
 * Holds the model name strings of one device entry.
 */
package app.ar.devices;

import java.util.ArrayList;

public class DeviceModels {
    public ArrayList<String> models;
}
