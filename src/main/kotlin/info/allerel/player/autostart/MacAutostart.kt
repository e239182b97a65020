/*
 * Registers the app to launch at user login on macOS by writing a launchd property list into the
 * user's LaunchAgents folder, and unregisters it by deleting that file. Both calls run on the IO
 * dispatcher, and enable overwrites any existing file, so calling it twice leaves one agent.
 */
package info.allerel.player.autostart

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

import kotlin.io.path.writeText

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MacAutostart(private val appInfo: AppInfo) : Autostart {
    // Per-user launch agent that launchd starts at login
    private val plistPath: Path = Paths.get("${System.getProperty("user.home")}/Library/LaunchAgents/${appInfo.name}.plist")

    override suspend fun enable() {
        withContext(Dispatchers.IO) {
            // Creates LaunchAgents when missing, since writeText cannot create parent folders.
            Files.createDirectories(plistPath.parent)
            // The agent starts appInfo.path with --autostart=true, and RunAtLoad starts it once
            // the agent is loaded.
            plistPath.writeText(
                """
            |<?xml version="1.0" encoding="UTF-8"?>
            |<!DOCTYPE plist PUBLIC "-//Apple//DTD PLIST 1.0//EN" "http://www.apple.com/DTDs/PropertyList-1.0.dtd">
            |<plist version="1.0">
            |<dict>
            |    <key>Label</key>
            |    <string>${appInfo.name}</string>
            |    <key>ProgramArguments</key>
            |    <array>
            |        <string>${appInfo.path}</string>
            |        <string>--autostart=true</string>
            |    </array>
            |    <key>RunAtLoad</key>
            |    <true/>
            |</dict>
            |</plist>
            """.trimMargin(),
            )
        }
    }

    override suspend fun disable() {
        // Deleting an absent file is not an error, so disabling never-enabled autostart succeeds.
        withContext(Dispatchers.IO) { Files.deleteIfExists(plistPath) }
    }
}
