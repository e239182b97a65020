package info.allerel.player.domain

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import info.allerel.player.utils.Output

/** One photo to show: the code (id) of its image track, and its name. */
data class PhotoEntry(val code: Long, val name: String)

/**
 * Which stored photo is shown now, and the screen chosen for photos (none chosen: the first one).
 * Both are Compose state, so the photo screen follows them.
 */
class PhotoRecord {
    private var entry by mutableStateOf(PhotoEntry(code = 0, name = ""))
    private var output by mutableStateOf<Output?>(null)

    fun currentEntry() = entry

    fun selectedOutput() = output

    fun show(entry: PhotoEntry) {
        this.entry = entry
    }

    fun select(output: Output?) {
        this.output = output
    }
}
