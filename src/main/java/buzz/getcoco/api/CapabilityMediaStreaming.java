/*
 * Controls media streams on a resource: it starts and stops streams over channel ports, sends
 * frames, and delivers status and frame data through callbacks. It also defines recording commands
 * serialized with Gson. A stream starts only through startStream, which takes free ports from the
 * parent of the parent resource, wraps the callback and context, and hands them to Native.
 * interceptCommand refuses stream start and stop on the generic command path. After that, each
 * stream is referred to by a native handle, which sendData, stopStream and the static lookups
 * take. init must run before Gson can write RecordMode as an integer.
 */
package buzz.getcoco.api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

public class CapabilityMediaStreaming extends Capability {
    /**
     * Log tag used when startStream logs the ports it found.
     */
    private static final String TAG = "CapabilityMediaStreaming";
    public static final CapabilityId ID = CapabilityId.COCO_STD_CAP_MEDIA_STREAM;

    /**
     * Integer values for the frameType argument of sendData and onDataReceived. NONE and KEY lie
     * between the MIN and MAX bounds.
     */
    public static final class FrameTypes {
        public static final int MIN = -1;
        public static final int NONE = 0;
        public static final int KEY = 1;
        public static final int MAX = 2;
        public static final int UNBOUND = Integer.MAX_VALUE;
    }

    public enum AttributeId implements Capability.AttributeId {
        COCO_STD_ATTR_MEDIA_MIN,
        COCO_STD_ATTR_MEDIA_DESCRIPTOR,
        COCO_STD_ATTR_MEDIA_STREAM_ID_ARR,
        COCO_STD_ATTR_MEDIA_STREAM_ACTIVE_CLIENTS_ARR,
        COCO_STD_ATTR_MEDIA_STREAM_MAX_ACTIVE_CLIENTS_ARR,
        COCO_STD_ATTR_MEDIA_STREAM_REC_STATUS_ARR,
        COCO_STD_ATTR_MEDIA_STREAM_REC_SUPPORTED_ARR,
        COCO_STD_ATTR_MEDIA_STREAM_RECORDING_IN_PROGRESS,
        COCO_STD_ATTR_MEDIA_STREAM_CONTENT_SEND_BUFFER_SIZE_ARR,
        COCO_STD_ATTR_MEDIA_STREAM_CONTENT_RECV_BUFFER_SIZE_ARR,
        COCO_STD_ATTR_MEDIA_MAX,
        COCO_STD_ATTR_MEDIA_UNBOUND;

        private static final int offset = -1;

        public static AttributeId getEnum (int value)
        {
            // Native id 0 gives DESCRIPTOR and 8 gives CONTENT_RECV_BUFFER_SIZE_ARR. An id of -1
            // or lower gives MIN, and 11 or higher gives MAX.
            value -= offset;
            if (0 >= value) {
                return COCO_STD_ATTR_MEDIA_MIN;
            } else if (value >= values().length) {
                return COCO_STD_ATTR_MEDIA_MAX;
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
        MIN,
        STREAM_START,
        STREAM_STOP,
        RECORD_START,
        RECORD_STOP,
        RECORD_CONFIG,
        MAX,
        UNBOUND;

        private static final int offset = -1;

        public static CommandId getEnum (int value)
        {
            // getEnum(0) gives STREAM_START, getEnum(2) gives RECORD_START and getEnum(4) gives
            // RECORD_CONFIG.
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

    public enum TransportType
    {
        MIN,
        TCP,
        UDP,
        MAX,
        UNBOUND;

        private static final int offset = -1;

        protected static TransportType getEnum (int value)
        {
            // Unlike the other enums here, an id past the end resolves to UNBOUND instead of MAX.
            // So 0 is TCP, 1 is UDP, 2 is MAX, and 3 or above is UNBOUND.
            value -= offset;
            if (0 >= value) {
                return MIN;
            } else if (value >= values().length) {
                return UNBOUND;
            } else {
                return values()[value];
            }
        }

        protected int getInt()
        {
            return ordinal() + offset;
        }
    }

    public enum Status
    {
        MIN,
        OPENED,
        FAILED,
        CLOSED,
        TIMEOUT,
        MAX_CLIENT_REACHED,
        MAX,
        INVALID;

        private static final int offset = 0;

        protected static Status getEnum (int value)
        {
            // With an offset of 0, status ids equal ordinals: 1 is OPENED and 5 is
            // MAX_CLIENT_REACHED. An id of 0 or less is MIN, and 7 or above is INVALID.
            value += offset;
            if (0 >= value) {
                return MIN;
            } else if (value >= values().length) {
                return INVALID;
            } else {
                return values()[value];
            }
        }

        protected int getInt()
        {
            return ordinal() + offset;
        }
    }

    public enum RecordMode
    {
        MIN,
        MANUAL_STOP,
        TIME,
        SIZE,
        MAX,
        UNBOUND;

        private static final int offset = -1;

        protected static RecordMode getEnum (int value)
        {
            // 0 gives MANUAL_STOP, 1 gives TIME and 2 gives SIZE. An id of -1 or lower gives MIN,
            // and 5 or higher gives MAX.
            value -= offset;
            if (0 >= value) {
                return MIN;
            } else if (value >= values().length) {
                return MAX;
            } else {
                return values()[value];
            }
        }

        protected int getInt()
        {
            return ordinal() + offset;
        }
    }

    /**
     * Both methods default to doing nothing, so an implementation overrides only the events it
     * handles.
     */
    public interface MediaStreamCallback {
        default void onStatusChanged (long streamHandle, int channelPort, Status status, Object streamContext) { };
        default void onDataReceived (long streamHandle, int channelPort, long frameIndex, int frameType, long frameDuration, long framePTS, ByteBuffer data, Object streamContext) { };
    }

    protected CapabilityMediaStreaming(int handle, Resource parent) {
        super(handle, parent);
    }

    @Override
    public boolean supports(CommandIdInterface commandId) {
        return (null == commandId || commandId instanceof CapabilityMediaStreaming.CommandId) && super.supports(commandId);
    }

    /**
     * Registers RecordModeParser on the shared builder. Gson instances created from the builder
     * afterwards read and write RecordMode as a number. Instances created earlier keep Gson's
     * default enum handling.
     */
    static void init()
    {
        Command.GSON_BUILDER.registerTypeAdapter(RecordMode.class, new CapabilityMediaStreaming.RecordModeParser());
    }

    private static final class RecordModeParser implements JsonSerializer<CapabilityMediaStreaming.RecordMode>, JsonDeserializer<CapabilityMediaStreaming.RecordMode>
    {
        @Override
        public CapabilityMediaStreaming.RecordMode deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // json.getAsInt feeds getEnum, so a recordMode of 1 becomes TIME. serialize writes
            // getInt back, so TIME becomes 1.
            return CapabilityMediaStreaming.RecordMode.getEnum(json.getAsInt());
        }

        @Override
        public JsonElement serialize(CapabilityMediaStreaming.RecordMode src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getInt());
        }
    }

    public static Capability getHandlingCapability (long streamHandle)
    {
        // Maps a native stream handle back to its resource. If no resource is found the result is
        // null; otherwise the resource's media-stream capability is returned.
        Resource resource = Native.getHandlingResource(streamHandle);
        Capability capability = null;

        if (null != resource) {
            capability = resource.getCapability(CapabilityId.COCO_STD_CAP_MEDIA_STREAM);
        }

        return capability;
    }

    public static long getHandlingStreamId (long handle)
    {
        return Native.getHandlingStreamId(handle);
    }

    public static int getHandlingStreamSessionId (long handle)
    {
        return Native.getHandlingStreamSessionId(handle);
    }

    public static int[] getHandlingChannelPorts (long handle)
    {
        return Native.getHandlingChannelPorts(handle);
    }

    protected Command<?> extendedCreateCommand (int commandId, JsonElement params)
    {
        return null;
    }

    public int[] getAvailableChannelPorts (int numPortsPerType) throws Exception
    {
        // Ports come from the parent of this capability's parent resource, not from the capability
        // itself.
        return getParent().getParent().getAvailableChannelPorts(numPortsPerType);
    }

    public int[] startStream (long streamId, int streamSessionId, String streamName, TransportType[] portTypes, long expiresInMs, CapabilityMediaStreaming.MediaStreamCallback streamCallback, Object streamContext) throws Exception
    {
        // One port is requested per entry of portTypes. A null result means no free ports, and the
        // stream is not started.
        int[] channelPorts = getParent().getParent().getAvailableChannelPorts(portTypes.length);

        if (null == channelPorts) {
            throw new RuntimeException("cannot find free ports");
        }

        Log.d(TAG, String.format("freePorts: %s", Arrays.toString(channelPorts)));
        startStream(streamId, streamSessionId, streamName, channelPorts, portTypes, expiresInMs, streamCallback, streamContext);

        // The chosen ports go back to the caller, since the caller did not pick them.
        return  channelPorts;
    }

    public void startStream (long streamId, int streamSessionId, String streamName, int[] channelPorts, TransportType[] portTypes, long expiresInMs, CapabilityMediaStreaming.MediaStreamCallback streamCallback, Object streamContext) throws Exception
    {
        // A null callback is refused before a Context is built or Native is called, so nothing is
        // started.
        if (null == streamCallback) {
            throw new NullPointerException();
        }

        Context context = new Context(streamContext, streamCallback);
        Native.startMediaStream(this, streamId, streamSessionId, streamName, channelPorts, portTypes, expiresInMs, context);
    }

    public int sendData (long handle, int channelPort, long frameIndex, int frameType, long frameDuration, long framePTS, byte[] bytes, int offset, int size) throws Exception
    {
        // ByteBuffer.wrap shares the array without copying and sets position to offset and limit
        // to offset plus size. A range outside the array throws IndexOutOfBoundsException.
        return sendData(handle, channelPort, frameIndex, frameType, frameDuration, framePTS, ByteBuffer.wrap(bytes, offset, size));
    }

    protected <T extends CommandIdInterface> void interceptCommand (Command<T> command) {
        // Stream start and stop go only through startStream and stopStream; sending them as
        // resource commands throws here, before the base class sees them. Recording commands pass
        // through.
        if (CommandId.STREAM_START == command.getCommandId() || CommandId.STREAM_STOP == command.getCommandId()) {
            throw new IllegalArgumentException("use individual functions instead of sendResourceCommand");
        }

        super.interceptCommand(command);
    }

    /**
     * Synchronized on this capability, so concurrent sends on any of its streams reach Native one
     * at a time. Native's int result is returned unchanged.
     */
    public synchronized int sendData (long handle, int channelPort, long frameIndex, int frameType, long frameDuration, long framePTS, ByteBuffer buffer) throws Exception
    {
        return Native.sendMediaStreamData(handle, channelPort, frameIndex, frameType, frameDuration, framePTS, buffer);
    }

    public void stopStream (long handle) throws Exception
    {
        Native.stopMediaStream(handle);
    }

    /**
     * Forwards each stream event to the handler registered for its channel port. An event for a
     * port with no handler is dropped without error.
     */
    public interface MediaStreamCallbackMultiplexer extends CapabilityMediaStreaming.MediaStreamCallback {

        boolean hasCallbackHandlerAssigned (int channelPort);

        CapabilityMediaStreaming.MediaStreamCallback getCallbackHandler (int channelPort);

        void setChannelHandleCallback (int channelPort, CapabilityMediaStreaming.MediaStreamCallback callback);

        void removeChannelHandleCallback (int channelPort);

        @Override
        default void onStatusChanged (long streamHandle, int channelPort, Status status, Object streamContext)
        {
            CapabilityMediaStreaming.MediaStreamCallback callback = getCallbackHandler(channelPort);
            if (null != callback) {
                callback.onStatusChanged(streamHandle, channelPort, status, streamContext);
            }
        }

        @Override
        default void onDataReceived (long streamHandle, int channelPort, long frameIndex, int frameType, long frameDuration, long framePTS, ByteBuffer data, Object streamContext)
        {
            CapabilityMediaStreaming.MediaStreamCallback callback = getCallbackHandler(channelPort);
            if (null != callback) {
                callback.onDataReceived(streamHandle, channelPort, frameIndex, frameType, frameDuration, framePTS, data, streamContext);
            }
        }
    }

    /**
     * Keeps handlers in a map keyed by channel port. Setting a port again replaces its handler,
     * and removing an unknown port does nothing. A null handler stored for a port makes
     * hasCallbackHandlerAssigned true, while dispatch skips that port.
     */
    public static abstract class DefaultMediaStreamCallbackMultiplexer implements CapabilityMediaStreaming.MediaStreamCallbackMultiplexer {

        private final HashMap<Integer, MediaStreamCallback> channelPortCallbackMap = new HashMap<>(10);

        @Override
        public boolean hasCallbackHandlerAssigned(int channelPort) {
            return channelPortCallbackMap.containsKey(channelPort);
        }

        @Override
        public void removeChannelHandleCallback (int channelPort)
        {
            channelPortCallbackMap.remove(channelPort);
        }

        @Override
        public CapabilityMediaStreaming.MediaStreamCallback getCallbackHandler(int channelPort) {
            return channelPortCallbackMap.get(channelPort);
        }

        @Override
        public synchronized void setChannelHandleCallback(int channelPort, MediaStreamCallback callback) {
            channelPortCallbackMap.put(channelPort, callback);
        }
    }

    /**
     * Sent as RECORD_START, with stream ids in streamIdArray and their descriptions in
     * streamDescriptionArray.
     */
    public static class StartRecording extends Command<CapabilityMediaStreaming.CommandId>
    {

        public StartRecording() {
            super(CapabilityMediaStreaming.CommandId.RECORD_START);
        }

        @SerializedName(value = "streamIdArray") public int[] streamIds;
        @SerializedName(value = "streamDescriptionArray") public String[] streamDescriptions;
    }

    public static class StopRecording extends Command<CapabilityMediaStreaming.CommandId>
    {

        public StopRecording() {
            super(CapabilityMediaStreaming.CommandId.RECORD_STOP);
        }

        @SerializedName(value = "streamIdArray") public int[] streamIds;
    }

    /**
     * Once init has registered RecordModeParser, recordMode goes out as an integer, alongside
     * size, timeMs and recordCoolOffTimeMs.
     */
    public static class ConfigRecording extends Command<CapabilityMediaStreaming.CommandId>
    {
        public ConfigRecording() {
            super(CapabilityMediaStreaming.CommandId.RECORD_CONFIG);
        }

        @SerializedName(value = "recordMode")         public RecordMode recordMode;
        @SerializedName(value = "size")         public int size;
        @SerializedName(value = "timeMs")       public long duration;
        @SerializedName(value = "recordCoolOffTimeMs")       public long coolOffTime;
    }

}
