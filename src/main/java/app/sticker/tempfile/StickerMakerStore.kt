/*
 * Keeps the sticker maker's stamp images, project JSON files and per-project resource folders on
 * disk, and prepares images for upload. Stamp and project files go in the stamp folder of the
 * current group, so setGroupId must run before saveStamp, copyStamp or copyProjectOutputFile;
 * getGroupFolder throws without a group id. Each name gets a "-1", "-2"… suffix until it no longer
 * collides. A project's resources folder holds base_image_source.webp, which prepareProjectImage
 * writes and copyProject copies. createStampFileForUpload decodes a stamp, checks its size and
 * either returns it as is or renders a resized copy into the upload folder.
 */
package app.sticker.tempfile

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.util.Size
import android.util.SizeF
import app.extension.BitmapScaleType
import app.extension.decodeSampledBitmap
import app.extension.deleteIfExists
import app.extension.getResourcesDir
import app.extension.scaleBitmap
import app.extension.writeToFile
import app.imageutil.canOpenUri
import app.imageutil.getFileName
import app.imageutil.now
import com.linecorp.caldanor.model.Campaign
import com.linecorp.caldanor.model.StickerImageType
import com.linecorp.caldanor.model.StickerType
import java.io.File
import java.io.IOException
import java.util.UUID

open class StickerMakerStore(context: Context, root: String) : StickerFileStore(context, root) {

	init {
		createTempDir()
	}

	/**
	 * The negative int joins the string as "-n", so if stamp-a.png exists the loop tries
	 * stamp-a-1.png, then stamp-a-2.png, and returns the first free name. It only picks the name
	 * and does not create the file.
	 */
	override fun buildFilePath(filename: String): String {
		val root = getStampFilePath("stamp-$filename")
		val stampExtension = ".png"
		var path = root + stampExtension
		var iteration = 1
		while (File(path).exists()) {
			path = root + -iteration + stampExtension
			iteration++
		}
		return path
	}

	override fun getFolderName() = "StickerMaker"

	/**
	 * Uses the same suffix scheme with ".json". If the copy fails, the partly written output is
	 * deleted before the exception is rethrown.
	 */
	fun copyProjectOutputFile(projectOutputFile: File, filename: String = UUID.randomUUID().toString()): String {
		val root = getStampFilePath("project-$filename")

		val stampExtension = ".json"
		var path = root + stampExtension
		var iteration = 1
		while (File(path).exists()) {
			path = root + "-$iteration" + stampExtension
			iteration++
		}

		val output = File(path)
		try {
			projectOutputFile.copyTo(output, overwrite = true)
		} catch (e: IOException) {
			output.deleteIfExists()
			throw e
		}
		return output.absolutePath
	}

	/**
	 * Returns null when the original project has no resources folder. If the copy fails, the new
	 * folder is removed so no half copy remains. The Uri is given only when the copied base image
	 * exists as a regular file.
	 */
	fun copyProject(
		originalProjectFile: File,
		newProjectFile: File
	): Uri? {
		val originalResources = getResourcesDir(originalProjectFile)
		if (!originalResources.exists()) {
			return null
		}

		val newResources = getResourcesDir(newProjectFile)
		try {
			if (!originalResources.copyRecursively(newResources, overwrite = true)) {
				throw IOException("Cannot copy project resources folder: $originalResources")
			}
		} catch (e: Exception) {
			newResources.deleteRecursively()
			throw e
		}
		return File(newResources, BASE_IMAGE_SOURCE_FILE_NAME)
			.takeIf { it.isFile }
			?.let { Uri.fromFile(it) }
	}

	open fun copyStamp(imageFile: File, filename: String = UUID.randomUUID().toString()): String {
		return importImage(imageFile, filename)
	}

	fun createStampFileForUpload(
		absolutePath: String,
		imageType: StickerImageType,
		stickerType: StickerType,
		participatingCampaign: Campaign? = null
	): String {
		this.createUploadDir()

		val bitmap = BitmapFactory.decodeFile(absolutePath)

		val imageWidth = imageType.maxWidth
		val imageHeight = imageType.maxHeight

		// An 80x80 minimum, so a 79x200 image is rejected.
		if (bitmap.width < MINIMUM_IMAGE_SIZE || bitmap.height < MINIMUM_IMAGE_SIZE) {
			throw IllegalArgumentException("The image resolution must be greater than ${MINIMUM_IMAGE_SIZE}x${MINIMUM_IMAGE_SIZE}")
		}

		// TAB or MAIN images already within the type's bounds are returned by their input path,
		// uncopied. STICKER images are always rendered again.
		if (imageType != StickerImageType.STICKER &&
			bitmap.width <= imageWidth && bitmap.height <= imageHeight
		) {
			return absolutePath
		}

		val processedBitmap = when (stickerType) {
			StickerType.STATIC -> createStaticStickerBitmap(
				originalBitmap = bitmap,
				type = imageType,
				participatingCampaign = participatingCampaign
			)

			StickerType.ANIMATION -> fitBitmap(bitmap, imageType)
			else -> throw IllegalArgumentException("$stickerType is not supported")
		}

		val filename = getFileName(absolutePath)
		// The type name is put in front of the source file name, e.g. a MAIN upload of "x.png"
		// becomes "MAINx.png".
		val outputPath = "${this.uploadDir}/${imageType.name}$filename"
		this.saveImage(processedBitmap, outputPath)
		return outputPath
	}

	fun deleteProject(projectFile: File): Boolean {
		return getResourcesDir(projectFile).deleteRecursively()
	}

	fun isSourceReadable(source: Uri): Boolean {
		return source.canOpenUri(context = context)
	}

	/**
	 * If the Uri already names a base image inside this store, it is copied only when it is a
	 * different file than the target. Otherwise the source is decoded to at most 2048x2048 and
	 * written as WebP at quality 90. The bitmap is recycled even if the write throws.
	 */
	fun prepareProjectImage(projectFile: File, projectImageSourceUri: Uri): Uri {
		val outputImageFile = getBaseImageFile(projectFile)
		val existingBaseImageFile = resolveExistingBaseImage(projectImageSourceUri)

		if (existingBaseImageFile != null) {
			if (existingBaseImageFile.canonicalFile != outputImageFile.canonicalFile) {
				existingBaseImageFile.copyTo(outputImageFile, overwrite = true)
			}
		} else {
			val contentResolver = context.contentResolver
			val bitmap = projectImageSourceUri.decodeSampledBitmap(
				contentResolver,
				maxSize = Size(2048, 2048)
			)
			try {
				bitmap.writeToFile(outputImageFile, getWebpFormat(), quality = 90)
			} finally {
				bitmap.recycle()
			}
		}

		return Uri.fromFile(outputImageFile)
	}

	/**
	 * filename "x" with postfix "y" becomes "x_y", which buildFilePath turns into stamp-x_y.png.
	 */
	fun saveStamp(bitmap: Bitmap, filename: String = now(), postfix: String? = null): String {
		return save(bitmap, if (postfix != null) "${filename}_$postfix" else filename)
	}

	fun saveProjectContent(projectFile: File, projectContent: String) {
		projectFile.writeText(projectContent)
	}

	private companion object {
		private const val MINIMUM_IMAGE_SIZE = 80
		/**
		 * Margins in pixels per side: 10f for stickers and 12f for framed main images.
		 */
		private const val STAMP_MARGIN = 20 / 2f
		private const val MAIN_FRAME_MARGIN = 24 / 2f
		private const val BASE_IMAGE_SOURCE_FILE_NAME = "base_image_source.webp"
	}

	private fun fitBitmap(
		originalBitmap: Bitmap,
		imageType: StickerImageType
	): Bitmap {
		return originalBitmap.scaleBitmap(
			targetSize = Size(imageType.maxWidth, imageType.maxHeight),
			bitmapScaleType = BitmapScaleType.FitCenter,
			filter = true
		)
	}

	private fun getBaseImageFile(projectFile: File): File {
		val resources = getResourcesDir(projectFile)
		// Creates the resources folder when missing and fails loudly if it cannot.
		if (!resources.exists() && !resources.mkdirs()) {
			throw IOException("Cannot create project resources folder: $resources")
		}

		return File(resources, BASE_IMAGE_SOURCE_FILE_NAME)
	}

	private fun createStaticStickerBitmap(
		originalBitmap: Bitmap,
		type: StickerImageType,
		participatingCampaign: Campaign?
	): Bitmap {
		val shouldApplyFrame =
			type == StickerImageType.MAIN && participatingCampaign?.cachedFrameImagePath != null

		// Only STICKER, and MAIN with a cached campaign frame, leave a border. The image is fitted
		// inside it.
		val (gapX, gapY) = when (type) {
			StickerImageType.STICKER -> STAMP_MARGIN to STAMP_MARGIN
			StickerImageType.MAIN -> if (shouldApplyFrame) MAIN_FRAME_MARGIN to MAIN_FRAME_MARGIN else 0f to 0f
			StickerImageType.TAB -> 0f to 0f
		}

		val canvasSize = Size(type.maxWidth, type.maxHeight)
		val size = SizeF(
			canvasSize.width - (gapX * 2f),
			canvasSize.height - (gapY * 2f)
		)

		val result = Bitmap.createBitmap(
			canvasSize.width,
			canvasSize.height,
			Bitmap.Config.ARGB_8888
		)

		val canvas = Canvas(result)
		val src = RectF(
			0f,
			0f,
			originalBitmap.width.toFloat(),
			originalBitmap.height.toFloat()
		)

		val dst = RectF(
			gapX,
			gapY,
			gapX + size.width,
			gapY + size.height
		)

		// CENTER keeps the aspect ratio. A 400x200 source fitted into a 280x280 box at (10,10)
		// scales by 0.7 to 280x140 and sits at y = 10 + 70 = 80.
		val matrix = Matrix().apply {
			setRectToRect(
				src,
				dst,
				Matrix.ScaleToFit.CENTER
			)
		}

		val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

		canvas.drawBitmap(originalBitmap, matrix, paint)

		// The frame is drawn last at the origin, over the fitted image, unscaled.
		if (shouldApplyFrame) {
			val frameBitmap = BitmapFactory.decodeFile(participatingCampaign?.cachedFrameImagePath!!)
			canvas.drawBitmap(frameBitmap, 0f, 0f, paint)
		}

		return result
	}

	private fun getWebpFormat(): Bitmap.CompressFormat {
		// WEBP_LOSSY exists from API 30. Older releases only have the deprecated WEBP.
		return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			Bitmap.CompressFormat.WEBP_LOSSY
		} else {
			@Suppress("DEPRECATION")
			Bitmap.CompressFormat.WEBP
		}
	}

	/**
	 * Accepts only file: Uris naming base_image_source.webp that are existing regular files, lie
	 * in a StickerMaker path segment and canonically sit under root. Anything else gives null, so
	 * prepareProjectImage decodes the source instead.
	 */
	private fun resolveExistingBaseImage(uri: Uri): File? {
		if (uri.scheme != "file") {
			return null
		}

		val file = uri.path?.let(::File) ?: return null
		if (file.name != BASE_IMAGE_SOURCE_FILE_NAME ||
			!file.isFile ||
			!file.path.contains("${File.separator}StickerMaker${File.separator}") ||
			!file.canonicalFile.toPath().startsWith(File(root).canonicalFile.toPath())
		) {
			return null
		}

		return file
	}
}
