/*
 * Defines the image-control capability: enums that convert between native integer ids and Java
 * constants, and command classes for the text overlay, flip and mirror. An incoming command id and
 * its JSON parameters enter through extendedCreateCommand. There CommandId.getEnum resolves the
 * id, and Gson fills the matching class for the three commands that carry fields. Each enum keeps
 * its MIN sentinel at ordinal 0, so a native id is always one below its ordinal.
 */
package buzz.getcoco.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class CapabilityImageControl extends Capability {
    public static final CapabilityId ID = CapabilityId.COCO_STD_CAP_IMAGE_CONTROL;

    public enum AttributeId implements Capability.AttributeId {
        COCO_STD_ATTR_IMAGE_CTRL_MIN,
        COCO_STD_ATTR_IMAGE_CTRL_AF_MODE_FLAG,
        COCO_STD_ATTR_IMAGE_CTRL_AE_MODE_FLAG,
        COCO_STD_ATTR_IMAGE_CTRL_AWB_MODE_FLAG,
        COCO_STD_ATTR_IMAGE_CTRL_ZOOM_TYPE,
        COCO_STD_ATTR_IMAGE_CTRL_IR_CUT_MODE_TYPE,
        COCO_STD_ATTR_IMAGE_CTRL_IMG_PRESET_TYPE,
        COCO_STD_ATTR_IMAGE_CTRL_IMG_HUE_PCT,
        COCO_STD_ATTR_IMAGE_CTRL_IMG_SATURATION_PCT,
        COCO_STD_ATTR_IMAGE_CTRL_IMG_CONTRAST_PCT,
        COCO_STD_ATTR_IMAGE_CTRL_IMG_BRIGHTNESS_PCT,
        COCO_STD_ATTR_IMAGE_CTRL_IMG_FLIP_FLAG,
        COCO_STD_ATTR_IMAGE_CTRL_IMG_MIRROR_FLAG,
        COCO_STD_ATTR_IMAGE_CTRL_IMG_TEXT,
        COCO_STD_ATTR_IMAGE_CTRL_IMG_TEXT_X_POSITION,
        COCO_STD_ATTR_IMAGE_CTRL_IMG_TEXT_Y_POSITION,
        COCO_STD_ATTR_IMAGE_CTRL_MAX,
        COCO_STD_ATTR_IMAGE_CTRL_UNBOUND;

        private static final int offset = -1;

        public static AttributeId getEnum (int value)
        {
            // Subtracting the offset of -1 adds one, which turns a native id into an ordinal. For
            // example, getEnum(0) gives AF_MODE_FLAG at ordinal 1, -1 or lower gives MIN, and 17
            // or higher gives MAX.
            value -= offset;
            if (0 >= value) {
                return COCO_STD_ATTR_IMAGE_CTRL_MIN;
            } else if (value >= values().length) {
                return COCO_STD_ATTR_IMAGE_CTRL_MAX;
            } else {
                return values()[value];
            }
        }

        /**
         * Inverse of getEnum: AF_MODE_FLAG at ordinal 1 returns 0, and TEXT_Y_POSITION at ordinal
         * 15 returns 14.
         */
        @Override
        public int getInt() {
            return ordinal() + offset;
        }

        @Override
        public CapabilityId getCapabilityId() {
            return ID;
        }
    }

    public enum CommandId implements CommandIdInterface {
        MIN,
        SET_AF_MODE,
        SET_AE_MODE,
        SET_AWB_MODE,
        SET_ZOOM,
        SET_IR_CUT_MODE,
        SET_PRESET,
        SET_HUE,
        SET_SATURATION,
        SET_CONTRAST,
        SET_BRIGHTNESS,
        SET_FLIP,
        SET_MIRROR,
        SET_TEXT,
        MAX,
        UNBOUND;

        private static final int offset = -1;

        public static CommandId getEnum (int value)
        {
            // Same shift as the attribute ids: getEnum(11) lands on ordinal 12, SET_MIRROR, and
            // getEnum(12) lands on SET_TEXT.
            value -= offset;
            if (0 >= value) {
                return MIN;
            } else if (value >= values().length) {
                return MAX;
            } else {
                return values()[value];
            }
        }

        public int getInt() {
            return ordinal() + offset;
        }
    }

    protected CapabilityImageControl(int handle, Resource parent) {
        super(handle, parent);
    }

    /**
     * Only this capability's own command enum, or null, passes the type check, and the base class
     * must still agree.
     */
    @Override
    public boolean supports(CommandIdInterface commandId) {
        return (null == commandId || commandId instanceof CapabilityImageControl.CommandId) && super.supports(commandId);
    }

    protected Command<?> extendedCreateCommand (int commandId, JsonElement params) {

        // A fresh Gson is built from the shared builder on every call, so any type adapter
        // registered on that builder is in effect.
        Gson gson = Command.GSON_BUILDER.create();
        CommandId id = CommandId.getEnum(commandId);
        Command<CommandId> command;
        // The default branch ignores params and builds a Command holding only the id, including
        // MIN or MAX for an out-of-range id.
        switch (id) {
            case SET_TEXT: {
                command = gson.fromJson(params, CapabilityImageControl.SetText.class);
            }
            break;
            case SET_FLIP: {
                command = gson.fromJson(params, CapabilityImageControl.SetFlip.class);
            }
            break;
            case SET_MIRROR: {
                command = gson.fromJson(params, CapabilityImageControl.SetMirror.class);
            }
            break;
            default: {
                command = new Command<>(id);
            }
            break;
        }

        return command;
    }

    /**
     * The JSON keys text, xPosition and yPosition fill text, x and y. The no-argument constructor
     * fixes the id to SET_TEXT, so instances built by Gson carry the right id.
     */
    public static class SetText extends Command<CapabilityImageControl.CommandId> {
        public SetText() {
            super(CapabilityImageControl.CommandId.SET_TEXT);
        }

        @SerializedName("text")
        public String text;
        @SerializedName("xPosition")
        public int x;
        @SerializedName("yPosition")
        public int y;
    }

    /**
     * Mirror and flip both read the single JSON key onFlag. Only the id that each constructor sets
     * tells them apart.
     */
    public static class SetMirror extends Command<CapabilityImageControl.CommandId> {
        public SetMirror() {
            super(CapabilityImageControl.CommandId.SET_MIRROR);
        }

        @SerializedName("onFlag")
        public boolean enable;
    }

    public static class SetFlip extends Command<CapabilityImageControl.CommandId> {
        public SetFlip() {
            super(CapabilityImageControl.CommandId.SET_FLIP);
        }

        @SerializedName("onFlag")
        public boolean enable;
    }
}
