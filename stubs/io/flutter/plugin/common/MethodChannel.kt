// Sostituto dei canali di Flutter (vedi FlutterActivity.kt): il messaggero tiene, per canale,
// il gestore che l'attività imposta e le chiamate che manda verso Dart.
package io.flutter.plugin.common

class BinaryMessenger {
    val gestori = HashMap<String, MethodChannel.MethodCallHandler>()
    val inviate = HashMap<String, MutableList<MethodCall>>()
}

class MethodCall(val method: String, val arguments: Any?)

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler) {
        messenger.gestori[name] = handler
    }

    fun invokeMethod(method: String, arguments: Any?) {
        messenger.inviate.getOrPut(name, ::ArrayList) += MethodCall(method, arguments)
    }
}
