// Stand-in for com.amplitude.core.ServerZone, from Amplitude's analytics libraries (not served by any registry).
// Written from its callers: 002 ServerZoneConfigUrl (an exhaustive `when` over US and EU), SessionReplay, 006 RemoteConfigServer.
package com.amplitude.core

enum class ServerZone { US, EU }
