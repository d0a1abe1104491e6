package com.amplitude

/** Encoded image payload together with its hash. */
internal class EncodedImage(val hash: String, val data: String)
