// Paper API stand-in: only the members this project calls.
package org.bukkit.inventory

import net.kyori.adventure.text.Component

class ItemFactory {
    /** Takes a lower-case item ID with an optional minecraft: namespace. */
    fun createItemStack(input: String): ItemStack {
        val id = input.removePrefix("minecraft:")
        require(id.matches(Regex("[a-z0-9_]+"))) { "Could not parse item: $input" }
        return ItemStack(id)
    }
}

class ItemStack(val type: String, var amount: Int = 1) {
    fun displayName(): Component = Component.text(type)

    override fun toString() = "$amount $type"
}

class MerchantRecipe(val result: ItemStack, val maxUses: Int) {
    val ingredients = mutableListOf<ItemStack>()

    fun setIngredients(items: List<ItemStack>) {
        ingredients.clear()
        ingredients += items
    }

    override fun toString() = ingredients.joinToString(" + ") + " → $result"
}
