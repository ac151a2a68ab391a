package app.ui.system;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import app.util.CommonUtils;

/**
 * Facts about this computer that the login carries.
 */
public class SystemInfo {

    /**
     * @return the hardware address of the first network card, or the host name
     */
    public static String getComputerSerial() {
        try {
            for (NetworkInterface card : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = card.getHardwareAddress();
                // Skips loopback cards and cards without a hardware address; the first remaining
                // card in enumeration order wins.
                if (address != null && address.length > 0 && !card.isLoopback()) {
                    return CommonUtils.bytesToHex(address);
                }
            }
            // Used only when no card has a hardware address.
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            // Any failure, including a failed host name lookup, gives the empty string.
            return "";
        }
    }

    public static String getComputerOS() {
        return System.getProperty("os.name") + " " + System.getProperty("os.version");
    }
}
