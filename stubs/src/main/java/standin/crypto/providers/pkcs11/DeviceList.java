// Part of the stand-in for the native libraries: the devices of a PKCS#11 module.
package standin.crypto.providers.pkcs11;

import java.util.List;
import standin.Failure;
import standin.ListObj;

/** Stand-in for com.obbetra.crypto.providers.pkcs11.DeviceList: a read-only list of devices. */
public class DeviceList extends ListObj {

    DeviceList(List<Device> devices) {
        super(devices, true);
    }

    /** The one device; not found where there are none or several. */
    public Device getSingleNative() {
        List<Object> devices = items();
        if (devices.size() != 1)
            throw new Failure(Failure.NOT_FOUND, devices.isEmpty() ? "No device is available." : devices.size() + " devices are available, not one.");
        return (Device) devices.get(0);
    }
}
