/*
 * Plays the sound of a video composition through a streaming 16-bit stereo AudioTrack at 44.1 kHz,
 * kept in step with the video time held in VideoState. play() starts a LoopThread on demand, and
 * that thread runs the decoder loop. On each pass, while the app is in the foreground, unmuted and
 * playing, the loop finds the composition part at the audio time, reads one buffer of PCM from
 * that part's AudioPart, mixes in an overlay track if there is one, and writes the result to the
 * track. The audio clock in currentGlobalTimeNanoseconds moves forward by the times the reads
 * return, snaps back to the video time when it drifts more than one buffer away, and is overridden
 * once by seek(). stop() releases the decoder thread and clears the cached sources, and the loop
 * releases the track when it exits.
 */
package ly.img.android.pesdk.backend.decoder.sound

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack

import dr.AudioMixer

import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock

import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerOwner
import ly.img.android.pesdk.utils.AudioPart
import ly.img.android.pesdk.utils.LoopControl
import ly.img.android.pesdk.utils.LoopThread
import ly.img.android.pesdk.utils.ReusableValue

import mr.PartCache

import qs.DecodeAndPlayState

class AudioSourceMixPlayer(override var stateHandler: StateHandler) : StateHandlerOwner {
  companion object {
    const val CHANNEL_COUNT = 2
    const val SAMPLE_RATE = 44100
    /**
     * Size in bytes of the smallest streaming buffer for this format; every read fills bufferSize
     * / 2 shorts, because each 16-bit sample takes two bytes.
     */
    private val bufferSize =
        AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT)
    /**
     * Playing time that one buffer covers, in nanoseconds; the decoder loop uses it as the drift
     * tolerance between the audio clock and the video time.
     */
    private val bufferTime = AudioPart.toNanoseconds(bufferSize, SAMPLE_RATE, CHANNEL_COUNT)
  }

  // region State Variables
  private val trimSettings: TrimSettings by lazy { stateHandler.get(TrimSettings::class.java) }
  private val videoPlayState: VideoState by lazy { stateHandler.get(VideoState::class.java) }
  private val videoComposition: VideoCompositionSettings by lazy { stateHandler.get(VideoCompositionSettings::class.java) }
  private val audioOverlay: AudioOverlaySettings by lazy { stateHandler.get(AudioOverlaySettings::class.java) }
  // endregion
  override fun bindStateHandler(stateHandler: StateHandler) {
    super.bindStateHandler(stateHandler)
  }

  // The AudioPart that is currently being read
  private var currentAudio: AudioPart? = null
  private var currentGlobalTimeNanoseconds: Long = 0L
  /**
   * The track is created on first access of value; the release step stops and releases it,
   * swallowing exceptions so a track that never started can still be released.
   */
  private val audioTrack = ReusableValue<AudioTrack>(
      { track -> track.playState == 0 },
      { track ->
        try {
          track.stop()
        } catch (e: Exception) {
        }
        try {
          track.release()
        } catch (e: Exception) {
        }
      },
      {
        AudioTrack(
            AudioManager.STREAM_MUSIC,
            SAMPLE_RATE,
            AudioFormat.CHANNEL_OUT_STEREO,
            AudioFormat.ENCODING_PCM_16BIT,
            bufferSize,
            AudioTrack.MODE_STREAM
        )
      })

  private var isMuted = trimSettings.isMuted
  var isPlaying = false
    /**
     * Each change recomputes the combined decode flag, so pause() and play() both keep it current.
     */
    private set(value) {
      field = value
      updateShouldDecodeAndPlay()
    }
  private var appIsInForeground: Boolean = true

  // Invalidated as soon as the overlay asset's source changes
  private val overlayPcmPart =
      ReusableValue<AudioPart?>(
          { it?.source != audioOverlay.asset?.source },
          { it?.release() },
          { audioOverlay.asset?.source?.let { AudioPart(it) } })

  /**
   * A fair lock that serializes the on-demand thread start in play(), so concurrent callers go
   * through it one at a time.
   */
  private val startLock = ReentrantLock(true)

  // Whether audio should currently be decoded and played
  private var doDecodeAndPlay = DecodeAndPlayState(!isMuted && appIsInForeground && isPlaying)
  /**
   * The video time at which the last buffer was written; a new buffer is written only after the
   * video time changes.
   */
  private var recentlyPlayedTime = 0L
  /**
   * The last global time passed to playAudioAt; -1 means nothing has been played yet.
   */
  private var lastPlayedTime: Long = -1L

  // Set to a non-negative time to force a seek on the next loop iteration
  @Volatile
  private var seekTime: Long = -1

  private val audioDecoderRunnable: (LoopControl) -> Unit = { loopState: LoopControl ->
    while (loopState.running) {
      if (appIsInForeground && !isMuted && isPlaying) {
        val videoPlayTime = videoPlayState.currentTime

        var audioTime = currentGlobalTimeNanoseconds
        // Resync with the video time if the audio drifted more than one buffer away
        if (currentGlobalTimeNanoseconds < videoPlayTime - bufferTime
            || currentGlobalTimeNanoseconds > videoPlayTime + bufferTime) {
          audioTime = videoPlayState.currentTime
        }

        val track = audioTrack.value.apply {
          if (playState != AudioTrack.PLAYSTATE_PLAYING) {
            play()
          }
        }

        // Checked after the drift correction so that a pending seek wins; it is reset to -1 so it
        // is applied only once.
        if (seekTime >= 0) {
          audioTime = seekTime
          seekTime = -1
        }

        // When the video stalls, no new audio is written, even though isPlaying is still true.
        if (videoPlayTime != recentlyPlayedTime) {
          recentlyPlayedTime = videoPlayTime
          currentGlobalTimeNanoseconds = playAudioAt(track, audioTime)
        }
      }

      // Waits at most one second while the loop control is waiting, then checks again; a stopped
      // loop skips the wait and ends.
      synchronized(loopState.lock) {
        if (!loopState.running) return@synchronized
        if (loopState.waiting)
          try {
            (loopState.lock as Object).wait(1000)
          } catch (e: InterruptedException) {
            //Do nothing but continue
          }
      }
    }
    audioTrack.release(true)
  }

  private fun getAudioPart(presentationTimeInNanoseconds: Long): AudioPart? {
    return audioSources.getOrNull(videoComposition.getCompositionPartAt(presentationTimeInNanoseconds))
  }

  private fun getCompositionPart(presentationTimeInNanoseconds: Long): VideoCompositionSettings.CompositionPart? {
    return videoComposition.findCompositionPartAt(presentationTimeInNanoseconds)
  }

  /**
   * Returns the global time just after the written buffer, which becomes the new audio clock; a
   * repeated time or a failed read leaves the clock unchanged.
   */
  private fun playAudioAt(track: AudioTrack,
                          globalTimeInNanoseconds: Long = Long.MAX_VALUE): Long {
    var audioLocalTime: Long? = null

    // Skip if this time was already written
    if (lastPlayedTime == globalTimeInNanoseconds)
      return currentGlobalTimeNanoseconds

    lastPlayedTime = globalTimeInNanoseconds
    val recentAudio: AudioPart? = getAudioPart(globalTimeInNanoseconds)
    if (recentAudio != null) {
      val compositionPart: VideoCompositionSettings.CompositionPart? =
          getCompositionPart(globalTimeInNanoseconds)

      val overlayAudio = overlayPcmPart.value

      try {
        val partData = ShortArray(bufferSize / 2)
        val overlay = if (overlayAudio != null) ShortArray(bufferSize / 2) else null

        // Without a composition part the zero-filled buffer is still written as silence, and -1
        // becomes the clock, which the drift check then resyncs.
        val globalTimeAfterRead = if (compositionPart != null) {
          val audioTimePosition: Long = compositionPart.localTimeAt(globalTimeInNanoseconds)

          // Seeks only when playback moves to a different part; reads within the same part
          // continue from the given position.
          if (recentAudio != currentAudio) {
            recentAudio.seek(audioTimePosition)
            currentAudio = recentAudio
          }
          val audioGlobalTimeAfterSeek = recentAudio.read(partData,
              audioTimePosition,
              SAMPLE_RATE, CHANNEL_COUNT)

          overlay?.let {
            if (overlayAudio != null) {
              // Overlay time is measured from the trim start and shifted by the overlay offset: a
              // trim start of 2 s, a global time of 5 s and an offset of 1 s read the overlay at 4
              // s.
              val time = globalTimeInNanoseconds - trimSettings.startTime
              overlayAudio.read(overlay, audioOverlay.offset + time, SAMPLE_RATE, CHANNEL_COUNT)
            }
            // Combines the overlay samples with partData at the overlay volume before the write
            // below.
            AudioMixer.mix(partData, overlay, audioOverlay.volume)
          }

          // Converts the part-local time after the read back to global composition time.
          compositionPart.toGlobalTime(audioGlobalTimeAfterSeek)
        } else {
          -1L
        }

        track.write(partData, 0, partData.size)
        audioLocalTime = globalTimeAfterRead
      } catch (e: Exception) {
        e.printStackTrace()
      }
    } else {
      // With no audio part at this time, nothing is written and the clock advances by 1000 ns.
      return globalTimeInNanoseconds + 1000
    }

    return audioLocalTime ?: currentGlobalTimeNanoseconds
  }

  /**
   * One AudioPart per composition part, built from that part's source when first needed;
   * getAudioPart picks it by the index of the part at a given time.
   */
  private var audioSources = PartCache<VideoCompositionSettings.CompositionPart, AudioPart>(
      videoComposition.compositionParts
  ) { AudioPart(AudioSource.create(it.source)) }

  /**
   * Creating the value starts a named loop thread running the decoder loop; releasing it quits
   * that thread.
   */
  private var decoderThread = ReusableValue<LoopThread>(
      release = {
        doDecodeAndPlay.set(true)
        it.quit()
      },
      create = { LoopThread("audio mix decoder", audioDecoderRunnable).apply { start() } })

  /**
   * Registered for state events here and unregistered in finalize().
   */
  init {
    stateHandler.register(this)
  }

  /**
   * Call this method if the APP is paused
   */
  fun onAppPause() {
    appIsInForeground = false
    updateShouldDecodeAndPlay()
  }

  /**
   * Call this method after the APP was paused and now resumes
   */
  fun onAppResume() {
    appIsInForeground = true
    updateShouldDecodeAndPlay()
  }

  /**
   * Call this method if the APP is and will be destroyed
   */
  fun onAppStop() {
    stop();
  }

  /**
   * Call this method if the user presses mute
   */
  fun onMuteChange() {
    isMuted = trimSettings.isMuted
    updateShouldDecodeAndPlay()
  }

  /**
   * Call this method to pause to decoding and playing
   * Use the method play() to resume the playback
   */
  fun pause() {
    isPlaying = false
  }

  /**
   * Call this method to resume the decoding and playing
   */
  fun play() {
    isPlaying = true
    startLock.withLock {
      // Accessing the value starts the decoder thread if it is not running.
      decoderThread.value
    }
  }

  /**
   * The default Long.MAX_VALUE is stored like any other time; the volatile field is picked up by
   * the decoder thread on its next pass.
   */
  fun seek(seekTime: Long = Long.MAX_VALUE) {
    this.seekTime = seekTime
  }

  /**
   * Stops the playback and releases the decoder thread and the audio sources
   */
  fun stop() {
    isPlaying = false
    decoderThread.release()
    audioSources.clear()
  }

  /**
   * Decoding and playing are enabled only when the app is unmuted, in the foreground and playing.
   */
  private fun updateShouldDecodeAndPlay() {
    doDecodeAndPlay.set(!isMuted && appIsInForeground && isPlaying)
  }

  protected fun finalize() {
    stateHandler.unregister(this)
  }
}
