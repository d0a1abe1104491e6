/*
 * Converts a view-tree node into a snapshot node whose attributes carry an inline CSS style string
 * built from the node's position, scroll, clipping, transform, blend mode and outline. convert
 * recurses into the children first and then calls nodeAttributes. nodeAttributes fills several
 * style maps and joins them in a fixed order with toCssString, so where two maps set the same
 * property, the later declaration in the string wins in CSS. Rendered text becomes an encoded
 * image whose hash names a CSS class, and that pair is appended to the caller's imagesToProcess
 * list for buildImageCss to turn into a rule.
 */
package com.amplitude

import android.graphics.Matrix
import kotlin.math.abs
import kotlin.math.roundToInt

internal class NodeStyleConverter {
    companion object {
        /**
         * Appended only for unsupported nodes, and placed last in the style string, so these
         * background and border values override any set earlier, such as the node's own
         * background-color.
         */
        val defaultStyles = mapOf(
            "background-color" to "#DEDFE2",
            "background-image" to "url(https://static.cdn.example/img/image-not-supported.svg)",
            "background-size" to "clamp(64px, 20%, 80%)",
            "background-repeat" to "no-repeat",
            "background-position" to "center",
            "border" to "dotted",
            "border-width" to "2px", "border-color" to "red",
        )

        /**
         * Walks the keys in map order, skips null values and writes "key:value" plus suffix and a
         * semicolon, with no spaces. For example, {"left" to "4px", "top" to null} with suffix ""
         * gives "left:4px;", and value 3 with suffix "px" gives "k:3px;".
         */
        fun Map<String, Any?>.toCssString(suffix: String): String {
            var str = ""
            keys.forEach {
                this[it]?.let { value ->
                    str += "$it:$value$suffix;"
                }
            }
            return str
        }

        /**
         * The LinkedHashMap keeps the argument order. A repeated key keeps its first position but
         * takes the last value.
         */
        fun pairsToCss(vararg pairs: Pair<String, Any?>): String {
            if (pairs.isEmpty()) return ""
            return pairs.toMap(LinkedHashMap<String, Any?>()).toCssString("")
        }

        /**
         * Rounds to three decimals and drops a whole-number ".0". For example, 2.0004f becomes
         * 2000.4, then 2000, then "2", and 1.23456f becomes 1235, then "1.235". A NaN input makes
         * roundToInt throw.
         */
        internal fun formatFloat(value: Float): String {
            val rounded = (value * 1000f).roundToInt() / 1000f
            val tryInt = rounded.toInt()
            return if (rounded == tryInt.toFloat()) tryInt.toString() else rounded.toString()
        }

        // When the four corners of a radius match exactly, emit a single value;
        // when only (TL==BR, TR==BL) match, emit two values; when only TR==BL
        // match, emit three values. Otherwise list all four in TL TR BR BL order.
        fun shorthandValue(parts: List<String>): String {
            // Lists of any length other than four are joined with spaces as they are.
            if (parts.size != 4) return parts.joinToString(" ")
            return when {
                parts[0] == parts[1] && parts[0] == parts[2] && parts[0] == parts[3] -> parts[0]
                // For example, [4px, 8px, 4px, 8px] gives "4px 8px".
                parts[0] == parts[2] && parts[1] == parts[3] -> "${parts[0]} ${parts[1]}"
                // For example, [1px, 2px, 3px, 2px] gives "1px 2px 3px", and CSS reuses the second
                // value for bottom-left.
                parts[1] == parts[3] -> "${parts[0]} ${parts[1]} ${parts[2]}"
                else -> parts.joinToString(" ")
            }
        }

        // Per-corner rectangle with asymmetric radii. `border-radius` accepts the 2-row slash
        // form (`horizontal / vertical`); a single row is emitted when both rows match.
        fun borderRadiusStyle(style: RoundedOutline): LinkedHashMap<String, String> {
            // Both rows must follow TL, TR, BR, BL order, because shorthandValue compares the list
            // by position.
            val hCorners = listOf(
                "${formatFloat(style.topLeftX)}px",
                "${formatFloat(style.topRightX)}px",
                "${formatFloat(style.bottomRightX)}px",
                "${formatFloat(style.bottomLeftX)}px",
            )
            val vCorners = listOf(
                "${formatFloat(style.topLeftY)}px",
                "${formatFloat(style.topRightY)}px",
                "${formatFloat(style.bottomRightY)}px",
                "${formatFloat(style.bottomLeftY)}px",
            )
            val horizontalRow = shorthandValue(hCorners)
            val verticalRow = shorthandValue(vCorners)
            // For example, every X and Y radius at 8 gives "8px", while X at 8 and Y at 4 gives
            // "8px / 4px".
            val radiusValue = if (horizontalRow == verticalRow) horizontalRow
                              else "$horizontalRow / $verticalRow"
            return linkedMapOf("border-radius" to radiusValue)
        }

        fun pathToCss(style: GenericOutline): String? {
            val outline = style.approximation
            // Rejects lists that are shorter than one triple or hold a partial triple. Any list
            // that passes emits at least one move command.
            if (outline.size < 3 || outline.size % 3 != 0) return null
            val commands = StringBuilder()
            var startX = 0f
            var startY = 0f
            var lastEmittedX = 0f
            var lastEmittedY = 0f
            var hasMoved = false
            var prevKind = -1f

            // The outline is a flat list of (kind, x, y) triples; a drop in kind starts a new contour.
            for (i in outline.indices step 3) {
                val kind = outline[i]
                val x = outline[i + 1]
                val y = outline[i + 2]

                // The first point and any point whose kind is lower than the previous kind start a
                // new contour. For example, kinds 0, 1, 1, 0, 1 produce M L L M L.
                val needsMoveTo = !hasMoved ||
                    kind < prevKind ||
                    (kind == 0f && prevKind > 0f)
                if (needsMoveTo) {
                    // Close previous contour with Z when it returned to its starting point.
                    if (hasMoved &&
                        abs(lastEmittedX - startX) < 0.5f && abs(lastEmittedY - startY) < 0.5f
                    ) {
                        commands.append(" Z")
                    }
                    if (commands.isNotEmpty()) commands.append(' ')
                    commands.append("M ${formatFloat(x)} ${formatFloat(y)}")
                    hasMoved = true
                    startY = y
                    startX = x
                } else {
                    commands.append(" L ${formatFloat(x)} ${formatFloat(y)}")
                }
                // Records the last point for the closure tests, whether it opened a contour or
                // extended one.
                lastEmittedX = x
                lastEmittedY = y
                prevKind = kind
            }
            // Final Z when the last contour returned to its starting point.
            if (hasMoved &&
                abs(lastEmittedX - startX) < 0.5f && abs(lastEmittedY - startY) < 0.5f
            ) {
                commands.append(" Z")
            }
            // Wraps the commands in CSS path syntax, for example path('M 0 0 L 10 0 L 10 10 Z').
            return if (commands.isNotEmpty()) "path('$commands')" else null
        }

        fun nodeAttributes(mobileNode: ViewNode, imagesToProcess: ArrayList<ImageRef>): Map<String, Any?> {
            val classNames = ArrayList<String>()
            val initStyles: MutableMap<String, Any?> = mutableMapOf(
                "background-color" to mobileNode.backgroundColor()?.let { ColorFormatter.toCssColor(it) },
                "opacity" to mobileNode.opacity(),
            )

            // add scroll styles
            var hasPosition = false
            if (mobileNode.scrollX() != 0 || mobileNode.scrollY() != 0) {
                hasPosition = true
                // Scroll offsets become negative margins. For example, scrollY 40 gives
                // margin-top:-40px.
                initStyles["margin-top"] = "${-mobileNode.scrollY()}px"
                initStyles["margin-left"] = "${-mobileNode.scrollX()}px"
            }

            // add zoom
            if (mobileNode.zoom() != null) {
                initStyles["zoom"] = "${mobileNode.zoom()}"
            }

            // generate node clipping
            // Scrolled nodes clip to their visible window with `clip-path: xywh()`;
            // all other clipped nodes use `overflow: clip`.
            if (mobileNode.clipped()) {
                if (hasPosition) {
                    // The window starts at the scroll offset. For example, scrollX 0, scrollY 40
                    // and a 100×200 size give xywh(0px 40px 100px 200px).
                    initStyles["clip-path"] = "xywh(${mobileNode.scrollX()}px ${mobileNode.scrollY()}px ${mobileNode.width()}px ${mobileNode.height()}px)"
                } else {
                    initStyles["overflow"] = "clip"
                }
            }

            // generate document border radius
            val borderStyles: Map<String, Any?> = mutableMapOf(
                "border-top-left-radius" to null,
                "border-top-right-radius" to null,
                "border-bottom-right-radius" to null,
                "border-bottom-left-radius" to null
            )

            // generate document position
            val unit = "px"
            // Position and size go first in the style string, so later maps can override them.
            val styles = arrayOf(
                "position" to "absolute",
                "left" to "${mobileNode.x2()}$unit",
                "top" to "${mobileNode.y2()}$unit",
                "width" to "${mobileNode.widthCopy()}$unit",
                "height" to "${mobileNode.heightCopy()}$unit",
            )
            val positionStyle = pairsToCss(*styles)

            val perNodeStyle = mutableMapOf<String, Any?>()
            // Structural 2D matrix → CSS matrix(a, b, c, d, tx, ty) with
            // transform-origin 0 0. Identity matrices are skipped.
            val mat = mobileNode.transform()
            if (mat != null && !mat.isIdentity) {
                val v = FloatArray(9)
                // Uses the Matrix index constants, so a, b, c, d map to scale X, skew Y, skew X,
                // scale Y, and the translation comes last.
                mat.getValues(v)
                val transformPair: Pair<String, Any> =
                    "transform" to "matrix(${v[Matrix.MSCALE_X]}, ${v[Matrix.MSKEW_Y]}, ${v[Matrix.MSKEW_X]}, ${v[Matrix.MSCALE_Y]}, ${v[Matrix.MTRANS_X]}, ${v[Matrix.MTRANS_Y]})"
                perNodeStyle[transformPair.first] = transformPair.second
                val originPair: Pair<String, Any> = "transform-origin" to "0 0"
                perNodeStyle[originPair.first] = originPair.second
            }

            // load background image
            val text = mobileNode.renderedText()
            if (text != null) {
                // The image hash names the class bg-<hash>. buildImageCss later emits the rule for
                // that class from the same ImageRef.
                val textEncoded = ImageEncoder.parseText(text)
                val className = "bg-${textEncoded.hash}"
                classNames.add(className)
                imagesToProcess.add(ImageRef(textEncoded, className))

                // stretch image to fill
                perNodeStyle["background-repeat"] = "no-repeat"
                perNodeStyle["background-position"] = "center"
                perNodeStyle["background-size"] = "100% 100%"
            }

            // translate the node's blend mode id into a CSS `mix-blend-mode`
            val styles1 = mutableMapOf<String, Any?>()
            // Only the listed ids produce a mix-blend-mode. Id 3 and unknown ids add nothing.
            mobileNode.blendMode()?.let { blendMode ->
                val cssValue = when (blendMode) {
                    3 -> null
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
                if (cssValue != null) styles1["mix-blend-mode"] = cssValue
            }
            if (mobileNode.clipped()) {
                val styleInfo = mobileNode.style()

                // Outline types other than these two add no style.
                when (styleInfo) {
                    is RoundedOutline -> {
                        // Per-corner rectangle: emit `border-radius`.
                        styles1.putAll(borderRadiusStyle(styleInfo))
                    }

                    is GenericOutline -> {
                        // Arbitrary outline: emit `clip-path: path('<svg path data>')`.
                        pathToCss(styleInfo)?.let { styles1["clip-path"] = it }
                    }
                }
            }
            perNodeStyle.putAll(styles1)
            // The order is position, per-node, border, init, then defaults. Because the later
            // declaration wins, a scrolled node's xywh clip-path in initStyles overrides an
            // outline clip-path set in perNodeStyle.
            var computeStyles = "${positionStyle}${perNodeStyle.toCssString("")}${borderStyles.toCssString(unit)}${initStyles.toCssString("")}${if (mobileNode.unsupported()) defaultStyles.toCssString("") else ""}"

            // generate node attributes
            var nodeAttributes: Map<String, Any?> = mutableMapOf(
                "id" to mobileNode.nodeId(),
                "style" to computeStyles,
                "data-view-class" to mobileNode.className(),
                "mobile-id" to mobileNode.nodeId(),
                // Original Android resource name with its separators normalized.
                "data-resource-name" to mobileNode.viewName()?.replace(SeparatorPatterns.dotPattern, SeparatorPatterns.separator)?.replace(SeparatorPatterns.colonPattern, SeparatorPatterns.separator)?.replace(SeparatorPatterns.slashPattern, SeparatorPatterns.separator),
            )

            // The map + operator returns a new map each time, leaving the earlier map unchanged.
            if (mobileNode.tagName() == "iframe") {
                // Iframes get a same-origin sandbox and no scrolling.
                nodeAttributes = nodeAttributes + ("sandbox" to "allow-same-origin") + ("scrolling" to "no")
            }

            if (classNames.isNotEmpty()) nodeAttributes = nodeAttributes + ("class" to classNames.joinToString(" ")) // add styled classnames

            // A handler is added last and only when one is present.
            if (mobileNode.handler() != null) return nodeAttributes + ("data-handler" to mobileNode.handler())

            return nodeAttributes
        }

        /**
         * Emits one rule for the class named by identifier, with the data embedded as a base64
         * WebP data URL followed by flex and sizing properties. The extra light background is
         * added only when the data equals the fixed icon address string.
         */
        fun buildImageCss(encodedImage: EncodedImage, identifier: String): String {
            return ".${identifier} { background-image: url(data:image/webp;base64,${encodedImage.data}); ${pairsToCss(
                "display" to "flex",
                "align-items" to "stretch",
                "justify-content" to "center",
                "background-size" to "contain",
                "background-repeat" to "no-repeat",
            )} ${ buildList {
                if (encodedImage.data == "https://static.cdn.example/img/image-icon.svg") {
                    add(pairsToCss("background" to "#ebf5ff"))
                } }.joinToString("\n")}}"
        }
    }


    /**
     * Converts depth-first and builds each node's attributes after its children's, so
     * imagesToProcess and containerNode receive descendants before their parent. When
     * traverseChildren is false, the result has no children.
     */
    fun convert(mobileNode: ViewNode, imagesToProcess: ArrayList<ImageRef>, traverseChildren: Boolean, containerNode: MutableMap<String, Map<String, Any?>>?): SnapshotNode {
        // create node
        val children = ArrayList<SnapshotNode>()
        if (traverseChildren && mobileNode.childNodes().isNotEmpty()) {
            for (childNode in mobileNode.childNodes()) {
                children.add(convert(childNode, imagesToProcess, true, containerNode))
            }
        }

        val attributes = nodeAttributes(mobileNode, imagesToProcess)
        // The same attributes map is stored here and placed in the returned node. Nodes sharing a
        // key overwrite each other's entry.
        containerNode?.put(mobileNode.key(), attributes)
        return SnapshotNode(mobileNode.key(), mobileNode.tagName(), attributes, children)
    }
}
