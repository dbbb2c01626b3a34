// Sostituto dell'embedding Android di Flutter, che nessun registro qui serve: solo ciò che
// MainActivity chiama, più il motore per chi fa la parte di Dart (l'avvio e i test).
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {
    lateinit var motore: FlutterEngine
        private set

    // Come l'embedding vero: crea il motore e lo fa configurare all'attività.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        motore = FlutterEngine()
        configureFlutterEngine(motore)
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}
}
