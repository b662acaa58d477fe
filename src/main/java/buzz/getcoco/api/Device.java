package buzz.getcoco.api;

/**
 * With no fields, two devices differ only by identity.
 */
public class Device {

    /**
     * @return one free channel port of this device per type asked, or null when not enough are free
     */
    public int[] getAvailableChannelPorts(int numPortsPerType) {
        return Native.getAvailableChannelPorts(this, numPortsPerType);
    }
}
