// Il lato Dart, giocato dai test e dall'avvio attraverso il sostituto del motore.
package it.dortalin.nasosanpdf

import android.content.Intent
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

const val NON_IMPLEMENTATO = "notImplemented"
private val NESSUNA = Any()

fun avvia(intent: Intent) = Robolectric.buildActivity(MainActivity::class.java, intent).setup()

/** Fa girare il looper principale finché [fatto], per al più due secondi. */
fun aspetta(fatto: () -> Boolean) {
    repeat(200) {
        ShadowLooper.idleMainLooper()
        if (fatto()) return
        Thread.sleep(10)
    }
}

class LatoDart(attivita: MainActivity) {
    private val messaggero = attivita.motore.dartExecutor.binaryMessenger
    private val canale = "it.dortalin.nasosanpdf/file"

    /** Chiama [metodo] come Flutter e ne restituisce la risposta. */
    fun chiama(metodo: String): Any? {
        var risposta: Any? = NESSUNA
        messaggero.gestori.getValue(canale).onMethodCall(MethodCall(metodo, null), object : MethodChannel.Result {
            override fun success(result: Any?) { risposta = result }
            override fun notImplemented() { risposta = NON_IMPLEMENTATO }
        })
        aspetta { risposta !== NESSUNA }
        return risposta
    }

    /** Il percorso del prossimo "nuovofile", o null se non arriva. */
    fun nuovoFile(): Any? {
        val arrivate = messaggero.inviate.getOrPut(canale, ::ArrayList)
        aspetta { arrivate.isNotEmpty() }
        return arrivate.removeFirstOrNull()?.takeIf { it.method == "nuovofile" }?.arguments
    }
}
