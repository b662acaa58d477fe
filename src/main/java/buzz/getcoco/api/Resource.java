/*
 * Holds a device's capabilities, at most one per CapabilityId, built from what the network reports
 * and looked up by id; getCapability returns null for an id never created.
 */
package buzz.getcoco.api;

import java.util.EnumMap;

public class Resource {
    private final Device parent;
    private final EnumMap<CapabilityId, Capability> capabilityMap = new EnumMap<>(CapabilityId.class);

    public Resource(Device parent) {
        this.parent = parent;
    }

    public Device getParent() {
        return parent;
    }

    public Capability getCapability(CapabilityId capabilityId) {
        return capabilityMap.get(capabilityId);
    }

    /**
     * Creates and keeps the capability that the network reports for this resource.
     *
     * @param commandIds the numbers of the commands reported for it
     */
    public Capability createCapability(CapabilityId capabilityId, int handle, int... commandIds) {
        Capability capability;

        // The default branch shares the media-stream case, so any id not matched above gets a
        // CapabilityMediaStreaming.
        switch (capabilityId) {
            case COCO_STD_CAP_IMAGE_CONTROL:
                capability = new CapabilityImageControl(handle, this);
                break;
            case COCO_STD_CAP_KEY_PRESS_SENSING:
                capability = new CapabilityKeyPressSensing(handle, this);
                break;
            case COCO_STD_CAP_LEVEL_CTRL:
                capability = new CapabilityLevel(handle, this);
                break;
            case COCO_STD_CAP_MEDIA_STREAM:
            default:
                capability = new CapabilityMediaStreaming(handle, this);
                break;
        }

        // Duplicate numbers collapse in the set; with no numbers passed, supports(null) on the new
        // capability is false.
        for (int commandId : commandIds) {
            capability.supportedCommands.add(commandId);
        }

        // Creating the same id again replaces the earlier capability, so getCapability returns the
        // newest one.
        capabilityMap.put(capabilityId, capability);
        return capability;
    }
}
