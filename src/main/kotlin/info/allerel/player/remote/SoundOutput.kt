package info.allerel.player.remote

import java.io.File
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.Clip
import javax.sound.sampled.LineUnavailableException

/** The device a track's file is played on. */
interface SoundOutput {
    /** Starts playing [file], in place of what played before; throws when the file is not playable. */
    fun play(file: File)
}

/**
 * The machine's sound line through javax.sound (WAV, AIFF, AU), on the mixer named [mixerName], or the
 * default device while none is named or the named one is gone. Where the machine has no line for the
 * file, it goes to [SilentSoundOutput].
 */
class JavaSoundOutput : SoundOutput {
    private var current: Clip? = null

    /** The chosen sound device's mixer; the next track plays there. */
    @Volatile
    var mixerName: String? = null

    @Synchronized
    override fun play(file: File) {
        val clip = try {
            AudioSystem.getClip(AudioSystem.getMixerInfo().firstOrNull { it.name == mixerName })
        } catch (e: IllegalArgumentException) {
            return SilentSoundOutput.play(file)
        }
        try {
            AudioSystem.getAudioInputStream(file).use { clip.open(it) }
        } catch (e: Exception) {
            clip.close()
            // No line free, or none that takes this format: as if the machine had none.
            if (e is LineUnavailableException || e is IllegalArgumentException) return SilentSoundOutput.play(file)
            throw e
        }
        current?.close()
        current = clip
        clip.start()
    }
}
