package buzz.getcoco.api;

import com.google.gson.GsonBuilder;

public class Command<T extends CommandIdInterface> {
    // every command is serialised and parsed through this builder
    static final GsonBuilder GSON_BUILDER = new GsonBuilder();

    static {
        // This runs once, when Command is first loaded, before any command is serialised through
        // GSON_BUILDER.
        CapabilityMediaStreaming.init();
    }

    // transient: the JSON params hold only the @SerializedName fields of the command
    private final transient T commandId;
    /**
     * It is passed to the host apart from params, which is why it is transient.
     */
    final transient long timeout;

    public Command(T commandId) {
        this(commandId, 0);
    }

    /**
     * @param timeout in milliseconds; 0 leaves it to the host
     */
    public Command(T commandId, long timeout) {
        this.commandId = commandId;
        this.timeout = timeout;
    }

    public T getCommandId() {
        return commandId;
    }
}
