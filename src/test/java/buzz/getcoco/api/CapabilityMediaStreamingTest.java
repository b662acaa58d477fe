/*
 * Drives CapabilityMediaStreaming against Native, which records commands, hands out channel ports
 * 1 to 8 per device, opens and closes streams, and hands each sent frame back on its port. The
 * shared callback writes every status and frame event into events as a string and keeps the last
 * stream handle, so tests compare event lists and reuse that handle. Native's stream table is
 * static, but each test builds a new Device, and ports are counted per device, so streams left
 * open elsewhere don't take this device's ports.
 */
package buzz.getcoco.api;

import org.junit.Before;
import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

public class CapabilityMediaStreamingTest {
    /**
     * Two entries, so startStream needs two free ports on the device.
     */
    private static final CapabilityMediaStreaming.TransportType[] TWO_PORT_TYPES = {
            CapabilityMediaStreaming.TransportType.TCP, CapabilityMediaStreaming.TransportType.UDP};

    private final ArrayList<String> events = new ArrayList<>();
    /**
     * Native raises OPENED inside startMediaStream, so once startStream returns this holds the new
     * stream's handle.
     */
    private long streamHandle;
    private final CapabilityMediaStreaming.MediaStreamCallback callback = new CapabilityMediaStreaming.MediaStreamCallback() {
        @Override
        public void onStatusChanged(long handle, int channelPort, CapabilityMediaStreaming.Status status, Object streamContext) {
            streamHandle = handle;
            events.add(channelPort + " " + status + " " + streamContext);
        }

        @Override
        public void onDataReceived(long handle, int channelPort, long frameIndex, int frameType, long frameDuration, long framePTS, ByteBuffer data, Object streamContext) {
            // Decoding moves the buffer's position, but Native wraps a fresh copy for each event,
            // so the sender's array is untouched.
            events.add(String.format("%d frame %d %d %d %d %s %s", channelPort, frameIndex, frameType, frameDuration, framePTS, StandardCharsets.UTF_8.decode(data), streamContext));
        }
    };
    private CapabilityMediaStreaming media;

    @Before
    public void createCapability() {
        Resource resource = new Resource(new Device());
        // Handle 7 with commands 0 to 4 reported, so the recorded lines carry "capability 7".
        media = (CapabilityMediaStreaming) resource.createCapability(CapabilityMediaStreaming.ID, 7, 0, 1, 2, 3, 4);
    }

    @Test
    public void recordingCommandsReachTheHost() {
        // Only entries added by this test are compared, since the list is shared.
        int sent = Native.receivedCommands.size();
        CapabilityMediaStreaming.StartRecording start = new CapabilityMediaStreaming.StartRecording();
        start.streamIds = new int[] {1};
        start.streamDescriptions = new String[] {"door"};
        media.sendResourceCommand(start, null);
        CapabilityMediaStreaming.StopRecording stop = new CapabilityMediaStreaming.StopRecording();
        stop.streamIds = new int[] {1};
        media.sendResourceCommand(stop, null);
        CapabilityMediaStreaming.ConfigRecording config = new CapabilityMediaStreaming.ConfigRecording();
        config.recordMode = CapabilityMediaStreaming.RecordMode.TIME;
        config.duration = 60000;
        media.sendResourceCommand(config, null);

        // The three recording commands go out as numbers 2, 3 and 4; Gson leaves out null fields
        // such as StopRecording's descriptions, while unset primitives such as size appear as 0.
        assertEquals(Arrays.asList(
                "capability 7 command 2 params {\"streamIdArray\":[1],\"streamDescriptionArray\":[\"door\"]} timeout 0",
                "capability 7 command 3 params {\"streamIdArray\":[1]} timeout 0",
                "capability 7 command 4 params {\"recordMode\":1,\"size\":0,\"timeMs\":60000,\"recordCoolOffTimeMs\":0} timeout 0"),
                Native.receivedCommands.subList(sent, Native.receivedCommands.size()));
    }

    @Test
    public void streamStartAndStopAreRefusedAsCommands() {
        int sent = Native.receivedCommands.size();

        for (CapabilityMediaStreaming.CommandId id : new CapabilityMediaStreaming.CommandId[] {
                CapabilityMediaStreaming.CommandId.STREAM_START, CapabilityMediaStreaming.CommandId.STREAM_STOP}) {
            // Stream start and stop must go through startStream and stopStream; the refusal has to
            // come before Native records anything, which the count check below confirms.
            assertThrows(IllegalArgumentException.class, () -> media.sendResourceCommand(new Command<>(id), null));
        }
        assertEquals(sent, Native.receivedCommands.size());
    }

    @Test
    public void startStreamOpensFreeOrGivenPorts() throws Exception {
        // With no ports given, the lowest free ports are taken, here 1 and 2, and each gets an
        // OPENED event.
        assertArrayEquals(new int[] {1, 2}, media.startStream(11, 12, "camera", TWO_PORT_TYPES, 1000, callback, "free"));
        // The overload with a port array opens exactly the ports passed, here 6.
        media.startStream(13, 14, "camera", new int[] {6}, new CapabilityMediaStreaming.TransportType[] {CapabilityMediaStreaming.TransportType.UDP}, 1000, callback, "given");

        assertEquals(Arrays.asList("1 OPENED free", "2 OPENED free", "6 OPENED given"), events);
    }

    @Test
    public void startStreamFailsWithoutCallbackOrFreePorts() {
        // A null callback must be rejected with a NullPointerException.
        assertThrows(NullPointerException.class, () -> media.startStream(1, 1, "camera", TWO_PORT_TYPES, 0, null, null));

        // more port types than a device has channel ports
        RuntimeException e = assertThrows(RuntimeException.class, () -> media.startStream(1, 1, "camera", new CapabilityMediaStreaming.TransportType[100], 0, callback, null));
        assertEquals("cannot find free ports", e.getMessage());
    }

    @Test
    public void sentFrameComesBackOnItsPort() throws Exception {
        // Index 1 of the returned ports is port 2, the second free one.
        int port = media.startStream(1, 1, "camera", TWO_PORT_TYPES, 0, callback, "ctx")[1];
        events.clear();
        byte[] bytes = "<<frame>>".getBytes(StandardCharsets.UTF_8);

        // Offset 2 and length 5 pick "frame" out of the array; 5 is the byte count Native received
        // and handed back.
        assertEquals(5, media.sendData(streamHandle, port, 3, CapabilityMediaStreaming.FrameTypes.KEY, 40, 120, bytes, 2, 5));
        // The KEY frame type arrives as its int, 1, and "ctx" is the context given to startStream.
        assertEquals(Collections.singletonList("2 frame 3 1 40 120 frame ctx"), events);
    }

    @Test
    public void stopStreamClosesAndFreesItsPorts() throws Exception {
        int[] ports = media.startStream(1, 1, "camera", TWO_PORT_TYPES, 0, callback, "ctx");
        events.clear();
        // Stopping removes the stream from Native's table and sends CLOSED on each of its ports.
        media.stopStream(streamHandle);

        assertEquals(Arrays.asList("1 CLOSED ctx", "2 CLOSED ctx"), events);
        // With the stream gone, the two lowest free ports are again the ones it held.
        assertArrayEquals(ports, media.getAvailableChannelPorts(2));
        assertNull(CapabilityMediaStreaming.getHandlingCapability(streamHandle));
    }

    @Test
    public void lookUpsAnswerForAnOpenStream() throws Exception {
        int[] ports = media.startStream(21, 22, "camera", TWO_PORT_TYPES, 0, callback, null);

        assertSame(media, CapabilityMediaStreaming.getHandlingCapability(streamHandle));
        assertEquals(21, CapabilityMediaStreaming.getHandlingStreamId(streamHandle));
        assertEquals(22, CapabilityMediaStreaming.getHandlingStreamSessionId(streamHandle));
        assertArrayEquals(ports, CapabilityMediaStreaming.getHandlingChannelPorts(streamHandle));
        // While the stream holds ports 1 and 2, the next two free ones are 3 and 4.
        assertArrayEquals(new int[] {3, 4}, media.getAvailableChannelPorts(2));
        // Handles start at 1 and only count up, so -1 was never issued and the lookup gives null.
        assertNull(CapabilityMediaStreaming.getHandlingCapability(-1));
    }

    @Test
    public void multiplexerRoutesEachPortToItsCallback() throws Exception {
        CapabilityMediaStreaming.DefaultMediaStreamCallbackMultiplexer multiplexer = new CapabilityMediaStreaming.DefaultMediaStreamCallbackMultiplexer() { };
        // Only port 1 gets a callback; port 2 has none.
        multiplexer.setChannelHandleCallback(1, callback);
        media.startStream(1, 1, "camera", TWO_PORT_TYPES, 0, multiplexer, "ctx");
        byte[] bytes = {'a'};
        // A frame on port 2 finds no callback, so no event is recorded.
        media.sendData(streamHandle, 2, 0, CapabilityMediaStreaming.FrameTypes.NONE, 0, 0, bytes, 0, 1);
        media.sendData(streamHandle, 1, 1, CapabilityMediaStreaming.FrameTypes.NONE, 0, 0, bytes, 0, 1);
        multiplexer.removeChannelHandleCallback(1);
        // After removal, port 1 has no callback either, so this frame is dropped.
        media.sendData(streamHandle, 1, 2, CapabilityMediaStreaming.FrameTypes.NONE, 0, 0, bytes, 0, 1);

        // Only port 1's OPENED event and frame index 1 arrive; port 2's open and the other frames
        // are not routed.
        assertEquals(Arrays.asList("1 OPENED ctx", "1 frame 1 0 0 0 a ctx"), events);
    }
}
