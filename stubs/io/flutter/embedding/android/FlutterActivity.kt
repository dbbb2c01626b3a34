// Sostituto dell'embedding di Flutter, che nessun registro serve: ciò che MainActivity chiama.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {
    lateinit var motore: FlutterEngine

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        motore = FlutterEngine()
        configureFlutterEngine(motore)
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}
}
