/*
 * Maps a loader type to its drawable resource and draws it as a square image of the given size,
 * 24.dp by default. ContentScale.Fit scales the art to fit inside that square without cropping or
 * distorting it.
 */
package dev.dorravo.launcher.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import dev.dorravo.launcher.generated.resources.Res
import dev.dorravo.launcher.generated.resources.ic_loader_fabric
import dev.dorravo.launcher.generated.resources.ic_loader_forge
import dev.dorravo.launcher.generated.resources.ic_loader_neoforge
import dev.dorravo.launcher.generated.resources.ic_render
import dev.dorravo.launcher.loader.LoaderType
import org.jetbrains.compose.resources.painterResource

@Composable
fun LoaderIcon(
    type: LoaderType,
    label: String,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    size: Dp = 24.dp,
) {
    // The when has no else branch, so it must cover every LoaderType, and a new type will not
    // compile until it gets a drawable here. VANILLA uses the generic ic_render drawable.
    val res = when (type) {
        LoaderType.VANILLA -> Res.drawable.ic_render
        LoaderType.FABRIC -> Res.drawable.ic_loader_fabric
        LoaderType.FORGE -> Res.drawable.ic_loader_forge
        LoaderType.NEOFORGE -> Res.drawable.ic_loader_neoforge
    }
    Image(
        painter = painterResource(res),
        contentDescription = contentDescription,
        modifier = modifier.size(size),
        contentScale = ContentScale.Fit,
    )
}
