/*
 * Exposes a tool that takes no arguments and, when called, makes the villager shake its head. It
 * tells the model the action happened.
 */
package tj.horner.villagergpt.conversation.tools

import com.google.gson.JsonObject
import tj.horner.villagergpt.conversation.VillagerConversation
import tj.horner.villagergpt.conversation.pipeline.actions.ShakeHeadAction

/**
 * Lets the villager shake their head at the player, e.g. to express disagreement or refusal
 */
class ShakeHeadTool : ConversationTool {
    override val name = "shake_head"
    override val description = "Shake your head at the player, e.g. to express disagreement or refusal"
    /**
     * An object schema with no properties, so the model calls this tool without arguments.
     */
    override val parameters: JsonObject = JsonObject().apply {
        addProperty("type", "object")
        add("properties", JsonObject())
    }

    /**
     * argumentsJson is ignored. Each call returns the same text and one ShakeHeadAction for this
     * conversation's villager.
     */
    override fun execute(argumentsJson: String, conversation: VillagerConversation): ToolCallResult {
        return ToolCallResult(
            "You shook your head.",
            listOf(ShakeHeadAction(conversation.villager))
        )
    }
}
