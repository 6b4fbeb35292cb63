/*
 * Keeps one villager's chat history with one player and drives the model loop. send appends the
 * player's line, and complete posts the whole history with the plugin's tool schemas and returns
 * the model's message. Tool calls in that message are dispatched to the plugin's tools, and each
 * result is appended as a tool message before the model is asked again. World changes and the
 * final reply go through run, which schedules them on the server's main thread. The history only
 * grows and is shared by every send on the same object.
 */
package tj.horner.villagergpt.conversation

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import net.kyori.adventure.text.Component
import org.bukkit.entity.Player
import org.bukkit.entity.Villager
import tj.horner.villagergpt.VillagerPlugin
import tj.horner.villagergpt.conversation.pipeline.ConversationMessageAction
import tj.horner.villagergpt.conversation.pipeline.actions.SendPlayerMessageAction
import tj.horner.villagergpt.conversation.tools.ToolCallResult

/**
 * One serializer and one HTTP client are shared by all conversations.
 */
private val gson = Gson()
private val http = HttpClient.newHttpClient()

/** The conversation between one villager and one player, as chat completions messages */
class VillagerConversation(private val plugin: VillagerPlugin, val villager: Villager, val player: Player) {
    // Holds maps for the lines sent and the model's JsonObjects as they came back, which Gson
    // serializes alike. It starts with the system prompt.
    private val messages = mutableListOf<Any>(
        mapOf("role" to "system", "content" to "You are a villager in Minecraft, talking with ${player.name}.")
    )

    /** Runs the model's tool calls on the player's line until it answers in text, the villager's reply. */
    @Synchronized
    fun send(line: String) {
        messages += mapOf("role" to "user", "content" to line)
        while (true) {
            val message = complete()
            // The assistant message, tool_calls included, must be in the history before the tool
            // messages that answer it by tool_call_id.
            messages += message
            val calls = message.getAsJsonArray("tool_calls")
            // No tool calls means a text answer, which ends the turn. For example, villager Bob
            // answering "hi" shows the player "<Bob> hi".
            if (calls == null) {
                val reply = Component.text("<").append(villager.name()).append(Component.text("> ${message["content"].asString}"))
                return run(listOf(SendPlayerMessageAction(player, reply)))
            }
            for (call in calls.map { it.asJsonObject }) {
                val function = call.getAsJsonObject("function")
                val name = function["name"].asString
                // An unknown name still yields a result, so every tool_call_id gets a tool message
                // before the next request.
                val result = plugin.tools.find { it.name == name }?.execute(function["arguments"].asString, this)
                    ?: ToolCallResult("Error: there is no tool named $name")
                // The tool's actions are scheduled before the model sees the result.
                run(result.actions)
                messages += mapOf("role" to "tool", "tool_call_id" to call["id"].asString, "content" to result.resultForModel)
            }
        }
    }

    private fun complete(): JsonObject {
        val config = plugin.config
        val tools = plugin.tools.map {
            mapOf("type" to "function", "function" to mapOf("name" to it.name, "description" to it.description, "parameters" to it.parameters))
        }
        val body = gson.toJson(mapOf("model" to config.getString("openai-model"), "messages" to messages, "tools" to tools))
        val request = HttpRequest.newBuilder(URI("${config.getString("openai-base-url")}/chat/completions"))
            .header("Content-Type", "application/json")
            .header("Authorization", "Bearer ${config.getString("openai-key")}")
            .POST(HttpRequest.BodyPublishers.ofString(body))
            .build()
        // Blocks the chat thread until the response comes, and only the first choice's message is
        // used.
        val response = JsonParser.parseString(http.send(request, HttpResponse.BodyHandlers.ofString()).body()).asJsonObject
        return response.getAsJsonArray("choices")[0].asJsonObject.getAsJsonObject("message")
    }

    private fun run(actions: Collection<ConversationMessageAction>) {
        // The actions run in order within one task on the main thread, where world changes belong.
        plugin.server.scheduler.runTask(plugin, Runnable { actions.forEach { it.run() } })
    }
}
