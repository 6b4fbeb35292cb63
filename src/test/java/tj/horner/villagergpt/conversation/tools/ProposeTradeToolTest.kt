/*
 * Calls ProposeTradeTool directly, with no model. It passes hand-written argument JSON and a
 * conversation around a fresh villager, then checks the result text and the returned actions. The
 * logger is silenced so that rejected input prints nothing.
 */
package tj.horner.villagergpt.conversation.tools

import java.util.logging.Level
import java.util.logging.Logger
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.bukkit.entity.Player
import org.bukkit.entity.Villager
import tj.horner.villagergpt.VillagerPlugin
import tj.horner.villagergpt.conversation.VillagerConversation

class ProposeTradeToolTest {
    private val villager = Villager("Villager")
    private val conversation = VillagerConversation(VillagerPlugin(), villager, Player("Steve"))
    private val tool = ProposeTradeTool(Logger.getAnonymousLogger().apply { level = Level.OFF })
    private val bread = """{"item":"bread","quantity":1}"""

    /**
     * Builds arguments for one trade from the given ingredients, with one bread as the result by
     * default.
     */
    private fun trade(ingredients: String, result: String = bread) =
        """{"trades":[{"villager_receives":[$ingredients],"player_receives":$result}]}"""

    @Test
    fun invalidTradesAreErrorsWithNoActions() {
        // Each case must give an "Error: " result and no actions. The cases are bad JSON, no
        // trades, no ingredients, three ingredients, no player_receives, a blank item and an item
        // that is not a lower-case ID.
        for (arguments in listOf(
            "{",
            """{"trades":[]}""",
            trade(""),
            trade("$bread,$bread,$bread"),
            """{"trades":[{"villager_receives":[$bread]}]}""",
            trade("""{"item":"  ","quantity":1}"""),
            trade("""{"item":"Bread!","quantity":1}"""),
        )) {
            val result = tool.execute(arguments, conversation)
            assertTrue(result.resultForModel.startsWith("Error: "), arguments)
            assertTrue(result.actions.isEmpty(), arguments)
        }
    }

    @Test
    fun quantitiesAreClamped() {
        // As the expected string shows, a missing quantity and 0 both become 1, 100 becomes 64,
        // and the minecraft: prefix is accepted.
        val result = tool.execute(
            trade("""{"item":"emerald"},{"item":"minecraft:wheat","quantity":0}""", """{"item":"bread","quantity":100}"""),
            conversation,
        )
        // Running the returned actions is what sets the villager.recipes checked below.
        result.actions.forEach { it.run() }
        assertEquals("[1 emerald + 1 wheat → 64 bread]", villager.recipes.toString())
    }
}
