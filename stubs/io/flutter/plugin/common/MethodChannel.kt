// Sostituto dei canali di Flutter: il messaggero tiene gestori e chiamate per canale.
package io.flutter.plugin.common

class BinaryMessenger {
    val gestori = HashMap<String, MethodChannel.MethodCallHandler>()
    val inviate = HashMap<String, MutableList<MethodCall>>()
}

class MethodCall(val method: String, val arguments: Any?)

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun interface MethodCallHandler { fun onMethodCall(call: MethodCall, result: Result) }

    interface Result {
        fun success(result: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler) {
        messenger.gestori[name] = handler
    }

    /**
     * Only queued in inviate here; Flutter sends it through the messenger to Dart.
     */
    fun invokeMethod(method: String, arguments: Any?) {
        messenger.inviate.getOrPut(name, ::ArrayList) += MethodCall(method, arguments)
    }
}
