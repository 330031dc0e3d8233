/*
 * Provides the scrolling page frames the screens share, the content widths, and the gradient brand
 * title. Both page types lay a desktop VerticalScrollbar over the right edge of a Box, bound to
 * the scroll state that drives the content. They pad the content 12dp on the right so the bar does
 * not cover it.
 */
package dev.dorravo.launcher.ui.components

import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import dev.dorravo.launcher.ui.theme.HfColors

/** Content widths of the pages. */
object HfLayout {
    val content: Dp = 880.dp
    val contentNarrow: Dp = 520.dp
}

/**
 * A vertically scrolling page with a scrollbar. [contentPadding] bounds the content's width
 * (unspecified: the full width); [horizontalAlignment] places the content in the page.
 */
@Composable
fun ScrollablePage(
    modifier: Modifier = Modifier,
    contentPadding: Dp = Dp.Unspecified,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    content: @Composable () -> Unit,
) {
    val scroll = rememberScrollState()
    Box(modifier) {
        // Padding comes after verticalScroll, so the top and bottom gaps scroll with the content.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(scroll).padding(end = 12.dp, top = 8.dp, bottom = 16.dp),
            horizontalAlignment = horizontalAlignment,
        ) {
            // contentPadding acts as a maximum width here. With Dp.Unspecified, widthIn sets no
            // bound and the content spans the page.
            Column(Modifier.widthIn(max = contentPadding), horizontalAlignment = horizontalAlignment) {
                content()
            }
        }
        // Sharing one ScrollState keeps the thumb in step with the column.
        VerticalScrollbar(rememberScrollbarAdapter(scroll), Modifier.align(Alignment.CenterEnd).fillMaxHeight())
    }
}

/** A lazy list with a scrollbar. */
@Composable
fun ScrollableLazyPage(
    modifier: Modifier = Modifier,
    listState: LazyListState = rememberLazyListState(),
    content: LazyListScope.() -> Unit,
) {
    Box(modifier) {
        // Unlike ScrollablePage, this adds no top or bottom gap, so items run to the edges.
        LazyColumn(Modifier.fillMaxSize().padding(end = 12.dp), state = listState, content = content)
        VerticalScrollbar(rememberScrollbarAdapter(listState), Modifier.align(Alignment.CenterEnd).fillMaxHeight())
    }
}

/** The launcher's name in the accent gradient, [fontSize] high. */
@Composable
fun HfBrandTitle(fontSize: Dp) {
    // fontSize arrives in dp and is converted with the current density, so the title keeps its dp
    // size whatever the user's font scale.
    Text(
        "Launcher",
        style = TextStyle(
            brush = Brush.linearGradient(listOf(HfColors.mint, HfColors.auroraTeal)),
            fontSize = with(LocalDensity.current) { fontSize.toSp() },
            fontWeight = FontWeight.Bold,
        ),
    )
}
