/*
 * Maps the registration step number to a progress fraction and animates two complementary row
 * weights toward it, so a gradient bar grows while a plain track shrinks. A fixed-height header
 * row holds square side slots around the title; the caller's back callback is wired only to the
 * left slot and only when it shows the arrow.
 */
package info.allerel.player.ui.components

import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import info.allerel.player.theme.AppColors
import info.allerel.player.theme.AppTypography
import info.allerel.player.Drawables
import info.allerel.player.Strings

/**
 * Верхняя панель регистрации: кнопка «назад» (на шаге 2 вместо неё пустое место),
 * заголовок и полоса прогресса, доля которой анимированно меняется по номеру шага.
 */
@Composable
fun RegTabBar(
    modifier: Modifier = Modifier,
    numberStep: Int = 0,
    onPopBackStack: () -> Unit
) {
    // Steps 0, 1 and 2 give quarter steps; any other value, including negatives or steps past 2,
    // falls to 0.93, so the bar never looks full.
    val progress = when (numberStep){
        0 -> 0.25f
        1 -> 0.5f
        2 -> 0.75f
        else -> 0.93f
    }
    // Every progress value lies strictly between 0 and 1, so both weights stay positive, which
    // Modifier.weight requires.
    val leftWeight by animateFloatAsState(
        targetValue = progress,
        animationSpec = tween(
            durationMillis = 300,
            easing = EaseInOut
        ),
        label = "leftWeight"
    )
    // The right weight is the remainder. It uses the same tween, so both segments move together;
    // going from step 0 to 1 animates 0.25/0.75 to 0.5/0.5 over 300 ms.
    val rightWeight by animateFloatAsState(
        targetValue = 1 - progress,
        animationSpec = tween(
            durationMillis = 300,
            easing = EaseInOut
        ),
        label = "rightWeight"
    )
    // The background comes before statusBarsPadding, so the colour also fills the area behind the
    // status bar.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(AppColors.Background.primary())
            .statusBarsPadding()
    ) {

        // SpaceBetween with two equal square slots at the ends keeps the title centred.
        Row(
            modifier = Modifier
                .height(68.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // On step 2 an empty square of the same size replaces the arrow, so there is no back
            // action and the title does not shift.
            if (numberStep==2){
                Spacer(
                    modifier = Modifier
                        .fillMaxHeight()
                        .aspectRatio(1f)
                )
            }
            else {
                // The tap target is a square as tall as the 68 dp row, larger than the 24 dp icon
                // inside it.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .aspectRatio(1f)
                        .clickable(onClick = onPopBackStack)
                ) {
                    // With a null contentDescription, accessibility services get no label for this
                    // icon.
                    Icon(
                        modifier = Modifier
                            .size(24.dp)
                            .align(Alignment.Center),
                        painter = Drawables.Icon.arrowLeft,
                        tint = AppColors.Icon.primary(),
                        contentDescription = null
                    )
                }
            }
            Text(
                text = Strings.getSign_up_title(),
                color = AppColors.Text.primary(),
                style = AppTypography.Title.medium()
            )
            // Mirrors the left slot's width so the title stays centred.
            Spacer(
                modifier = Modifier
                    .fillMaxHeight()
                    .aspectRatio(1f)
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(4.dp)
        ) {
            // The filled, gradient-coloured share of the bar.
            Spacer(
                modifier = Modifier
                    .background(
                        Brush.linearGradient(
                            listOf(
                                AppColors.progressGradient.start(),
                                AppColors.progressGradient.end()
                            )
                        )
                    )
                    .height(4.dp)
                    .weight(leftWeight)
            )
            // The unfilled track, taking whatever width the filled part leaves.
            Spacer(
                modifier = Modifier
                    .background(AppColors.Background.secondary())
                    .height(4.dp)
                    .weight(rightWeight)
            )
        }
    }
}
