package info.allerel.player.ui

import info.allerel.player.domain.PhotoRecord

/** The photo screen's state; its hint names the photo shown now. */
class PhotoState(private val record: PhotoRecord) {
    fun photoInfo() = record.currentEntry().name
}
