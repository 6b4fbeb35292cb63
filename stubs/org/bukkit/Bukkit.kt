// Paper API stand-in: only the members this project calls.
package org.bukkit

import org.bukkit.inventory.ItemFactory
import org.bukkit.plugin.PluginManager
import org.bukkit.scheduler.BukkitScheduler

object Bukkit {
    private val server = Server()

    fun getServer() = server
}

class Server {
    val itemFactory = ItemFactory()
    val pluginManager = PluginManager()
    val scheduler = BukkitScheduler()
}
