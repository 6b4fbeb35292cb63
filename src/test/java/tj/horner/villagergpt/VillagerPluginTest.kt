/*
 * Drives the plugin end to end through Host. Each test chats one line from the player beside the
 * villager, then checks what the player received or how the villager changed. Host's model echoes
 * a plain line back as the reply, and a line that begins with a tool's name calls that tool with
 * the rest as its arguments.
 */
package tj.horner.villagergpt

import kotlin.test.Test
import kotlin.test.assertEquals
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer.plainText
import stubs.Host

class VillagerPluginTest {
    companion object {
        /** One host for all tests: the stand-in server keeps every plugin enabled on it. */
        val host = Host()
    }

    /**
     * fromLast 1 is the newest message the player received, and 2 the one before it.
     */
    private fun received(fromLast: Int) = plainText().serialize(host.player.received.let { it[it.size - fromLast] })

    @Test
    fun plainLineIsAnsweredByTheVillager() {
        host.chat("hello")
        assertEquals("<Villager> hello", received(1))
    }

    @Test
    fun shakeHeadShakesTheVillagersHead() {
        // Counts from the current value, since host is shared and other tests may already have
        // shaken the head.
        val shakes = host.villager.headShakes
        host.chat("shake_head")
        assertEquals(shakes + 1, host.villager.headShakes)
    }

    @Test
    fun proposeTradeSetsTradesAndTellsThePlayer() {
        host.chat(
            """propose_trade {"trades":[{"villager_receives":[{"item":"emerald"}],"player_receives":{"item":"bread","quantity":2}},""" +
                """{"villager_receives":[{"item":"emerald","quantity":2},{"item":"wheat"}],"player_receives":{"item":"cake"}}]}"""
        )
        assertEquals("[1 emerald → 2 bread, 2 emerald + 1 wheat → 1 cake]", host.villager.recipes.toString())
        // The newest message is the villager's echo of the tool result, so the proposal is second
        // from last.
        assertEquals("Villager has proposed trades:\n[1 emerald → 2 bread]\n[2 emerald + 1 wheat → 1 cake]", received(2))
    }
}
