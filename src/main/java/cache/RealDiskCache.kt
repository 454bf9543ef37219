/*
 * Adapts DiskLruCache to the Cache interface, storing each entry as two files, metadata at index 0
 * and data at index 1. Keys are hashed before every lookup or edit, and snapshots and editors are
 * wrapped so callers see file paths rather than indices.
 */
package cache

import okio.ByteString.Companion.encodeUtf8
import okio.FileSystem
import okio.Path
import kotlinx.coroutines.CoroutineDispatcher

class RealDiskCache(
  val maxSize: Long,
  val directory: Path,
  override val fileSystem: FileSystem,
  cleanupDispatcher: CoroutineDispatcher,
): Cache {

  private val diskLruCache = DiskLruCache(fileSystem,directory,cleanupDispatcher,maxSize , 1, 2)

  /**
   * SHA-256 hex turns any key into a 64-character name, so arbitrary strings become valid file
   * names.
   */
  private fun String.hashKey(): String = encodeUtf8().sha256().hex()

  override fun edit(key: String): Cache.Editor? = diskLruCache.edit(key.hashKey())
    ?.run { EditorEntry(this) }

  override fun get(key: String): Cache.Entry?  = diskLruCache[key.hashKey()]
    ?.run { SnapshotEntry(this) }

  private class SnapshotEntry(private val snapshot: DiskLruCache.Snapshot): Cache.Entry {
    override val metadata: Path
      get() = snapshot.file(ENTRY_METADATA)
    override val data: Path
      get() = snapshot.file(ENTRY_DATA)

    override fun openEditor(): EditorEntry? = snapshot.edit()?.run {
      EditorEntry(this)
    }

    override fun close() = snapshot.close()
  }

  private class EditorEntry(private val editor: DiskLruCache.Editor): Cache.Editor {
    override val metadata: Path
      get() = editor.newFile(ENTRY_METADATA)
    override val data: Path
      get() = editor.newFile(ENTRY_DATA)

    override fun commit() = editor.commit()

    override fun getSnapshot(): SnapshotEntry? = editor.snapshot()
      ?.run { SnapshotEntry(this) }
  }

  companion object {
    private const val ENTRY_METADATA = 0
    private const val ENTRY_DATA = 1
  }
}
