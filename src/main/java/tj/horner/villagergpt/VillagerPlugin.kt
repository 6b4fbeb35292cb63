/*
 * Wires the plugin to chat. On enable it loads the config, builds the tools the model may call and
 * registers itself for chat events. Each line chatted near a villager goes to one conversation per
 * villager and player pair. That conversation is made on first use and kept in a concurrent map,
 * because chat events arrive off the main thread.
 */
package tj.horner.villagergpt

import java.util.concurrent.ConcurrentHashMap
import org.bukkit.entity.Player
import org.bukkit.entity.Villager
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.AsyncPlayerChatEvent
import org.bukkit.plugin.java.JavaPlugin
import tj.horner.villagergpt.conversation.VillagerConversation
import tj.horner.villagergpt.conversation.tools.ConversationTool
import tj.horner.villagergpt.conversation.tools.ProposeTradeTool
import tj.horner.villagergpt.conversation.tools.ShakeHeadTool

class VillagerPlugin : JavaPlugin(), Listener {
    /**
     * Set in onEnable. Conversations read it both to list the tools in each request and to find a
     * tool by name, so chat must not arrive before enabling.
     */
    lateinit var tools: List<ConversationTool>
    private val conversations = ConcurrentHashMap<Pair<Villager, Player>, VillagerConversation>()

    override fun onEnable() {
        saveDefaultConfig()
        tools = listOf(ProposeTradeTool(logger), ShakeHeadTool())
        server.pluginManager.registerEvents(this, this)
    }

    /** A line chatted within a few blocks of a villager goes to the conversation with that villager. */
    @EventHandler
    fun onChat(event: AsyncPlayerChatEvent) {
        // Takes the first villager in a 5-block box around the player. With none near, the line is
        // left as ordinary chat.
        val villager = event.player.getNearbyEntities(5.0, 5.0, 5.0).filterIsInstance<Villager>().firstOrNull() ?: return
        // computeIfAbsent makes one conversation per pair even when two events race, and send is
        // synchronized, so lines for one pair are handled one at a time.
        conversations.computeIfAbsent(villager to event.player) { VillagerConversation(this, villager, event.player) }.send(event.message)
    }
}
