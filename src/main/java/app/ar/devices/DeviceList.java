/*
 * Holds the parsed entries of one AR engine section.
 */
package app.ar.devices;

import java.util.ArrayList;

public class DeviceList {
    public ArrayList<DeviceModels> devices;
}
