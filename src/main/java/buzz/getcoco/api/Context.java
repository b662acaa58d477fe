/*
 * Binds the caller's stream context to its MediaStreamCallback, so events that Native reports with
 * raw ints reach the callback with that context appended as the last argument.
 */
package buzz.getcoco.api;

import java.nio.ByteBuffer;

/**
 * What a stream is started with; the host hands it back with every event of that stream.
 */
class Context {
    private final Object streamContext;
    private final CapabilityMediaStreaming.MediaStreamCallback streamCallback;

    Context(Object streamContext, CapabilityMediaStreaming.MediaStreamCallback streamCallback) {
        this.streamContext = streamContext;
        this.streamCallback = streamCallback;
    }

    void onStatusChanged(long streamHandle, int channelPort, int status) {
        // The int status is turned back into a Status constant before the callback sees it.
        streamCallback.onStatusChanged(streamHandle, channelPort, CapabilityMediaStreaming.Status.getEnum(status), streamContext);
    }

    void onDataReceived(long streamHandle, int channelPort, long frameIndex, int frameType, long frameDuration, long framePTS, ByteBuffer data) {
        streamCallback.onDataReceived(streamHandle, channelPort, frameIndex, frameType, frameDuration, framePTS, data, streamContext);
    }
}
