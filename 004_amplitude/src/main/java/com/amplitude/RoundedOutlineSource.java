/*
 * Interface with no members, usable only as a type tag.
 */
package com.amplitude;

public interface RoundedOutlineSource {
}
