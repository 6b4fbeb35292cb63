// Paper API stand-in: only the members this project calls. Reads flat "key: value" YAML.
package org.bukkit.configuration.file

class FileConfiguration(yaml: String) {
    private val values = yaml.lines().filter { ": " in it }
        .associate { it.substringBefore(": ") to it.substringAfter(": ") }.toMutableMap()

    fun getString(path: String) = values[path]

    fun set(path: String, value: Any) {
        values[path] = value.toString()
    }
}
