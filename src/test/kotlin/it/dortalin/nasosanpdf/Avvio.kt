package it.dortalin.nasosanpdf

import android.content.Intent
import android.net.Uri
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** L'avvio: mvn -q test -Dtest=Avvio -Dfile=a.pdf,b.txt (senza file, come dal launcher). */
@RunWith(RobolectricTestRunner::class)
class Avvio {
    private fun mostra(metodo: String, percorso: Any?) =
        println("$metodo: " + (percorso?.let { "$it (${File(it as String).length()} byte)" } ?: "non è arrivato nulla"))

    @Test
    fun avvia() {
        val uri = System.getProperty("file").orEmpty().split(",").filter { it.isNotEmpty() }.map { Uri.fromFile(File(it).absoluteFile) }
        val controllo = avvia(Intent(if (uri.isEmpty()) Intent.ACTION_MAIN else Intent.ACTION_VIEW, uri.firstOrNull()))
        val dart = LatoDart(controllo.get())
        val percorso = dart.chiama("filedaaprire")
        if (uri.isEmpty()) println("filedaaprire: $percorso") else mostra("filedaaprire", percorso)
        for (altro in uri.drop(1)) {
            controllo.newIntent(Intent(Intent.ACTION_VIEW, altro))
            mostra("nuovofile", dart.nuovoFile())
        }
    }
}
