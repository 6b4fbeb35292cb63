// Stand-in for the host, a Paper server: enables the plugin of plugin.yml against the model
// stand-in and hands it the chat of one player beside one villager.
package stubs

import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.entity.Villager
import org.bukkit.event.player.AsyncPlayerChatEvent
import org.bukkit.plugin.java.JavaPlugin

class Host {
    val model = startModel()
    val player = Player("Steve")
    val villager = Villager("Villager")

    init {
        player.nearby += villager
        val main = javaClass.getResource("/plugin.yml")!!.readText().lines().first { it.startsWith("main: ") }.substring(6)
        val plugin = Class.forName(main).getDeclaredConstructor().newInstance() as JavaPlugin
        plugin.config.set("openai-base-url", "http://localhost:${model.address.port}")
        plugin.onEnable()
    }

    fun chat(line: String) = Bukkit.getServer().pluginManager.callEvent(AsyncPlayerChatEvent(player, line))
}

fun main() {
    val host = Host()
    generateSequence(::readLine).forEach(host::chat)
    host.model.stop(0)
}
