// STAND-IN for a sound device: used where the machine has no sound line (a server, a CI machine).
// It reads the file through javax.sound as a real line would, so a file that is not playable audio
// still fails, and then plays nothing.
package info.allerel.player.remote

import java.io.File
import javax.sound.sampled.AudioSystem

object SilentSoundOutput : SoundOutput {
    override fun play(file: File) {
        AudioSystem.getAudioInputStream(file).use { it.readAllBytes() }
    }
}
