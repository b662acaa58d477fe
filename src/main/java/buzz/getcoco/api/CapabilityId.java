/*
 * Capability kinds; a Resource keeps at most one capability per kind.
 */
package buzz.getcoco.api;

public enum CapabilityId {
    COCO_STD_CAP_IMAGE_CONTROL,
    COCO_STD_CAP_KEY_PRESS_SENSING,
    COCO_STD_CAP_LEVEL_CTRL,
    COCO_STD_CAP_MEDIA_STREAM
}
