/*
 * Declares typed handles to the UI's packaged PNG drawables, each pointing by its name to a file
 * under one resources folder.
 */
@file:OptIn(InternalResourceApi::class)

package dev.dorravo.launcher.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/** The UI's packaged resources, as the Compose resources plugin lays them out. */
internal object Res {
    object drawable
}

private const val DRAWABLES = "composeResources/dev.dorravo.launcher.generated.resources/drawable/"

/**
 * The empty qualifier set means one file serves every locale and density.
 */
private fun drawable(name: String) =
    DrawableResource("drawable:$name", setOf(ResourceItem(setOf(), "$DRAWABLES$name.png", -1, -1)))

/**
 * Each handle is built once, on first use; ic_render points to drawable/ic_render.png under
 * DRAWABLES.
 */
internal val Res.drawable.ic_render: DrawableResource by lazy { drawable("ic_render") }
internal val Res.drawable.ic_loader_fabric: DrawableResource by lazy { drawable("ic_loader_fabric") }
internal val Res.drawable.ic_loader_forge: DrawableResource by lazy { drawable("ic_loader_forge") }
internal val Res.drawable.ic_loader_neoforge: DrawableResource by lazy { drawable("ic_loader_neoforge") }
