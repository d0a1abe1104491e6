/* Stand-in for the maker's Java analytics client (com.amplitude, not taken from a registry): the client's delivery report. */
package com.amplitude;

public class AmplitudeCallbacks {
    public void onLogEventServerResponse(Event event, int status, String message) {
    }
}
