package sender

/** The WebSocket messages of STB8 boxes. */
class Stb8CommandSender(deviceId: String, deviceName: String) : JsonCommandSender("stb8", deviceId, deviceName)
