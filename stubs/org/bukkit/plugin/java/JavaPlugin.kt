// Paper API stand-in: only the members this project calls.
package org.bukkit.plugin.java

import java.util.logging.Logger
import org.bukkit.Bukkit
import org.bukkit.configuration.file.FileConfiguration

abstract class JavaPlugin {
    val logger: Logger = Logger.getLogger(javaClass.simpleName)
    val server get() = Bukkit.getServer()
    val config by lazy { FileConfiguration(javaClass.getResource("/config.yml")!!.readText()) }

    /** config reads config.yml from the plugin's resources, as there is no plugin folder. */
    fun saveDefaultConfig() {}

    open fun onEnable() {}
}
