/*
 * Holds the world changes a conversation can ask for: replacing a villager's trades, messaging a
 * player or shaking a villager's head. Each keeps its target and data and acts only when run is
 * called.
 */
package tj.horner.villagergpt.conversation.pipeline.actions

import net.kyori.adventure.text.Component
import org.bukkit.entity.Player
import org.bukkit.entity.Villager
import org.bukkit.inventory.MerchantRecipe
import tj.horner.villagergpt.conversation.pipeline.ConversationMessageAction

class SetTradesAction(private val villager: Villager, private val recipes: List<MerchantRecipe>) : ConversationMessageAction {
    override fun run() {
        // Replaces the villager's whole trade list instead of adding to it.
        villager.recipes = recipes
    }
}

class SendPlayerMessageAction(private val player: Player, private val message: Component) : ConversationMessageAction {
    override fun run() = player.sendMessage(message)
}

class ShakeHeadAction(private val villager: Villager) : ConversationMessageAction {
    override fun run() = villager.shakeHead()
}
