// Il lato Dart, giocato dai test e dall'avvio.
package it.dortalin.nasosanpdf

import android.content.Intent
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

private const val CANALE = "it.dortalin.nasosanpdf/file"

fun avvia(intent: Intent) = Robolectric.buildActivity(MainActivity::class.java, intent).setup()

/** Fa girare il looper principale finché [fatto], per al più due secondi. */
private fun aspetta(fatto: () -> Boolean) {
    repeat(200) {
        ShadowLooper.idleMainLooper()
        if (fatto()) return
        Thread.sleep(10)
    }
}

class LatoDart(attivita: MainActivity) {
    private val messaggero = attivita.motore.dartExecutor.binaryMessenger

    fun chiama(metodo: String): Any? {
        val risposte = ArrayList<Any?>()
        messaggero.gestori.getValue(CANALE).onMethodCall(MethodCall(metodo, null), object : MethodChannel.Result {
            override fun success(result: Any?) { risposte += result }
            override fun notImplemented() { risposte += "notImplemented" }
        })
        aspetta { risposte.isNotEmpty() }
        return risposte.single()
    }

    /** Il percorso del prossimo "nuovofile", o null se non ne arriva. */
    fun nuovoFile(): Any? {
        val arrivate = messaggero.inviate.getOrPut(CANALE, ::ArrayList)
        aspetta { arrivate.isNotEmpty() }
        return arrivate.removeFirstOrNull()?.run { checkNotNull(arguments.takeIf { method == "nuovofile" }) }
    }
}
