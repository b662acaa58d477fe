package buzz.getcoco.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.HashSet;

/**
 * A capability belongs to one Resource, and Native sees it only through handle; supportedCommands
 * is filled in by Resource.createCapability.
 */
public abstract class Capability {

    public interface AttributeId {
        int getInt();

        CapabilityId getCapabilityId();
    }

    final int handle;
    private final Resource parent;
    // numbers of the commands that the resource reports for this capability
    final HashSet<Integer> supportedCommands = new HashSet<>();

    protected Capability(int handle, Resource parent) {
        this.handle = handle;
        this.parent = parent;
    }

    public Resource getParent() {
        return parent;
    }

    /**
     * @param commandId null asks whether the resource reports any command of this capability
     */
    public boolean supports(CommandIdInterface commandId) {
        // Only the number is checked, so an empty set refuses every command, and null as well.
        return (null == commandId) ? !supportedCommands.isEmpty() : supportedCommands.contains(commandId.getInt());
    }

    public <T extends CommandIdInterface> void sendResourceCommand(Command<T> command, Object context) {
        // This runs before serialising, so a command that is refused never reaches Native and
        // nothing is recorded for it.
        interceptCommand(command);
        // A new Gson is built on every send, so whatever GSON_BUILDER holds at that moment
        // applies.
        String params = Command.GSON_BUILDER.create().toJson(command);
        Native.sendResourceCommand(this, command.getCommandId().getInt(), params, command.timeout, context);
    }

    /**
     * Every command passes here before it is sent; a capability refuses a command by throwing.
     */
    protected <T extends CommandIdInterface> void interceptCommand(Command<T> command) {
    }

    /**
     * Turns a command number of this capability and its JSON params into the command.
     */
    public Command<?> createCommand(int commandId, String params) {
        // Malformed params make JsonParser throw before any capability code runs.
        return extendedCreateCommand(commandId, JsonParser.parseString(params));
    }

    /**
     * May give null or a plain Command; CapabilityTest expects null from the media-streaming
     * capability for number 2.
     */
    protected abstract Command<?> extendedCreateCommand(int commandId, JsonElement params);
}
