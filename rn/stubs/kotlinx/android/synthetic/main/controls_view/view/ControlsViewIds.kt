/*
 * Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic), a Gradle compiler plugin: the view
 * properties it would make from res/layout/controls_view.xml, written out as extension properties over findViewById.
 */
package kotlinx.android.synthetic.main.controls_view.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.mediarouter.app.MediaRouteButton
import com.airbnb.lottie.LottieAnimationView
import com.melderia.android.R
import com.melderia.android.playback.AppCompatSeekBarWithCue

/**
 * Each property repeats the findViewById search over this view and its descendants on every read,
 * and nothing is cached. The !! throws a NullPointerException when the tree lacks the id. A view
 * of another class under the id fails with a ClassCastException where the result is used as the
 * declared type.
 */
val View.containerView: View get() = findViewById<View>(R.id.containerView)!!
val View.backgroundView: View get() = findViewById<View>(R.id.backgroundView)!!
val View.topControls: View get() = findViewById<View>(R.id.topControls)!!
val View.closeButton: ImageView get() = findViewById<ImageView>(R.id.closeButton)!!
val View.titleView: TextView get() = findViewById<TextView>(R.id.titleView)!!
/**
 * The MediaRouteButton type is what CastButtonFactory.setUpMediaRouteButton takes.
 */
val View.chromeCastButton: MediaRouteButton get() = findViewById<MediaRouteButton>(R.id.chromeCastButton)!!
val View.episodeListButton: View get() = findViewById<View>(R.id.episodeListButton)!!
val View.subtitleButton: View get() = findViewById<View>(R.id.subtitleButton)!!
val View.speedButton: TextView get() = findViewById<TextView>(R.id.speedButton)!!
val View.fullScreenButton: ImageView get() = findViewById<ImageView>(R.id.fullScreenButton)!!
val View.bottomContols: View get() = findViewById<View>(R.id.bottomContols)!!
/**
 * Unlike the other properties, this one is internal, so only code in the same Kotlin module can
 * read it.
 */
internal val View.seekBar: AppCompatSeekBarWithCue get() = findViewById<AppCompatSeekBarWithCue>(R.id.seekBar)!!
val View.elapsedTimeView: TextView get() = findViewById<TextView>(R.id.elapsedTimeView)!!
val View.durationTimeView: TextView get() = findViewById<TextView>(R.id.durationTimeView)!!
val View.playControls: View get() = findViewById<View>(R.id.playControls)!!
val View.playbackButton: ImageView get() = findViewById<ImageView>(R.id.playbackButton)!!
val View.loadingView: View get() = findViewById<View>(R.id.loadingView)!!
/**
 * Every read returns the same LottieAnimationView object from the tree, so its animation state
 * lives on the view and not in this property.
 */
val View.forwardJumpIndicator: LottieAnimationView get() = findViewById<LottieAnimationView>(R.id.forwardJumpIndicator)!!
val View.backwardJumpIndicator: LottieAnimationView get() = findViewById<LottieAnimationView>(R.id.backwardJumpIndicator)!!
val View.forwardTimeTextView: TextView get() = findViewById<TextView>(R.id.forwardTimeTextView)!!
val View.backwardTimeTextView: TextView get() = findViewById<TextView>(R.id.backwardTimeTextView)!!
