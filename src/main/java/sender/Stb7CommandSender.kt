package sender

/** The WebSocket messages of STB7 boxes. */
class Stb7CommandSender(deviceId: String, deviceName: String) : JsonCommandSender("stb7", deviceId, deviceName)
