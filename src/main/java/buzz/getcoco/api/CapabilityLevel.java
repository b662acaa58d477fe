/*
 * Models the level-control capability, whose commands set a percentage level, with or without
 * on/off handling, or fetch the current level. setLevel, setLevelOnOff and fetchLevel each build a
 * command, fill its fields, hand it to sendResourceCommand and return that same object.
 * extendedCreateCommand works the other way: it turns a native command id and JSON parameters into
 * Level or LevelOnOff through Gson. The transition and level fields shared by both are held in
 * LevelCommand.
 */
package buzz.getcoco.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class CapabilityLevel extends Capability {
    public static final CapabilityId ID = CapabilityId.COCO_STD_CAP_LEVEL_CTRL;

    public enum AttributeId implements Capability.AttributeId {
        COCO_STD_ATTR_LEVEL_MIN,
        COCO_STD_ATTR_LEVEL_PCT,
        COCO_STD_ATTR_LEVEL_MAX;

        private static final int offset = -1;

        public static AttributeId getEnum (int value)
        {
            // getEnum(0) gives LEVEL_PCT, and any id of 1 or more gives LEVEL_MAX, because the
            // native id is one below the ordinal.
            value -= offset;
            if (0 >= value) {
                return COCO_STD_ATTR_LEVEL_MIN;
            } else if (value >= values().length) {
                return COCO_STD_ATTR_LEVEL_MAX;
            } else {
                return values()[value];
            }
        }

        public int getInt()
        {
            return ordinal() + offset;
        }

        @Override
        public CapabilityId getCapabilityId() {
            return ID;
        }
    }

    public enum CommandId implements CommandIdInterface {
        LEVEL_MIN,
        SET_LEVEL,
        SET_LEVEL_WITH_ON_OFF,
        FETCH_LEVEL,
        LEVEL_MAX;

        private static final int offset = -1;

        public static CommandId getEnum (int value)
        {
            // Native ids 0 to 2 map to SET_LEVEL, SET_LEVEL_WITH_ON_OFF and FETCH_LEVEL. Ids of 3
            // or more clamp to LEVEL_MAX, and -1 or less clamps to LEVEL_MIN.
            value -= offset;
            if (0 >= value) {
                return LEVEL_MIN;
            } else if (value >= values().length) {
                return LEVEL_MAX;
            } else {
                return values()[value];
            }
        }

        public int getInt()
        {
            return ordinal() + offset;
        }
    }

    protected CapabilityLevel(int handle, Resource parent) {
        super(handle, parent);
    }

    @Override
    public boolean supports(CommandIdInterface commandId) {
        return (null == commandId || commandId instanceof CapabilityLevel.CommandId) && super.supports(commandId);
    }

    protected Command<?> extendedCreateCommand (int commandId, JsonElement params) {

        // A new Gson is built from the shared builder each time, so adapters registered on it are
        // applied.
        Gson gson = Command.GSON_BUILDER.create();
        CommandId id = CommandId.getEnum(commandId);
        Command<CommandId> command;
        // FETCH_LEVEL and out-of-range ids carry no fields, so they fall to the default branch and
        // produce a bare Command.
        switch (id) {
            case SET_LEVEL: {
                command = gson.fromJson(params, CapabilityLevel.Level.class);
            }
            break;
            case SET_LEVEL_WITH_ON_OFF: {
                command = gson.fromJson(params, CapabilityLevel.LevelOnOff.class);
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
     * Holds the fields that both set commands serialize: useDefaultTransTimeFlag, levelPct and
     * transitionTimeMs. The constructors leave these fields at false and 0 until a caller or Gson
     * fills them.
     */
    public static class LevelCommand extends Command<CapabilityLevel.CommandId>
    {
        LevelCommand(CapabilityLevel.CommandId commandId, long timeout) {
            super(commandId, timeout);
        }
        LevelCommand(CapabilityLevel.CommandId commandId) {
            super(commandId);
        }

        @SerializedName("useDefaultTransTimeFlag") public boolean useDefaultTransitionTime;
        @SerializedName("levelPct") public int levelPct;
        @SerializedName("transitionTimeMs") public int transitionTime;
    }

    public static class Level extends CapabilityLevel.LevelCommand {

        /**
         * No-argument constructor that lets Gson build a Level with the SET_LEVEL id already set.
         * Code outside the package uses the boolean constructor instead.
         */
        Level() {
            super(CapabilityLevel.CommandId.SET_LEVEL);
        }
        public Level(boolean useDefaultTransitionTime) {
            super(CapabilityLevel.CommandId.SET_LEVEL);
            this.useDefaultTransitionTime = useDefaultTransitionTime;
        }
    }

    public static class LevelOnOff extends CapabilityLevel.LevelCommand {

        LevelOnOff() {
            super(CapabilityLevel.CommandId.SET_LEVEL_WITH_ON_OFF);
        }
        public LevelOnOff(boolean useDefaultTransitionTime) {
            super(CapabilityLevel.CommandId.SET_LEVEL_WITH_ON_OFF);
            this.useDefaultTransitionTime = useDefaultTransitionTime;
        }

        /**
         * Serialized as restoreLevelFlag, alongside the inherited level and transition fields.
         */
        @SerializedName("restoreLevelFlag") public boolean restoreLevel;
    }

    public Command<CapabilityLevel.CommandId> setLevel(int level, boolean useDefaultTransitionTime, int transitionTime, Object context) throws Exception
    {
        // The fields are filled before sendResourceCommand, so they are set when the command goes
        // out. transitionTime is copied even when useDefaultTransitionTime is true. An exception
        // from the send propagates, and then no command is returned.
        CapabilityLevel.Level command = new CapabilityLevel.Level(useDefaultTransitionTime);
        command.levelPct = level;
        command.transitionTime = transitionTime;
        sendResourceCommand(command, context);

        return command;
    }

    public Command<CapabilityLevel.CommandId> fetchLevel(Object context) throws Exception
    {
        // A bare Command carries only the FETCH_LEVEL id, with no level or transition fields.
        Command<CapabilityLevel.CommandId> command = new Command<>(CapabilityLevel.CommandId.FETCH_LEVEL);
        sendResourceCommand(command, context);

        return command;
    }

    public Command<CapabilityLevel.CommandId> setLevelOnOff(int level, boolean useDefaultTransitionTime, int transitionTime, boolean restore, Object context) throws Exception
    {
        // Same steps as setLevel, plus restore copied into restoreLevelFlag.
        CapabilityLevel.LevelOnOff command = new CapabilityLevel.LevelOnOff(useDefaultTransitionTime);
        command.levelPct = level;
        command.transitionTime = transitionTime;
        command.restoreLevel = restore;
        sendResourceCommand(command, context);

        return command;
    }
}
