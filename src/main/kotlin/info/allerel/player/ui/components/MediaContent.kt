/*
 * Shows one of four screens for a MediaState: a loading indicator, an error with a retry button,
 * an empty-list message, or the caller's content. TracksContent and PlaylistsContent both delegate
 * to the private MediaContent, each passing its own empty-list text. PlaylistsContent also wraps
 * it in a pull-to-refresh container that sends NavigationEvents.Refresh.
 */
package info.allerel.player.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import info.allerel.player.Strings
import info.allerel.player.models.MediaState
import info.allerel.player.models.NavigationEvents
import info.allerel.player.models.PlaylistEvents
import info.allerel.player.models.PlaylistItem
import info.allerel.player.theme.AppColors
import info.allerel.player.theme.AppTypography
import info.allerel.player.ui.EventHandler

/**
 * Checks run in a fixed order: loading beats error, error beats empty, and the caller's content is
 * drawn only when none of these apply. For example, a state with isLoading true and an error set
 * still shows only the indicator.
 */
@Composable
private fun <T> MediaContent(
    modifier: Modifier = Modifier,
    state: MediaState<T>,
    eventHandler: EventHandler,
    emptyText: String,
    content: @Composable () -> Unit,
) = Box(modifier = modifier) {
    if (state.isLoading) {
        LoadingIndicator(
            Modifier.align(Alignment.Center)
        )
    } else {
        if (state.error != null) {
            // Error title and message with an action to recover
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The error is a pair whose first part is the title and second part the message,
                // and a null part is shown as an empty string.
                Text(
                    text = state.error?.first.orEmpty(),
                    color = AppColors.Text.primary(),
                    textAlign = TextAlign.Center,
                    style = AppTypography.Title.medium(),
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = state.error?.second.orEmpty(),
                    color = AppColors.Content.secondary,
                    textAlign = TextAlign.Center,
                    style = AppTypography.Body.medium,
                )
                Spacer(modifier = Modifier.height(16.dp))

                ActionButton(Modifier.width(300.dp), Strings.retry) {
                    // A state that is also a PlaylistItem reloads only that playlist by its id,
                    // while any other state sends a general navigation retry.
                    if (state is PlaylistItem) {
                        eventHandler.onEvent(PlaylistEvents.Reload(state.id))
                    } else {
                        eventHandler.onEvent(NavigationEvents.Retry)
                    }
                }
            }
        } else if (state.items.isEmpty()) {
            Text(
                text = emptyText,
                modifier = Modifier.align(Alignment.Center),
                color = AppColors.Text.primary(),
                textAlign = TextAlign.Center,
                style = AppTypography.Body.medium,
            )
        } else {
            // Content is composed only on this branch, so it can rely on items being non-empty and
            // no error being present.
            content()
        }
    }
}

@Composable
fun <T> TracksContent(
    modifier: Modifier = Modifier,
    state: MediaState<T>,
    eventHandler: EventHandler,
    content: @Composable () -> Unit,
) = MediaContent(
    modifier = modifier,
    state = state,
    eventHandler = eventHandler,
    emptyText = Strings.tracksEmptyText,
    content = content,
)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun <T> PlaylistsContent(
    modifier: Modifier = Modifier,
    state: MediaState<T>,
    eventHandler: EventHandler,
    showPullToRefreshIndicator: Boolean = true,
    content: @Composable () -> Unit,
) {
    val pullToRefreshState = rememberPullToRefreshState()
    // isRefreshing is always false, so the indicator's loading look comes from state.isLoading
    // passed to RefreshIndicator instead.
    PullToRefreshBox(
        isRefreshing = false,
        onRefresh = { eventHandler.onEvent(NavigationEvents.Refresh) },
        state = pullToRefreshState,
        indicator = {
            if (showPullToRefreshIndicator) {
                // When showPullToRefreshIndicator is false, nothing is drawn, but pulling still
                // fires onRefresh.
                RefreshIndicator(pullToRefreshState, state.isLoading)
            }
        },
    ) {
        // The caller's modifier goes to the inner Box, not to PullToRefreshBox, which keeps its
        // default modifier.
        MediaContent(
            modifier = modifier,
            state = state,
            eventHandler = eventHandler,
            emptyText = Strings.playlistsEmptyText,
            content = { content() },
        )
    }
}
