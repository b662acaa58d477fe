/*
 * Stand-in for the COCO native SDK, not the SDK itself. In the product, Native is the bridge into the native
 * library that talks to the COCO network and its devices; neither can be had here, so this plain Java class
 * does the network's part in memory: it records and logs the resource commands that reach a device, opens
 * and closes streams on the device's channel ports, and plays the far end of each stream, which hands every
 * frame back on the port it was sent on.
 */
package buzz.getcoco.api;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

final class Native {
    private static final String TAG = "Native";
    // each device has the channel ports FIRST_CHANNEL_PORT to LAST_CHANNEL_PORT
    private static final int FIRST_CHANNEL_PORT = 1;
    private static final int LAST_CHANNEL_PORT = 8;

    // the resource commands as the devices received them
    static final ArrayList<String> receivedCommands = new ArrayList<>();

    private static final HashMap<Long, Native.Stream> streams = new HashMap<>();
    private static long lastStreamHandle = 0;

    private static final class Stream {
        final CapabilityMediaStreaming capability;
        final long streamId;
        final int streamSessionId;
        final int[] channelPorts;
        final Context context;

        Stream(CapabilityMediaStreaming capability, long streamId, int streamSessionId, int[] channelPorts, Context context) {
            this.capability = capability;
            this.streamId = streamId;
            this.streamSessionId = streamSessionId;
            this.channelPorts = channelPorts;
            this.context = context;
        }
    }

    private Native() {
    }

    static synchronized void sendResourceCommand(Capability capability, int commandId, String params, long timeout, Object context) {
        String received = String.format("capability %d command %d params %s timeout %d", capability.handle, commandId, params, timeout);
        receivedCommands.add(received);
        Log.d(TAG, received);
    }

    static synchronized int[] getAvailableChannelPorts(Device device, int numPorts) {
        HashSet<Integer> usedPorts = new HashSet<>();
        for (Native.Stream stream : streams.values()) {
            if (device == stream.capability.getParent().getParent()) {
                for (int port : stream.channelPorts) {
                    usedPorts.add(port);
                }
            }
        }

        int[] freePorts = new int[numPorts];
        int found = 0;
        for (int port = FIRST_CHANNEL_PORT; port <= LAST_CHANNEL_PORT && found < numPorts; port++) {
            if (!usedPorts.contains(port)) {
                freePorts[found++] = port;
            }
        }

        return (found == numPorts) ? freePorts : null;
    }

    static synchronized void startMediaStream(CapabilityMediaStreaming capability, long streamId, int streamSessionId, String streamName, int[] channelPorts, CapabilityMediaStreaming.TransportType[] portTypes, long expiresInMs, Context context) {
        long handle = ++lastStreamHandle;
        streams.put(handle, new Native.Stream(capability, streamId, streamSessionId, channelPorts.clone(), context));
        Log.d(TAG, String.format("stream %d '%s' on ports %s", handle, streamName, Arrays.toString(channelPorts)));

        for (int port : channelPorts) {
            context.onStatusChanged(handle, port, CapabilityMediaStreaming.Status.OPENED.getInt());
        }
    }

    static synchronized int sendMediaStreamData(long handle, int channelPort, long frameIndex, int frameType, long frameDuration, long framePTS, ByteBuffer buffer) {
        Native.Stream stream = getStream(handle);
        byte[] bytes = new byte[buffer.remaining()];
        buffer.duplicate().get(bytes);

        // the far end of the stream hands the frame back
        stream.context.onDataReceived(handle, channelPort, frameIndex, frameType, frameDuration, framePTS, ByteBuffer.wrap(bytes));
        return bytes.length;
    }

    static synchronized void stopMediaStream(long handle) {
        Native.Stream stream = getStream(handle);
        streams.remove(handle);

        for (int port : stream.channelPorts) {
            stream.context.onStatusChanged(handle, port, CapabilityMediaStreaming.Status.CLOSED.getInt());
        }
    }

    static synchronized Resource getHandlingResource(long handle) {
        Native.Stream stream = streams.get(handle);
        return (null == stream) ? null : stream.capability.getParent();
    }

    static synchronized long getHandlingStreamId(long handle) {
        return getStream(handle).streamId;
    }

    static synchronized int getHandlingStreamSessionId(long handle) {
        return getStream(handle).streamSessionId;
    }

    static synchronized int[] getHandlingChannelPorts(long handle) {
        return getStream(handle).channelPorts.clone();
    }

    private static Native.Stream getStream(long handle) {
        Native.Stream stream = streams.get(handle);

        if (null == stream) {
            throw new IllegalArgumentException("unknown stream handle: " + handle);
        }

        return stream;
    }
}
