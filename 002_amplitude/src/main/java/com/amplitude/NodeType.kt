/*
 * The codes skip 1, so typeId differs from the ordinal; Element's code is 2.
 */
package com.amplitude

/**
 * Type of a node in a snapshot, numbered as the replay player reads them.
 */
enum class NodeType(val value: Int) {
    Document(0),
    Element(2),
    Text(3);

    val typeId: Int get() = value
}
