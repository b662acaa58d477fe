/*
 * Declares the key-press sensing capability's attribute ids, command ids and scene values. Each is
 * an enum converted to and from native integers by shifting the ordinal by one. The capability has
 * no commands beyond its MIN and MAX bounds, so creating a command from an incoming id only ever
 * yields one of those two.
 */
package buzz.getcoco.api;

import com.google.gson.JsonElement;

public class CapabilityKeyPressSensing extends Capability {
    public static final CapabilityId ID = CapabilityId.COCO_STD_CAP_KEY_PRESS_SENSING;
    public enum AttributeId implements Capability.AttributeId {
        COCO_STD_ATTR_KEYPRESS_MIN,
        COCO_STD_ATTR_KEYPRESS_SCENE_ID,
        COCO_STD_ATTR_KEYPRESS_SCENE_KEY,
        COCO_STD_ATTR_KEYPRESS_DISARM_FLAG,
        COCO_STD_ATTR_KEYPRESS_ARM_DAY_FLAG,
        COCO_STD_ATTR_KEYPRESS_ARM_NIGHT_FLAG,
        COCO_STD_ATTR_KEYPRESS_ARM_ALL_FLAG,
        COCO_STD_ATTR_KEYPRESS_PANIC_FLAG,
        COCO_STD_ATTR_KEYPRESS_EMERGENCY_FLAG,
        COCO_STD_ATTR_KEYPRESS_MAX;

        private static final int offset = -1;

        public static AttributeId getEnum (int value)
        {
            // Adding one to the native id selects the ordinal. For example, getEnum(0) gives
            // SCENE_ID, getEnum(7) gives EMERGENCY_FLAG, and getEnum(8) or above gives MAX.
            value -= offset;
            if (0 >= value) {
                return COCO_STD_ATTR_KEYPRESS_MIN;
            } else if (value >= values().length) {
                return COCO_STD_ATTR_KEYPRESS_MAX;
            } else {
                return values()[value];
            }
        }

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
        KEYPRESS_MIN,
        KEYPRESS_MAX;

        private static final int offset = -1;

        public static CommandId getEnum (int value)
        {
            // With only two constants, -1 or lower maps to KEYPRESS_MIN, and every id from 0
            // upward maps to KEYPRESS_MAX.
            value -= offset;
            if (0 >= value) {
                return KEYPRESS_MIN;
            } else if (value >= values().length) {
                return KEYPRESS_MAX;
            } else {
                return values()[value];
            }
        }

        public int getInt() {
            return ordinal() + offset;
        }
    }

    /**
     * Scene values implement no interface but use the same shift: getEnum(0) gives SINGLE,
     * getEnum(5) gives HOLD, getEnum(6) gives RELEASE, and 7 or above gives MAX.
     */
    public enum KeyPressScene {
        KEYPRESS_SCENE_MIN,
        KEYPRESS_SCENE_SINGLE,
        KEYPRESS_SCENE_DOUBLE,
        KEYPRESS_SCENE_TRIPLE,
        KEYPRESS_SCENE_QUAD,
        KEYPRESS_SCENE_QUINT,
        KEYPRESS_SCENE_HOLD,
        KEYPRESS_SCENE_RELEASE,
        KEYPRESS_SCENE_MAX;
        private static final int offset = -1;

        public static KeyPressScene getEnum (int value)
        {
            value -= offset;
            if (0 >= value) {
                return KEYPRESS_SCENE_MIN;
            } else if (value >= values().length) {
                return KEYPRESS_SCENE_MAX;
            } else {
                return values()[value];
            }
        }

        /**
         * Inverse of getEnum, so SINGLE returns 0 and RELEASE returns 6.
         */
        public int getInt()
        {
            return ordinal() + offset;
        }
    }
    protected CapabilityKeyPressSensing(int handle, Resource parent) {
        super(handle, parent);
    }

    @Override
    public boolean supports(CommandIdInterface commandId) {
        // A command id from another capability fails the type check before the base class is
        // asked. A null id is left for the base class to decide.
        return (null == commandId || commandId instanceof CapabilityKeyPressSensing.CommandId) && super.supports(commandId);
    }

    protected Command<?> extendedCreateCommand (int commandId, JsonElement params)
    {
        // params is ignored, and because the id goes through getEnum, the result is always a bare
        // Command holding KEYPRESS_MIN or KEYPRESS_MAX.
        return new Command<>(CommandId.getEnum(commandId));
    }
}
