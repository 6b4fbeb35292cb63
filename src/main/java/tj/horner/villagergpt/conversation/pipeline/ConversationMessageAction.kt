package tj.horner.villagergpt.conversation.pipeline

/** A change that a conversation makes to the world, run on the server's main thread */
interface ConversationMessageAction {
    fun run()
}
