// Stand-in for the OpenAI chat completions API, as no model can be had here: answers from the
// request's last message. A user line that begins with a tool's name calls it with the rest (or {}).
package stubs

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

fun startModel(): HttpServer = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
    createContext("/chat/completions") { exchange ->
        val request = JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject
        val messages = request.getAsJsonArray("messages")
        val last = messages.last().asJsonObject
        val content = last["content"].asString
        val tool = request.getAsJsonArray("tools").map { it.asJsonObject["function"].asJsonObject["name"].asString }
            .find { last["role"].asString == "user" && content.startsWith(it) }
        val message = if (tool == null) mapOf("role" to "assistant", "content" to content) else mapOf(
            "role" to "assistant",
            "tool_calls" to listOf(mapOf(
                "id" to "call_${messages.size()}",
                "function" to mapOf("name" to tool, "arguments" to content.removePrefix(tool).trim().ifEmpty { "{}" })
            ))
        )
        val body = Gson().toJson(mapOf("choices" to listOf(mapOf("message" to message)))).toByteArray()
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
    start()
}
