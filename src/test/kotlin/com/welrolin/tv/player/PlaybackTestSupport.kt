package com.welrolin.tv.player

import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaCrypto
import android.media.MediaFormat
import android.os.Looper
import android.view.Surface
import java.nio.ByteBuffer
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

/**
 * Robolectric has no real decoders: this registers pass-through H.264 and AAC decoders (what the
 * stand-in server's media holds) with Robolectric's own shadows, so that playback reaches READY.
 * The audio one answers each AAC frame with its 1024 samples of silence, so that the audio sink
 * gets whole PCM frames and plays for as long as the stream lasts.
 */
internal fun registerDecoders() {
    for ((name, mime) in listOf("test.decoder.avc" to MediaFormat.MIMETYPE_VIDEO_AVC, "test.decoder.aac" to MediaFormat.MIMETYPE_AUDIO_AAC)) {
        val capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, mime) })
        if (mime == MediaFormat.MIMETYPE_VIDEO_AVC) {
            capabilities.setProfileLevels(arrayOf(CodecProfileLevel().apply { profile = CodecProfileLevel.AVCProfileHigh; level = CodecProfileLevel.AVCLevel62 }))
                .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible))
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(capabilities.build()).build())
        ShadowMediaCodec.addDecoder(name, ShadowMediaCodec.CodecConfig(100_000, 100_000, if (mime == MediaFormat.MIMETYPE_AUDIO_AAC) SilentAac() else PassThrough))
    }
}

private object PassThrough : ShadowMediaCodec.CodecConfig.Codec {
    override fun process(input: ByteBuffer, output: ByteBuffer) {
        output.put(input)
    }
}

private class SilentAac : ShadowMediaCodec.CodecConfig.Codec {
    private var channels = 1

    override fun onConfigured(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) {
        channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
    }

    override fun process(input: ByteBuffer, output: ByteBuffer) {
        if (!input.hasRemaining()) return
        input.position(input.limit())
        output.put(ByteArray(1024 * 2 * channels))
    }
}

/**
 * Runs the main looper, and with it Robolectric's clock, 10 ms at a time while the player's
 * threads work in real time, until [done] holds; fails after a minute with [describe]'s text.
 */
internal fun runMainUntil(describe: () -> String = { "" }, ms: Long = 60_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + ms
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out; ${describe()}" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
}

/** [runMainUntil] the controller's state satisfies [done]; returns the states seen on the way. */
internal fun PlayerController.awaitState(seen: MutableList<PlayerUiState> = mutableListOf(), done: (PlayerUiState) -> Boolean): MutableList<PlayerUiState> {
    runMainUntil({ "states seen: $seen" }) {
        if (seen.lastOrNull() != state.value) seen += state.value
        done(state.value)
    }
    return seen
}
