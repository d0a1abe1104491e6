/*
 * Converts a tree of view nodes into ViewSnapshot records whose attribute maps carry an inline CSS
 * string built from each node's bounds, scroll offset, transform, clipping and background fields.
 * buildNode recurses depth-first, calls buildStyles for each node and can record every node's
 * attributes in a caller-owned map keyed by node id. buildStyles also appends a HashedLabel to the
 * caller's badImages list for each node with cssText, and buildBackgroundCss turns such a key into
 * a class rule. mapToCss and pairsToCss flatten pairs into declarations and drop null values.
 */
package com.amplitude

import android.graphics.Matrix

internal object ViewStyleBuilder {
    /**
     * These are appended last to a hidden node's inline style, so the grey fill, placeholder image
     * and dotted border override the node's own declarations.
     */
    val INLINE_STYLE_DEFAULTS: Map<String?, Any?> = mapOf(
        "background-color" to "#DEDFE2",
        "background-image" to "url(https://static.amplitude.com/onenav/static/img/image-not-supported.svg)",
        "background-size" to "clamp(64px, 20%, 80%)",
        "background-repeat" to "no-repeat",
        "background-position" to "center",
        "border" to "dotted",
        "border-width" to "2px",
        "border-color" to "red"
    )

    fun buildNode(
        viewNode: ViewNode,
        badImages: ArrayList<HashedLabel>,
        includeParent: Boolean,
        cssMap: MutableMap<Int?, Map<String?, Any?>?>?
    ): ViewSnapshot {
        val children = ArrayList<ViewSnapshot>()

        // Recursion always passes true, so includeParent=false drops only the root's children.
        if (includeParent && viewNode.children.isNotEmpty()) {
            for (c in viewNode.children) {
                children.add(buildNode(c, badImages, true, cssMap))
            }
        }

        val styles = buildStyles(viewNode, badImages)
        // Children are stored before their parent, so if ids repeat, the entry written last wins.
        cssMap?.put(viewNode.id, styles)

        return ViewSnapshot(
            viewNode.id,
            viewNode.viewName,
            styles,
            children
        )
    }

    fun buildBackgroundCss(hKey: HashedKey, className: String): String {
        val imageType = "image/webp"
        val commonCss = pairsToCss(
            "display" to "flex",
            "align-items" to "stretch",
            "justify-content" to "center",
            "background-size" to "contain",
            "background-repeat" to "no-repeat"
        )
        val dupCss = mutableListOf<String?>()
        if (hKey.source == "https://static.amplitude.com/onenav/static/img/image-icon.svg") {
            dupCss.add(
                pairsToCss(
                    "background" to "#ebf5ff"
                )
            )
        }
        // hKey.source goes after a fixed image/webp base64 prefix, and dupCss adds nothing unless
        // the source check above matched.
        return ".$className { background-image: url(data:" + imageType + ";base64," + hKey.source + "); " +
            commonCss + " " + dupCss.joinToString("\n") + "}"
    }

    fun buildStyles(
        viewNode: ViewNode,
        badImages: ArrayList<HashedLabel>
    ): MutableMap<String?, Any?> {
        val dupCss = mutableListOf<String?>()

        // Backgrounds and defaults
        val commonCss = mutableMapOf<String?, Any?>(
            "background-color" to viewNode.backgroundColor?.let { ColorFormatter.format(it) },
            "opacity" to viewNode.textSize
        )

        // With integer x=10, y=20 and bounds of 100 by 50, this gives
        // position:absolute;left:10px;top:20px;width:100px;height:50px;.
        val absoluteCss = pairsToCss(
            "position" to "absolute",
            "left" to viewNode.x.toString() + "px",
            "top" to viewNode.y.toString() + "px",
            "width" to viewNode.boundsWidth.toString() + "px",
            "height" to viewNode.boundsHeight.toString() + "px",
        )

        val parentMatrix: Matrix? = viewNode.transform
        val defaultFlow: Boolean
        // A scrolled view shifts its content by negative margins, for example scrollY=40 gives
        // margin-top "-40px". It also switches clipping to the clip-path branch.
        if (viewNode.scrollX != 0 || viewNode.scrollY != 0) {
            commonCss["margin-top"] = "${-viewNode.scrollY}px"
            commonCss["margin-left"] = "${-viewNode.scrollX}px"
            defaultFlow = true
        } else {
            defaultFlow = false
        }
        if (viewNode.opacity != null) {
            commonCss["zoom"] = viewNode.opacity.toString()
        }

        // clipPath css
        if (viewNode.isInteractive) {
            // Only interactive nodes are clipped. For a scrolled node, scrollY=40, height 300 and
            // width W give xywh(0px 40px Wpx 300px), a window at the scroll offset. Unscrolled
            // nodes use overflow:clip instead.
            if (defaultFlow) {
                commonCss["clip-path"] = "xywh(" + viewNode.scrollX + "px " +
                    viewNode.scrollY + "px " + viewNode.width + "px " +
                    viewNode.height + "px)"
            } else {
                commonCss["overflow"] = "clip"
            }
        }

        val borderRadiusCss = mutableMapOf<String?, Any?>(
            "border-top-left-radius" to null,
            "border-top-right-radius" to null,
            "border-bottom-right-radius" to null,
            "border-bottom-left-radius" to null
        )

        val matrixCss = mutableMapOf<String?, Any?>()
        if (parentMatrix != null) {
            // Android's Matrix is row-major (scaleX, skewX, transX, skewY, scaleY, transY), while
            // CSS matrix(a,b,c,d,e,f) takes scaleX, skewY, skewX, scaleY, transX, transY, hence
            // the reordering. For example, a translation by 5,7 gives matrix(1.0, 0.0, 0.0, 1.0,
            // 5.0, 7.0).
            if (!parentMatrix.isIdentity) {
                val m = FloatArray(9)
                parentMatrix.getValues(m)
                matrixCss += "transform" to "matrix(" + m[0] + ", " + m[3] + ", " +
                    m[1] + ", " + m[4] + ", " +
                    m[2] + ", " + m[5] + ")"
                // CSS otherwise transforms about the element's centre; 0 0 keeps the matrix
                // applied from the top-left corner.
                matrixCss += "transform-origin" to "0 0"
            }
        }

        // Each cssText node gets a bg-<hash> class and a HashedLabel added to badImages, even if
        // an equal one is already there. The inline background settings outrank class rules, so
        // they stretch the class's image over the node's box.
        if (viewNode.cssText != null) {
            val hashedKey = KeyHasher.createHashedKey(
                viewNode.cssText
            )
            val className = "bg-" + hashedKey.hash
            dupCss.add(className)
            badImages.add(HashedLabel(hashKey = hashedKey, className = className))

            matrixCss += "background-repeat" to "no-repeat"
            matrixCss += "background-position" to "center"
            matrixCss += "background-size" to "100% 100%"
        }

        // Later declarations win in CSS, so commonCss overrides the earlier parts, and the
        // hidden-node defaults, appended last, override all of them.
        var inlineStyles = absoluteCss
        inlineStyles += mapToCss(matrixCss)
        inlineStyles += mapToCss(borderRadiusCss, "px")
        inlineStyles += mapToCss(commonCss)

        if (viewNode.isHidden) {
            inlineStyles += mapToCss(INLINE_STYLE_DEFAULTS)
        }

        val styleMap = mutableMapOf<String?, Any?>(
            "id" to viewNode.nodeId,
            "style" to inlineStyles,
            "data-view-class" to viewNode.tagName,
            "mobile-id" to viewNode.nodeId,
            "data-resource-name" to StyleRegexes.dataResourceNameToCss(
                viewNode.className
            )
        )
        if (viewNode.viewName == "iframe") {
            styleMap += "sandbox" to "allow-same-origin"
            styleMap += "scrolling" to "no"
        }
        if (dupCss.isNotEmpty()) {
            styleMap["class"] = dupCss.joinToString(" ")
        }
        if (viewNode.idAttribute != null) {
            styleMap["data-handler"] = viewNode.idAttribute
        }

        return styleMap
    }

    /**
     * Entries follow the map's iteration order. For example, width=10 and height=null with
     * separator px give width:10px;, and a null key prints as null.
     */
    fun mapToCss(map: Map<String?, Any?>, separator: String = ""): String {
        var css = ""
        for (key in map.keys) {
            map[key]?.let {
                css += key + ":" + it + separator + ";"
            }
        }
        return css
    }

    /**
     * A LinkedHashMap keeps argument order; a repeated key keeps its first position but takes its
     * last value.
     */
    fun pairsToCss(vararg pairs: Pair<String?, Any?>): String {
        if (pairs.isEmpty()) return ""
        return mapToCss(
            pairs.toMap(LinkedHashMap()),
            ""
        )
    }
}
