package com.amplitude;

/**
 * Declares no methods, so implementing it adds no obligations to a class.
 */
public interface EventStorage {

}
