package it.dortalin.nasosanpdf

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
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

    /** La copia: cache/ricevuti/<millis>_<nome>, con i byte dell'originale. */
    private fun copia(percorso: Any?, originale: File) {
        val copia = File(percorso as String)
        assertEquals(File(app.cacheDir, "ricevuti"), copia.parentFile)
        assertTrue(copia.name.matches(Regex("\\d+_" + originale.name)))
        assertArrayEquals(originale.readBytes(), copia.readBytes())
    }

    private fun consegnatoUnaVolta(intent: Intent, originale: File) {
        val dart = LatoDart(avvia(intent).get())
        copia(dart.chiama("filedaaprire"), originale)
        assertNull(dart.chiama("filedaaprire"))
    }

    @Test
    fun aperto() {
        val pdf = file("a.pdf")
        consegnatoUnaVolta(Intent(Intent.ACTION_VIEW, Uri.fromFile(pdf)), pdf)
    }

    @Test
    fun condiviso() {
        val testo = file("b.txt")
        consegnatoUnaVolta(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(testo)), testo)
    }

    @Test
    fun apertoMentreGira() {
        val controllo = avvia(Intent(Intent.ACTION_MAIN))
        val dart = LatoDart(controllo.get())
        val pdf = file("c.pdf")
        val nuovo = Intent(Intent.ACTION_VIEW, Uri.fromFile(pdf))
        controllo.newIntent(nuovo)
        copia(dart.nuovoFile(), pdf)
        assertSame(nuovo, controllo.get().intent)
    }

    /** Registra un fornitore content:// [autorita] che dà [nome] e [tipo]. */
    private fun fornitore(autorita: String, nome: String?, tipo: String) = ShadowContentResolver.registerProviderInternal(autorita, object : ContentProvider() {
        override fun onCreate() = true
        override fun getType(uri: Uri) = tipo
        override fun query(uri: Uri, c: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            nome?.let { MatrixCursor(arrayOf(DISPLAY_NAME)).apply { addRow(arrayOf(it)) } }
        override fun openFile(uri: Uri, modo: String) = ParcelFileDescriptor.open(file("x"), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun insert(uri: Uri, v: ContentValues?) = null
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    }.apply { attachInfo(app, ProviderInfo().also { it.authority = autorita }) })

    @Test
    fun nomeDellaCopia() {
        fornitore("pdf", "my file (1)", "application/pdf")
        fornitore("testo", null, "text/plain")
        fun nome(uri: String) = File(LatoDart(avvia(Intent(Intent.ACTION_VIEW, Uri.parse(uri))).get()).chiama("filedaaprire") as String).name
        assertTrue(nome("content://pdf/1").matches(Regex("\\d+_my_file__1_\\.pdf")))
        assertTrue(nome("content://testo/x/appunti").matches(Regex("\\d+_appunti\\.txt")))
    }

    @Test
    fun erroriInnocui() {
        assertNull(LatoDart(avvia(Intent(Intent.ACTION_MAIN)).get()).chiama("filedaaprire"))
        val illeggibile = Intent(Intent.ACTION_VIEW, Uri.fromFile(File(app.filesDir, "manca.pdf")))
        val controllo = avvia(illeggibile)
        val dart = LatoDart(controllo.get())
        assertEquals(NON_IMPLEMENTATO, dart.chiama("altro"))
        assertNull(dart.chiama("filedaaprire"))
        controllo.newIntent(illeggibile)
        assertNull(dart.nuovoFile())
    }

    @Test
    fun manifest() {
        val pm = app.packageManager
        assertEquals("it.dortalin.nasosanpdf", app.packageName)
        for (azione in listOf(Intent.ACTION_VIEW, Intent.ACTION_SEND)) for (tipo in listOf("application/pdf", "text/plain"))
            assertEquals(listOf(MainActivity::class.java.name), pm.queryIntentActivities(Intent(azione).setType(tipo), 0).map { it.activityInfo.name })
        val daLauncher = pm.resolveActivity(pm.getLaunchIntentForPackage(app.packageName)!!, 0)!!.activityInfo
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, daLauncher.launchMode)
    }
}
