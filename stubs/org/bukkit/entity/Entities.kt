// Paper API stand-in: only the members this project calls.
// The host places entities: getNearbyEntities returns those put beside this one.
package org.bukkit.entity

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer.plainText
import org.bukkit.inventory.MerchantRecipe

open class Entity(val name: String) {
    val nearby = mutableListOf<Entity>()

    fun name(): Component = Component.text(name)

    fun getNearbyEntities(x: Double, y: Double, z: Double): List<Entity> = nearby
}

class Villager(name: String) : Entity(name) {
    var headShakes = 0
    var recipes: List<MerchantRecipe> = listOf()
        set(value) {
            field = value
            println("$name now trades: $value")
        }

    fun shakeHead() {
        headShakes++
        println("$name shakes its head")
    }
}

class Player(name: String) : Entity(name) {
    val received = mutableListOf<Component>()

    fun sendMessage(message: Component) {
        received += message
        println("$name sees: ${plainText().serialize(message)}")
    }
}
