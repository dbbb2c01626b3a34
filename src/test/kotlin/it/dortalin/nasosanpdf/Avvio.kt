/*
 * Launches MainActivity with the files named in the comma-separated file property and prints what
 * the Dart side receives. The first file arrives through filedaaprire, and each later one through
 * a new intent and nuovofile.
 */
package it.dortalin.nasosanpdf

import android.content.Intent
import android.net.Uri
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** L'avvio (vedi il README): senza file, come dal launcher. */
@RunWith(RobolectricTestRunner::class)
class Avvio {
    private fun mostra(metodo: String, percorso: Any?) =
        println("$metodo: " + (percorso?.let { "$it (${File(it as String).length()} byte)" } ?: "null, non è arrivato nulla"))

    @Test
    fun avvia() {
        val file = System.getProperty("file")?.split(",").orEmpty().map { Uri.fromFile(File(it)) }
        // With no files the intent is ACTION_MAIN with a null Uri, as from the launcher.
        val controllo = avvia(Intent(if (file.isEmpty()) Intent.ACTION_MAIN else Intent.ACTION_VIEW, file.firstOrNull()))
        val dart = LatoDart(controllo.get())
        mostra("filedaaprire", dart.chiama("filedaaprire"))
        for (uri in file.drop(1)) {
            controllo.newIntent(Intent(Intent.ACTION_VIEW, uri))
            mostra("nuovofile", dart.nuovoFile())
        }
    }
}
