// Paper API stand-in: only the members this project calls.
package org.bukkit.event.player

import org.bukkit.entity.Player

class AsyncPlayerChatEvent(val player: Player, val message: String)
