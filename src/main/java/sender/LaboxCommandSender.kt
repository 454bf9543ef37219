package sender

/** The WebSocket messages of LABOX boxes. */
class LaboxCommandSender(deviceId: String, deviceName: String) : JsonCommandSender("labox", deviceId, deviceName)
