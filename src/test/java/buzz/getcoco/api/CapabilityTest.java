/*
 * Checks capability behaviour that does not reach Native: decoding JSON params into commands by
 * number, answering which commands are supported, and the getEnum/getInt mapping of every id enum.
 * All capabilities are built on one Resource, so creating the same kind again replaces the earlier
 * one.
 */
package buzz.getcoco.api;

import org.junit.Test;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class CapabilityTest {
    private final Resource resource = new Resource(new Device());

    @Test
    public void createCommandDecodesParams() {
        Capability image = resource.createCapability(CapabilityImageControl.ID, 1);
        // Number 12 decodes to SET_TEXT; the JSON keys xPosition and yPosition land in the fields
        // x and y.
        CapabilityImageControl.SetText text = (CapabilityImageControl.SetText) image.createCommand(12, "{\"text\":\"hi\",\"xPosition\":3,\"yPosition\":4}");
        assertEquals(CapabilityImageControl.CommandId.SET_TEXT, text.getCommandId());
        assertEquals("hi 3 4", text.text + " " + text.x + " " + text.y);
        assertTrue(((CapabilityImageControl.SetFlip) image.createCommand(CapabilityImageControl.CommandId.SET_FLIP.getInt(), "{\"onFlag\":true}")).enable);
        assertTrue(((CapabilityImageControl.SetMirror) image.createCommand(CapabilityImageControl.CommandId.SET_MIRROR.getInt(), "{\"onFlag\":true}")).enable);
        // A command with no params type decodes to a bare Command that carries only its id.
        Command<?> hue = image.createCommand(CapabilityImageControl.CommandId.SET_HUE.getInt(), "{}");
        assertSame(Command.class, hue.getClass());
        assertEquals(CapabilityImageControl.CommandId.SET_HUE, hue.getCommandId());

        Capability level = resource.createCapability(CapabilityLevel.ID, 2);
        // Number 0 of the level capability decodes to SET_LEVEL.
        CapabilityLevel.Level set = (CapabilityLevel.Level) level.createCommand(0, "{\"useDefaultTransTimeFlag\":true,\"levelPct\":40,\"transitionTimeMs\":500}");
        assertEquals(CapabilityLevel.CommandId.SET_LEVEL, set.getCommandId());
        assertEquals("true 40 500", set.useDefaultTransitionTime + " " + set.levelPct + " " + set.transitionTime);
        CapabilityLevel.LevelOnOff onOff = (CapabilityLevel.LevelOnOff) level.createCommand(1, "{\"levelPct\":80,\"restoreLevelFlag\":true}");
        assertEquals(CapabilityLevel.CommandId.SET_LEVEL_WITH_ON_OFF, onOff.getCommandId());
        assertEquals("80 true", onOff.levelPct + " " + onOff.restoreLevel);

        // Number 0 of key press sensing decodes to KEYPRESS_MAX as a bare Command.
        Command<?> keyPress = resource.createCapability(CapabilityKeyPressSensing.ID, 3).createCommand(0, "{}");
        assertSame(Command.class, keyPress.getClass());
        assertEquals(CapabilityKeyPressSensing.CommandId.KEYPRESS_MAX, keyPress.getCommandId());
        // Number 2 of the media-stream capability decodes to null.
        assertNull(resource.createCapability(CapabilityMediaStreaming.ID, 4).createCommand(2, "{}"));
    }

    @Test
    public void supportsReportedCommandsOfItsOwnTypeOnly() {
        // the commands numbered 0 of each capability, in the order of CapabilityId
        CommandIdInterface[] firstCommands = {CapabilityImageControl.CommandId.SET_AF_MODE, CapabilityKeyPressSensing.CommandId.KEYPRESS_MAX,
                CapabilityLevel.CommandId.SET_LEVEL, CapabilityMediaStreaming.CommandId.STREAM_START};

        // Each pass creates the capability at position i of CapabilityId with command 0 reported;
        // its neighbour's command must still be refused, so a capability answers only for its own
        // command type.
        for (int i = 0; i < firstCommands.length; i++) {
            Capability capability = resource.createCapability(CapabilityId.values()[i], i, 0);
            assertTrue(capability.supports(firstCommands[i]));
            assertFalse(capability.supports(firstCommands[(i + 1) % firstCommands.length]));
            // supports(null) is true because one command was reported.
            assertTrue(capability.supports(null));
        }
        // Only command 0 was reported for the level capability, so FETCH_LEVEL is unsupported.
        assertFalse(resource.getCapability(CapabilityLevel.ID).supports(CapabilityLevel.CommandId.FETCH_LEVEL));
        // Recreating with no commands replaces the entry, so supports(null) turns false.
        assertFalse(resource.createCapability(CapabilityLevel.ID, 9).supports(null));
    }

    @Test
    public void idsRoundTripAndClampToTheirRange() throws Exception {
        Class<?>[] types = {CapabilityImageControl.AttributeId.class, CapabilityImageControl.CommandId.class,
                CapabilityKeyPressSensing.AttributeId.class, CapabilityKeyPressSensing.CommandId.class, CapabilityKeyPressSensing.KeyPressScene.class,
                CapabilityLevel.AttributeId.class, CapabilityLevel.CommandId.class,
                CapabilityMediaStreaming.AttributeId.class, CapabilityMediaStreaming.CommandId.class};

        // Reflection runs the same checks on every id enum: getEnum(getInt()) gives back each
        // constant, and each attribute id names its enclosing class's ID.
        for (Class<?> type : types) {
            Method getEnum = type.getMethod("getEnum", int.class);
            Method getInt = type.getMethod("getInt");
            Object[] values = type.getEnumConstants();
            for (Object value : values) {
                assertSame(value, getEnum.invoke(null, getInt.invoke(value)));
                if (value instanceof Capability.AttributeId) {
                    assertSame(type.getEnclosingClass().getField("ID").get(null), ((Capability.AttributeId) value).getCapabilityId());
                }
            }
            // One below the first number maps to the first constant.
            assertSame(values[0], getEnum.invoke(null, (int) getInt.invoke(values[0]) - 1));
            // One above the last number maps to a constant whose name ends in MAX.
            assertTrue(getEnum.invoke(null, (int) getInt.invoke(values[values.length - 1]) + 1).toString().endsWith("MAX"));
        }
    }
}
