// Paper API stand-in: only the members this project calls.
// The host has one thread, so a task for the main thread runs at once.
package org.bukkit.scheduler

import org.bukkit.plugin.java.JavaPlugin

class BukkitScheduler {
    fun runTask(plugin: JavaPlugin, task: Runnable) = task.run()
}
