/*
 * Tests MainActivity under Robolectric, with LatoDart playing the Dart side. A file opened or
 * shared at launch is copied and handed out once by filedaaprire, and a file arriving while the
 * activity runs comes as a nuovofile call. Content Uris yield safe copy names, bad input gives
 * null or notImplemented, and the manifest routes the intents. Each test file holds its own name
 * as text.
 */
package it.dortalin.nasosanpdf

import android.content.*
import android.content.pm.ActivityInfo
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor.*
import android.provider.OpenableColumns.DISPLAY_NAME
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowContentResolver
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun file(nome: String) = File(app.filesDir, nome).apply { writeText(nome) }

    private fun copia(percorso: Any?, originale: File) {
        // The copy is expected at cacheDir/ricevuti/<digits>_<name>, for example
        // .../ricevuti/123_a.pdf for a.pdf, and must hold the original's bytes.
        assertTrue(percorso.toString().matches(Regex("${app.cacheDir}/ricevuti/\\d+_${originale.name}")))
        assertArrayEquals(originale.readBytes(), File(percorso as String).readBytes())
    }

    @Test
    fun apertoOCondiviso() {
        val pdf = Uri.fromFile(file("a.pdf"))
        for (intent in listOf(Intent(Intent.ACTION_VIEW, pdf), Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, pdf))) {
            val dart = LatoDart(avvia(intent).get())
            copia(dart.chiama("filedaaprire"), file("a.pdf"))
            // A second filedaaprire gives null, so a launch file is handed out only once.
            assertNull(dart.chiama("filedaaprire"))
        }
    }

    @Test
    fun mentreGira() {
        val controllo = avvia(Intent(Intent.ACTION_MAIN))
        val dart = LatoDart(controllo.get())
        assertNull(dart.chiama("filedaaprire"))
        val nuovo = Intent(Intent.ACTION_VIEW, Uri.fromFile(file("c.pdf")))
        controllo.newIntent(nuovo)
        copia(dart.nuovoFile(), file("c.pdf"))
        // The activity must take the new intent as its own, so getIntent returns that very object.
        assertSame(nuovo, controllo.get().intent)
    }

    /**
     * Registers a fake provider for the authority. Query returns one DISPLAY_NAME row, or null
     * when nome is null, and openFile serves file x for any Uri.
     */
    private fun fornitore(autorita: String, nome: String?, tipo: String) = ShadowContentResolver.registerProviderInternal(autorita, object : ContentProvider() {
        override fun onCreate() = true
        override fun getType(u: Uri) = tipo
        override fun query(u: Uri, c: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            nome?.let { MatrixCursor(arrayOf(DISPLAY_NAME)).apply { addRow(arrayOf(it)) } }
        override fun openFile(u: Uri, m: String) = open(file("x"), MODE_READ_ONLY)
        override fun insert(u: Uri, v: ContentValues?) = null
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
    }.apply { attachInfo(app, ProviderInfo().also { it.authority = autorita }) })

    @Test
    fun nomeDellaCopia() {
        fornitore("pdf", "my file (1)", "application/pdf")
        fornitore("testo", null, "text/plain")
        fun nome(uri: String) = LatoDart(avvia(Intent(Intent.ACTION_VIEW, Uri.parse(uri))).get()).chiama("filedaaprire").toString()
        // The display name my file (1) becomes my_file__1_, with the space and each bracket turned
        // into an underscore, and the application/pdf type gives .pdf.
        assertTrue(nome("content://pdf/1").matches(Regex(".*/\\d+_my_file__1_\\.pdf")))
        // With no display name, the last path segment appunti is used, and text/plain gives .txt.
        assertTrue(nome("content://testo/x/appunti").matches(Regex(".*/\\d+_appunti\\.txt")))
    }

    @Test
    fun erroriInnocui() {
        val illeggibile = Intent(Intent.ACTION_VIEW, Uri.fromFile(File(app.filesDir, "manca.pdf")))
        val controllo = avvia(illeggibile)
        val dart = LatoDart(controllo.get())
        // An unknown method answers notImplemented. A missing file leaves filedaaprire null and,
        // sent again by newIntent, produces no nuovofile.
        assertEquals("notImplemented", dart.chiama("altro"))
        assertNull(dart.chiama("filedaaprire"))
        controllo.newIntent(illeggibile)
        assertNull(dart.nuovoFile())
    }

    @Test
    fun manifest() {
        val pm = app.packageManager
        for (azione in listOf(Intent.ACTION_VIEW, Intent.ACTION_SEND)) for (tipo in listOf("application/pdf", "text/plain"))
            assertEquals(MainActivity::class.java.name, pm.resolveActivity(Intent(azione).setType(tipo), 0)!!.activityInfo.name)
        val avvio = pm.resolveActivity(pm.getLaunchIntentForPackage(app.packageName)!!, 0)!!.activityInfo
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, avvio.launchMode)
    }
}
