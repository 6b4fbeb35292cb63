// Paper API stand-in: only the members this project calls.
package org.bukkit.event

interface Listener

annotation class EventHandler
