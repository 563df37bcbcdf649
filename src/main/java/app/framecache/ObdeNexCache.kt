/*
 * Caches frame and mask PNG files on disk, one folder per id under rootDir/obdeNex/<id>.
 * writeResponse creates the folders and stores a response body as one of the two files. fileFor
 * and hasAllFiles locate and check those files, and deleteFrame removes an id's whole folder.
 * Paths are rebuilt from the id on each call, so no state is kept in memory.
 */
package app.framecache

import app.imageutil.createFolder
import okhttp3.ResponseBody
import okio.buffer
import okio.sink
import java.io.File

open class ObdeNexCache(private val rootDir: String){
    private val obdeNexDir = "$rootDir/obdeNex"
    private fun frameDirFor(obdeNexId: Long) = "$obdeNexDir/$obdeNexId"
    private fun ensureDirs(obdeNexId: Long){
        createFolder(obdeNexDir)
        createFolder(frameDirFor(obdeNexId))
    }
    fun hasAllFiles(obdeNexId: Long): Boolean{
        // True only when both the FRAME and the MASK file exist for the id.
        return FrameType.values().all{
            fileFor(obdeNexId, it).exists()
        }
    }
    fun writeResponse(responseBody: ResponseBody, obdeNexId: Long, type: FrameType): String{
        // The parent folder is created before the per-id folder inside it.
        ensureDirs(obdeNexId)
        val file = File(frameDirFor(obdeNexId), type.fileName)
        file.createNewFile()
        // sink() opens the file for overwriting, so a repeated write replaces the earlier image;
        // use closes the stream afterwards.
        file.sink().buffer().use{
            it.write(
                responseBody.source().buffer.clone().readByteArray()
            )
        }
        // The returned path points at the same file that fileFor gives for this id and type.
        return file.path
    }
    fun fileFor(obdeNexId: Long, type: FrameType): File{
        return File("${frameDirFor(obdeNexId)}/${type.fileName}")
    }
    open fun deleteFrame(obdeNexId: Long){
        val file = File(frameDirFor(obdeNexId))
        // A missing folder is ignored; otherwise the folder and everything in it are removed.
        if (file.exists()) file.deleteRecursively()
    }
    enum class FrameType{
        FRAME, MASK;
        val fileName: String
            get(){
                return when(this){
                    FRAME -> "frame.png"
                    MASK -> "mask.png"
                }
            }
    }
}
