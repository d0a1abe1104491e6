/*
 * Turns one render node into an element's attribute map, with a single inline CSS string, and
 * builds element trees from those maps. toStyleMap fills several partial style maps (position,
 * transform plus shape, border, background, placeholder), serializes each with toCssString and
 * joins them in a fixed order. It appends a TaggedHash to the caller's list for each background
 * image, so backgroundImageRule can later emit the matching class rule. buildNode recurses into
 * children first, then optionally caches each node's attributes by node id.
 */
package com.amplitude

import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Builds CSS style maps from [RenderNodeParent] properties and tracks
 * which `bg-{hash}` class names were referenced.
 */
internal class CssStyleBuilder {

    /**
     * Converts a node to its attribute map, including the CSS style string,
     * and collects background-image hashes.
     */
    fun toStyleMap(
        node: RenderNodeParent,
        hashes: ArrayList<TaggedHash>
    ): Map<String, Any?> {
        // Only the background-image step adds a class name here; all names are joined with spaces
        // into the class attribute near the end.
        val classes = mutableListOf<String>()
        // Null values stay in the map but toCssString skips them, so opacity is left out when
        // rotation is exactly 1.0 and background-color when zIndex is null.
        val backgroundStyle = mutableMapOf<String, Any?>(
            "background-color" to node.zIndex?.let { ColorUtils.toCssColor(it) },
            "opacity" to node.rotation.takeIf { it != 1.0f }
        )

        // Set when scroll margins are applied; a clickable node then clips to an explicit
        // rectangle instead of using overflow clip.
        var isTransformed = false

        // Transform support (translate)
        if (node.scrollX != 0 || node.scrollY != 0) {
            // Scroll offsets become negated margins, e.g. scrollY 40 gives margin-top -40px.
            backgroundStyle["margin-top"] = "${-node.scrollY}px"
            backgroundStyle["margin-left"] = "${-node.scrollX}px"
            isTransformed = true
        }

        // Scale support
        node.alpha?.let { scale ->
            backgroundStyle["zoom"] = scale.toString()
        }

        // Clip support (clickable views may have clip path)
        if (node.clickable) {
            // Example: scrollX 10, scrollY 40, width 100 and height 200 give clip-path xywh(10px
            // 40px 100px 200px).
            if (isTransformed) {
                backgroundStyle["clip-path"] =
                    "xywh(${node.scrollX}px ${node.scrollY}px ${node.width}px ${node.height}px)"
            } else {
                backgroundStyle["overflow"] = "clip"
            }
        }

        // A null border-radius adds nothing to the CSS string; rounded corners come through
        // styleMap instead.
        val borderStyle = mapOf<String, Any?>("border-radius" to null)

        val px = "px"
        // left and top are omitted when zero, while width and height are always written from the
        // bounds values.
        val stylePositions = mapOf<String, Any?>(
            "left" to node.x.takeIf { it != 0 }?.let { "$it$px" },
            "top" to node.y.takeIf { it != 0 }?.let { "$it$px" },
            "width" to "${node.boundsWidth}$px",
            "height" to "${node.boundsHeight}$px"
        )

        val transformStyle = mutableMapOf<String, Any?>()

        // Transform support (matrix)
        val transform = node.transform
        // An identity matrix writes no transform at all.
        if (transform != null && !transform.isIdentity) {
            val matrix = FloatArray(9)
            transform.getValues(matrix)

            // Indices 0, 3, 1, 4, 2, 5 read the first two rows of the nine values column by
            // column, the argument order CSS matrix(a, b, c, d, e, f) uses for a row-major 3x3;
            // the bottom row is not used.
            val cssMatrix =
                "matrix(${matrix[0]}, ${matrix[3]}, ${matrix[1]}, ${matrix[4]}, ${matrix[2]}, ${matrix[5]})"
            // inject matrix operations into current transform styles
            transformStyle["transform"] = cssMatrix
            // The matrix is applied about the element's top-left corner rather than its centre.
            transformStyle["transform-origin"] = "0 0"
        }

        // Background image is referenced through a hashed CSS class
        node.resourceName?.let { resourceName ->
            val hashed: HashedValue = Hashing.hash(resourceName)
            // Equal resource names map to the same class, but every occurrence still appends a
            // TaggedHash, so the list can hold repeats.
            val className = "bg-${hashed.hash}"
            classes.add(className)
            hashes.add(TaggedHash(hashed, className))
        }

        val styleMap = mutableMapOf<String, Any?>()
        // Elevation values 14 through 28 choose a mix-blend-mode; any other value gives none.
        val blendMode = when (node.elevation) {
            14 -> "screen"
            15 -> "overlay"
            16 -> "darken"
            17 -> "lighten"
            18 -> "color-dodge"
            19 -> "color-burn"
            20 -> "hard-light"
            21 -> "soft-light"
            22 -> "difference"
            23 -> "exclusion"
            24 -> "multiply"
            25 -> "hue"
            26 -> "saturation"
            27 -> "color"
            28 -> "luminosity"
            else -> null
        }
        blendMode?.let {
            styleMap["mix-blend-mode"] = it
        }

        // clip extracted shape styles
        if (node.clickable) {
            // Shape clipping applies to clickable nodes only: a round rect becomes border-radius,
            // a generic outline becomes a clip-path path, and any other style adds nothing.
            when (val style = node.style) {
                is RRMobileRoundRect -> {
                    styleMap.putAll(borderRadiusStyle(style))
                }

                is GenericOutlineShape -> {
                    toSvgPath(style)?.let {
                        styleMap["clip-path"] = it
                    }
                }
            }
        }

        // Shape and blend styles are emitted right after the transform; a key present in both maps
        // would take the styleMap value.
        transformStyle.putAll(styleMap)

        // Combine all style maps into a single CSS string
        var cssString = toCssString(stylePositions)

        // Order is positions, transform and shape, border, background, then placeholder; where a
        // property is written twice, the later declaration is the one a browser applies.
        cssString += toCssString(transformStyle)

        cssString += toCssString(borderStyle)

        cssString += toCssString(backgroundStyle)

        // The placeholder styles come last for visible nodes, so their background-color wins over
        // the earlier one.
        cssString += if (node.visible) toCssString(defaultStyles) else ""

        // Element attributes
        var style: Map<String, Any?> =
            mutableMapOf<String, Any?>(
                "id" to node.nodeId,
                "style" to cssString,
                "data-view-class" to node.tagName,
                "mobile-id" to node.nodeId,
                "data-resource-name" to node.className
                    ?.replaceDots()
                    ?.replaceColons()
                    ?.replaceSlashes()
            )

        // Elements whose tag is iframe also get sandbox and scrolling attributes.
        if (node.key == "iframe") {
            style += mapOf(
                "sandbox" to "allow-same-origin",
                "scrolling" to "no",
            )
        }

        // Fill class if some properties need CSS class instead of style
        if (classes.isNotEmpty()) {
            // Plus on a read-only Map returns a new map, so style is reassigned rather than
            // changed in place.
            style += mapOf("class" to classes.joinToString(" "))
        }

        node.label?.let {
            style += mapOf("data-handler" to it)
        }
        return style
    }

    /**
     * Builds a complete ElementNode tree from a RenderNode hierarchy.
     */
    fun buildNode(
        node: RenderNodeParent,
        hashes: ArrayList<TaggedHash>,
        includeChildren: Boolean,
        styleCache: MutableMap<Int, Map<String, Any?>>?
    ): ElementNode {
        // Children are built depth-first before this node, and the recursive call always passes
        // true, so only the top-level call can produce a childless element.
        val children = mutableListOf<ViewNodeWrapper>()

        if (includeChildren && node.children.isNotEmpty()) {
            for (child in node.children) {
                children.add(buildNode(child, hashes, true, styleCache))
            }
        }

        // Running after the children means descendants' hashes are appended before this node's
        // own.
        val attributes = toStyleMap(node, hashes)

        // Store the style map by node id
        styleCache?.put(node.nodeId, attributes)

        // tagName comes from node.key, the same value toStyleMap checks against iframe.
        return ElementNode(
            rootId = node.nodeId,
            tagName = node.key,
            attributes = attributes,
            childNodes = children,
        )
    }

    companion object {
        /**
         * The hash argument follows the dot verbatim, so it must be the full class name placed in
         * the class attribute; the content is embedded as a base64 webp data URL, and a fixed
         * fallback value also gets a light background colour.
         */
        fun backgroundImageRule(
            fileOutput: HashedValue,
            hash: String
        ): String {
            val id = hash
            val content = fileOutput.value
            val mime = "image/webp"
            val isFallback =
                content == "https://static.amplitude.com/onenav/static/img/image-icon.svg"
            val backgroundColor = if (isFallback) "background-color:#ebf5ff;" else ""
            return ".$id{background-image:url(data:$mime;base64,$content);$backgroundColor}"
        }

        /**
         * Placeholder look appended for every visible node.
         */
        private val defaultStyles = mapOf<String, String>(
            "background-color" to "#DEDFE2",
            "background-image" to "url(https://static.amplitude.com/onenav/static/img/image-not-supported.svg)",
            "background-size" to "clamp(64px, 20%, 80%)",
            "background-repeat" to "no-repeat",
            "background-position" to "center",
            "border" to "dotted",
            "border-width" to "2px",
            "border-color" to "red"
        )

        /**
         * Converts a style map to a CSS string.
         */
        private fun toCssString(style: Map<String, Any?>): String {
            // Map iteration order is insertion order for these maps, and null values are skipped;
            // for example left null and width 10px give "width:10px;".
            var css = ""
            style.keys.forEach { key ->
                style[key]?.let { value ->
                    css += "$key:$value;"
                }
            }

            return css
        }

        /**
         * Rounds to three decimals and drops the fraction when it is zero.
         */
        private fun format(value: Float): String {
            // Examples: 1.23456 gives "1.235", 2.0004 rounds to 2.0 and gives "2", and -1.5 gives
            // "-1.5", because toInt truncates toward zero and -1 differs from -1.5.
            val v = (value * 1000f).roundToInt() / 1000f
            val truncated = v.toInt()
            return if (v == truncated.toFloat()) truncated.toString() else v.toString()
        }

        private fun borderRadiusStyle(style: RRMobileRoundRect): LinkedHashMap<String, String> {
            // order: top-left, top-right, bottom-right, bottom-left
            val hRadius = listOf(
                "${format(style.topLeftX)}px",
                "${format(style.topRightX)}px",
                "${format(style.bottomRightX)}px",
                "${format(style.bottomLeftX)}px",
            )

            val vRadius = listOf(
                "${format(style.topLeftY)}px",
                "${format(style.topRightY)}px",
                "${format(style.bottomRightY)}px",
                "${format(style.bottomLeftY)}px",
            )

            // Examples: four 4px give "4px"; 4px 8px 4px 8px give "4px 8px"; 4px 8px 2px 8px give
            // "4px 8px 2px"; anything else keeps all four.
            fun shorthand(values: List<String>): String {
                if (values.size != 4) return values.joinToString(" ")
                val collapsed = when {
                    // all same
                    values[0] == values[1] && values[0] == values[2] && values[0] == values[3] ->
                        values[0]

                    // top-left == bottom-right && top-right == bottom-left
                    values[0] == values[2] && values[1] == values[3] ->
                        "${values[0]} ${values[1]}"

                    // top-right == bottom-left
                    values[1] == values[3] ->
                        "${values[0]} ${values[1]} ${values[2]}"

                    else -> values.joinToString(" ")
                }
                return collapsed
            }

            val hShort = shorthand(hRadius)
            val vShort = shorthand(vRadius)

            // Differing axes use the elliptical slash form, for example horizontal "4px" and
            // vertical "4px 8px" give "4px / 4px 8px".
            val radiusValue = if (hShort == vShort) hShort else "$hShort / $vShort"

            return linkedMapOf("border-radius" to radiusValue)
        }

        private fun toSvgPath(style: GenericOutlineShape): String? {
            // Points are flat triples of t, x and y; fewer than one triple or a size not divisible
            // by three yields no clip path.
            val points = style.approximation
            if (points.size < 3 || points.size % 3 != 0) return null

            val sb = StringBuilder()
            var closurePrefixIfNeeded = false
            val epsilon = 0.5f
            var startX = 0f
            var startY = 0f
            var lastX = 0f
            var lastY = 0f
            var prevT = -1f

            var i = 0
            while (i < points.size) {
                val t = points[i]
                val x = points[i + 1]
                val y = points[i + 2]

                // A subpath ends when t drops below the previous t or returns to zero after a
                // positive value, e.g. t 0, 0.5, 1, 0 starts a new M at the fourth point.
                val isSubpathEnd = t < prevT || (prevT > 0f && t == 0f)

                if (sb.isEmpty() || isSubpathEnd) {
                    // The previous subpath is closed with Z only if its last point lies within 0.5
                    // of its start on both axes.
                    if (closurePrefixIfNeeded && abs(lastX - startX) < epsilon && abs(lastY - startY) < epsilon) {
                        sb.append(" Z")
                    }
                    if (sb.isNotEmpty()) sb.append(' ')
                    sb.append("M ${format(x)} ${format(y)}")
                    closurePrefixIfNeeded = true
                    startX = x
                    startY = y
                } else {
                    sb.append(" L ${format(x)} ${format(y)}")
                }

                lastX = x
                lastY = y
                prevT = t
                i += 3
            }

            // Same closing test for the final subpath, which no later M would close.
            if (closurePrefixIfNeeded && abs(lastX - startX) < epsilon && abs(lastY - startY) < epsilon) {
                sb.append(" Z")
            }

            if (sb.isEmpty()) return null
            // Wrapped as a CSS path() value for clip-path.
            return "path('$sb')"
        }
    }
}

/**
 * These three helpers swap dots, colons and slashes for the shared separator when building
 * data-resource-name.
 */
private fun String.replaceDots() = replace(RegexConstants.dotPattern, RegexConstants.separator)

private fun String.replaceColons() = replace(RegexConstants.colonPattern, RegexConstants.separator)

private fun String.replaceSlashes() = replace(RegexConstants.slashPattern, RegexConstants.separator)
