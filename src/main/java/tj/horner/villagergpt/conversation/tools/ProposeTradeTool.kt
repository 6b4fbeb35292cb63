/*
 * Turns a model's tool call into villager trade offers. execute parses the JSON arguments with
 * Gson into the nested spec classes. buildRecipes and buildRecipe then check each trade and turn
 * it into a MerchantRecipe, and parseItemStack creates each item through the server's item
 * factory. If parsing or checking fails, execute returns early with an error text for the model
 * and no actions. On success the same recipes feed a SetTradesAction and a chat message.
 */
package tj.horner.villagergpt.conversation.tools

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import java.util.logging.Level
import java.util.logging.Logger
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.JoinConfiguration
import net.kyori.adventure.text.format.NamedTextColor
import org.bukkit.Bukkit
import org.bukkit.entity.Villager
import org.bukkit.inventory.ItemFactory
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.MerchantRecipe
import tj.horner.villagergpt.conversation.VillagerConversation
import tj.horner.villagergpt.conversation.pipeline.actions.SendPlayerMessageAction
import tj.horner.villagergpt.conversation.pipeline.actions.SetTradesAction

/**
 * Lets the villager offer the player one or more trades.
 */
class ProposeTradeTool(private val logger: Logger) : ConversationTool {
    override val name = "propose_trade"
    override val description = "Offer the player one or more trades. Replaces any trades you previously offered them."
    /**
     * Parsed once per instance. itemStackSchema fills both the payment entries and the result
     * entry, so both kinds of stack share one shape.
     */
    override val parameters = JsonParser.parseString(
        """
        {
          "type": "object",
          "properties": {
            "trades": {
              "type": "array",
              "description": "One or more trades to offer the player at once.",
              "minItems": 1,
              "maxItems": 5,
              "items": {
                "type": "object",
                "properties": {
                  "villager_receives": {
                    "type": "array",
                    "description": "The item(s) the player must pay, in order to receive player_receives in return. 1 or 2 item stacks.",
                    "minItems": 1,
                    "maxItems": 2,
                    "items": ${itemStackSchema("An item stack the player must pay")}
                  },
                  "player_receives": ${itemStackSchema("The single item stack the player receives in the trade")}
                },
                "required": ["villager_receives", "player_receives"]
              }
            }
          },
          "required": ["trades"]
        }
        """.trimIndent()
    ).asJsonObject

    private fun itemStackSchema(description: String): String {
        return """
        {
          "type": "object",
          "description": "$description",
          "properties": {
            "item": {
              "type": "string",
              "description": "Minecraft item ID, in the same format the /give command accepts (e.g. minecraft:emerald)"
            },
            "quantity": {
              "type": "integer",
              "description": "Amount of the item, from 1 to 64",
              "minimum": 1,
              "maximum": 64
            }
          },
          "required": ["item", "quantity"]
        }
    """.trimIndent()
    }

    /**
     * The fields are nullable because keys absent from the arguments leave them null, and the
     * build methods handle those cases.
     */
    private data class ItemStackSpec(
        val item: String?,
        val quantity: Int?,
    )

    private data class TradeSpec(
        @SerializedName("villager_receives")
        val villagerReceives: List<ItemStackSpec>?,
        @SerializedName("player_receives")
        val playerReceives: ItemStackSpec?,
    )

    private data class Arguments(val trades: List<TradeSpec>?)

    private val gson = Gson()
    /**
     * Fetched from the Bukkit server when the tool is constructed, so construction needs a running
     * server.
     */
    private val itemFactory: ItemFactory = Bukkit.getServer().itemFactory

    override fun execute(argumentsJson: String, conversation: VillagerConversation): ToolCallResult {
        // A JSON syntax error stops here with an error text for the model.
        val arguments = try {
            gson.fromJson(argumentsJson, Arguments::class.java)
        } catch (e: JsonSyntaxException) {
            return ToolCallResult("Error: could not parse arguments: ${e.message}")
        }

        // Any exception from checking or building is caught here, including one from the item
        // factory. The raw arguments are logged and the message goes to the model, so no partial
        // set of trades is offered.
        val recipes = try {
            buildRecipes(arguments!!)
        } catch (e: Exception) {
            logger.log(Level.WARNING, "Villager proposed invalid trades: $argumentsJson", e)
            return ToolCallResult("Error: ${e.message}")
        }

        // The model only learns the count; for example, two trades give "Offered 2 trade(s) to the
        // player."
        val message = formatTradesMessage(conversation.villager, recipes)
        return ToolCallResult(
            "Offered ${recipes.size} trade(s) to the player.",
            listOf(
                SetTradesAction(conversation.villager, recipes),
                SendPlayerMessageAction(conversation.player, message),
            )
        )
    }

    private fun buildRecipes(arguments: Arguments): List<MerchantRecipe> {
        // A missing trades list is treated like an empty one, and so it is rejected.
        val specs = arguments.trades.orEmpty()
        require(specs.isNotEmpty()) { "trades must contain at least one trade" }

        // One recipe is built per spec, in order, and the first failing spec aborts the whole
        // list.
        return specs.map(::buildRecipe)
    }

    private fun buildRecipe(trade: TradeSpec): MerchantRecipe {
        val ingredients = trade.villagerReceives.orEmpty()
        // These checks run before any item is parsed. Zero or three payment items, or a missing
        // result, are rejected without touching the item factory.
        require(ingredients.isNotEmpty()) { "villager_receives must contain at least one item" }
        require(ingredients.size <= 2) { "villager_receives can contain at most two items" }
        val playerReceives = trade.playerReceives ?: throw IllegalArgumentException("player_receives is required")

        // Ingredients are parsed before the result, so their errors are reported first
        val ingredientStacks = ingredients.map(::parseItemStack)
        val result = parseItemStack(playerReceives)

        // A max uses value of 1 lets the player complete this trade once.
        val recipe = MerchantRecipe(result, 1)
        recipe.setIngredients(ingredientStacks)
        return recipe
    }

    private fun parseItemStack(spec: ItemStackSpec): ItemStack {
        // Whitespace around the ID is trimmed, so an ID of only spaces counts as missing.
        val itemId = spec.item?.trim()

        require(!itemId.isNullOrEmpty()) { "an item stack is missing its item ID" }

        val itemStack = itemFactory.createItemStack(itemId)
        // The quantity is clamped, not rejected: 100 becomes 64, 0 becomes 1, and a missing
        // quantity defaults to 1.
        itemStack.amount = (spec.quantity ?: 1).coerceIn(1, 64)

        return itemStack
    }

    /**
     * With one recipe the heading reads "<name> has proposed a trade:", followed by a newline and
     * that recipe. Several recipes each get their own line under the plural heading.
     */
    private fun formatTradesMessage(villager: Villager, recipes: List<MerchantRecipe>): Component {
        val introduction = Component.text()
            .append(villager.name().color(NamedTextColor.AQUA))
            .append(
                Component.text(if (recipes.size == 1) " has proposed a trade:" else " has proposed trades:")
            )
            .build()

        return Component.text()
            .append(introduction)
            .appendNewline()
            .append(Component.join(JoinConfiguration.separator(Component.newline()), recipes.map(::chatFormattedRecipe)))
            .build()
    }

    /**
     * Builds "[amount item + amount item → amount result]". The amounts are light purple, while
     * the brackets, separators and arrow take the dark green set on the root.
     */
    private fun chatFormattedRecipe(recipe: MerchantRecipe): Component {
        return Component.text().run {
            content("[")

            for (i in recipe.ingredients.indices) {
                val ingredient: ItemStack = recipe.ingredients[i]

                append(Component.text("${ingredient.amount} ").color(NamedTextColor.LIGHT_PURPLE))
                append(ingredient.displayName())

                // A " + " goes between ingredients and a single space follows the last one. With
                // one ingredient, only the space is added before the arrow.
                if (i + 1 < recipe.ingredients.size) {
                    append(Component.text(" + "))
                } else {
                    append(Component.text(" "))
                }
            }

            append(Component.text("→ "))
            append(Component.text("${recipe.result.amount} ").color(NamedTextColor.LIGHT_PURPLE))
            append(recipe.result.displayName())
            append(Component.text("]"))
            color(NamedTextColor.DARK_GREEN)
        }.build()
    }
}
