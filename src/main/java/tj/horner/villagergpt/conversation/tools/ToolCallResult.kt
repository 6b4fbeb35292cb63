package tj.horner.villagergpt.conversation.tools

import tj.horner.villagergpt.conversation.pipeline.ConversationMessageAction

/**
 * The result of a villager performing a tool call during a conversation turn
 *
 * @property resultForModel a message describing the result to send back to the model as the tool's output.
 * @property actions actions to apply to the conversation.
 * */
data class ToolCallResult(
    val resultForModel: String,
    val actions: Collection<ConversationMessageAction> = emptyList(),
)
