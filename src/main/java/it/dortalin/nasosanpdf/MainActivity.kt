package it.dortalin.nasosanpdf

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import java.io.File
import kotlin.concurrent.thread

/**
 * MainActivity con un ponte verso Flutter (MethodChannel).
 *
 * Gestisce due casi:
 *  - L'app parte perché l'utente ha aperto un file (intent iniziale):
 *    il file viene conservato e consegnato a Flutter quando chiede "filedaaprire".
 *  - L'app è già aperta e tocca un altro file (onNewIntent):
 *    il nuovo file viene passato a Flutter con il segnale "nuovofile".
 *
 * Il file ricevuto (content://) viene COPIATO nella cache dell'app e a Flutter
 * viene passato il percorso della copia.
 */
class MainActivity : FlutterActivity() {

    private val canale = "it.dortalin.nasosanpdf/file"
    private var metodo: MethodChannel? = null
    private var inattesa: Uri? = null   // file ricevuto all'avvio, da consegnare a Flutter

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        // File con cui l'app è stata aperta (se presente).
        inattesa = estraiUri(intent)

        metodo = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, canale)
        metodo!!.setMethodCallHandler { chiamata, risposta ->
            if (chiamata.method == "filedaaprire") {
                val uri = inattesa
                // Cleared before replying, so the startup file is delivered only once and any
                // later "filedaaprire" gets null.
                inattesa = null
                if (uri == null) {
                    risposta.success(null)
                } else {
                    // Copia il file sul thread secondario e rispondi quando è pronto.
                    copiaInBackground(uri) { percorso -> risposta.success(percorso) }
                }
            } else {
                risposta.notImplemented()
            }
        }
    }

    // App già aperta: è stato toccato un altro file.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so getIntent() returns this file, not the one the app was
        // started with.
        setIntent(intent)
        val uri = estraiUri(intent) ?: return
        copiaInBackground(uri) { percorso ->
            if (percorso != null) {
                metodo?.invokeMethod("nuovofile", percorso)
            }
        }
    }

    /**
     * Copia un file esterno nella cache dell'app sul thread SECONDARIO,
     * poi torna sul thread principale per chiamare Flutter.
     */
    private fun copiaInBackground(uri: Uri, fine: (String?) -> Unit) {
        thread {
            val percorso = copiaInCache(uri)
            // The copy runs off the main thread, but the reply and invokeMethod must go back on
            // the main thread.
            runOnUiThread { fine(percorso) }
        }
    }

    /** Estrae l'Uri del file dall'intent (VIEW = apri, SEND = condividi). */
    private fun estraiUri(intent: Intent?): Uri? {
        if (intent == null) return null
        return when (intent.action) {
            Intent.ACTION_VIEW -> intent.data
            Intent.ACTION_SEND -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableExtra(Intent.EXTRA_STREAM)
                }
            }
            else -> null
        }
    }

    /** Copia il file (content://uri) nella cache e restituisce il suo percorso. */
    private fun copiaInCache(uri: Uri): String? {
        return try {
            val cartella = File(cacheDir, "ricevuti").apply { mkdirs() }
            // The timestamp prefix keeps two received files with the same name from overwriting
            // each other.
            val nome = "${System.currentTimeMillis()}_${nomeFile(uri)}"
            val destinazione = File(cartella, nome)
            contentResolver.openInputStream(uri)?.use { input ->
                destinazione.outputStream().use { output -> input.copyTo(output) }
            } ?: return null
            destinazione.absolutePath
        } catch (e: Exception) {
            null
        }
    }

    /** Ricava un nome di file ragionevole dall'Uri (con estensione coerente col tipo). */
    private fun nomeFile(uri: Uri): String {
        var nome: String? = null
        try {
            contentResolver.query(uri, null, null, null, null)?.use { cursore ->
                val indice = cursore.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                // getColumnIndex returns -1 when the provider has no display name column.
                if (indice >= 0 && cursore.moveToFirst()) {
                    nome = cursore.getString(indice)
                }
            }
        } catch (e: Exception) {
            // Nessun nome disponibile: si usa l'ultimo segmento dell'Uri.
        }
        if (nome.isNullOrEmpty()) nome = uri.lastPathSegment ?: "documento"
        // Every character outside letters, digits, dot, underscore and dash becomes "_", "/"
        // included, so the name stays one entry in the folder. For example, "my file (1).pdf"
        // becomes "my_file__1_.pdf".
        var pulito = nome!!.replace(Regex("[^A-Za-z0-9._-]"), "_")
        val minuscolo = pulito.lowercase()

        // Se il nome non ha già l'estensione, aggiungiamo quella del tipo di file
        // (es. .pdf o .txt).
        if (!minuscolo.endsWith(".pdf") && !minuscolo.endsWith(".txt")) {
            val tipo = contentResolver.getType(uri) ?: ""
            val ext = when {
                // Matches any type containing "pdf", such as "application/pdf".
                tipo.contains("pdf") -> ".pdf"
                tipo.startsWith("text/") -> ".txt"
                else -> ""
            }
            pulito += ext
        }
        return pulito
    }
}
