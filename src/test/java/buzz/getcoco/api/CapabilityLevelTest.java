/*
 * Checks that each CapabilityLevel helper returns a command with the expected id and that Native
 * records it with the capability's handle, command number and JSON params.
 */
package buzz.getcoco.api;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class CapabilityLevelTest {

    @Test
    public void levelCommandsReachTheHost() throws Exception {
        Resource resource = new Resource(new Device());
        // Handle 5 with reported commands 0, 1 and 2, so every recorded line starts with
        // "capability 5".
        CapabilityLevel level = (CapabilityLevel) resource.createCapability(CapabilityLevel.ID, 5, 0, 1, 2);
        // receivedCommands is static and shared with other tests, so only the entries added after
        // this count are compared.
        int sent = Native.receivedCommands.size();

        assertEquals(CapabilityLevel.CommandId.SET_LEVEL, level.setLevel(40, false, 500, null).getCommandId());
        assertEquals(CapabilityLevel.CommandId.SET_LEVEL_WITH_ON_OFF, level.setLevelOnOff(80, true, 0, true, null).getCommandId());
        assertEquals(CapabilityLevel.CommandId.FETCH_LEVEL, level.fetchLevel(null).getCommandId());
        assertEquals(Arrays.asList(
                "capability 5 command 0 params {\"useDefaultTransTimeFlag\":false,\"levelPct\":40,\"transitionTimeMs\":500} timeout 0",
                "capability 5 command 1 params {\"restoreLevelFlag\":true,\"useDefaultTransTimeFlag\":true,\"levelPct\":80,\"transitionTimeMs\":0} timeout 0",
                "capability 5 command 2 params {} timeout 0"),
                Native.receivedCommands.subList(sent, Native.receivedCommands.size()));
    }
}
