package tj.horner.villagergpt.conversation.tools

import com.google.gson.JsonObject
import tj.horner.villagergpt.conversation.VillagerConversation

/** A function the model can call, described by its JSON schema parameters */
interface ConversationTool {
    val name: String
    val description: String
    val parameters: JsonObject

    fun execute(argumentsJson: String, conversation: VillagerConversation): ToolCallResult
}
