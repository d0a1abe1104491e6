package com.amplitude

/**
 * The state ReplayStateFactory returns for the graph's debug server slot; it holds nothing.
 */
internal class ReplayState2
