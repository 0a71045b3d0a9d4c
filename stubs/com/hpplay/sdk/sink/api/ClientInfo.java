// Stand-in for the Lelink SDK's sender info (com.hpplay.sdk.sink.api.ClientInfo); only logged. No sender ever
// connects here (see LelinkCast).
package com.hpplay.sdk.sink.api;

public class ClientInfo {
}
