/*
 * Rebuilds each FileProvider query result as a MatrixCursor that has the original columns plus
 * whichever of '_data' and 'orientation' were missing. Each row is copied over as strings.
 */
package com.linecorp.caldanor.file

import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import androidx.core.content.FileProvider

/**
 * A [FileProvider] whose query results also list the '_data' and 'orientation' columns.
 */
class CustomFileProvider : FileProvider() {

    private fun Array<String>.ensureDataColumn() = if (contains("_data")) {
        this
    } else {
        // The new column goes after the original ones, so their indices stay the same in the new
        // cursor.
        this + "_data"
    }

    private fun Array<String>.ensureOrientationColumn() = if (contains("orientation")) {
        this
    } else {
        this + "orientation"
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor = super.query(
        uri, projection, selection, selectionArgs, sortOrder
    ).use { cursor ->
        val originalProjection = cursor.columnNames

        MatrixCursor(
            originalProjection.ensureDataColumn().ensureOrientationColumn(), cursor.count
        ).also { newCursor ->
            cursor.moveToPosition(-1)

            while (cursor.moveToNext()) {
                newCursor.newRow().apply {
                    // Only the original columns are filled, so any added columns are left null.
                    originalProjection.indices.forEach { i ->
                        add(cursor.getString(i))
                    }
                }
            }
        }
    }
}
