/*
 * Shows the waiting-queue screen of a video session inside a VideoActivity host, with a spinning
 * image, a queue number and a cancel button. The view is wired in onViewCreated, which also starts
 * the spin and registers the host's audio router; onDestroy and onDetach unregister it. The queue
 * number comes from the host's queueCount at setup or later through showNumber. Both paths write
 * the shared Constant.pageStatus, which LineUpPresenter's joinRoom checks.
 */
package com.calroria.multitenant.ui.videoevidence

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.calroria.multitenant.R
import com.calroria.multitenant.entity.constant.Constant
import com.calroria.multitenant.entity.constant.PageStatus
import com.calroria.multitenant.utils.DebugLogger

class LineUpFragment : Fragment() {
    private val tag = LineUpFragment::class.java.simpleName
    /**
     * Set in onCreate and again in showNumber, and every host call goes through it, so the host
     * must be a VideoActivity or the casts throw.
     */
    private lateinit var videoActivity: VideoActivity
    private var rotateAnimation: Animation? = null
    /**
     * Forces portrait on the host as soon as the fragment is created, before its view is inflated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        (activity as VideoActivity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        videoActivity = activity as VideoActivity
    }


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_line_up, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)




        setupViews()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Needs the view returned by onCreateView, since requireView throws while it is null.
     */
    private fun setupViews() {

        // A queueCount of -1 shows 0 and sets wait_answer. Any other count sets queuing but leaves
        // the number text as laid out until showNumber is called.
        if (videoActivity.queueCount == -1) {
            val number = requireView().findViewById<TextView>(R.id.num)
            number.text = 0.toString()
            Constant.pageStatus = PageStatus.wait_answer.name
        } else {
            Constant.pageStatus = PageStatus.queuing.name
        }
        DebugLogger.log(tag, Constant.pageStatus)
        startRotation()

        requireView().findViewById<ImageButton>(R.id.cancelsession).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                videoActivity.cancelSession()
            }

        })


    }


    /**
     * Takes the count as text. "-1" maps to 0 and wait_answer, and anything else is shown as
     * given, so "3" shows 3 with queuing. Calling it before the view exists throws from
     * requireView.
     */
    fun showNumber(numStr: String) {
        videoActivity = activity as VideoActivity
        if (numStr == "-1") {
            val number = requireView().findViewById<TextView>(R.id.num)
            number.text = 0.toString()
            Constant.pageStatus = PageStatus.wait_answer.name
        } else {
            val number = requireView().findViewById<TextView>(R.id.num)
            number.text = numStr
            Constant.pageStatus = PageStatus.queuing.name
        }

    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)


    }

    /**
     * Runs after onDestroyView, when view is normally null, so the ?. calls then skip the
     * clearAnimation.
     */
    override fun onDetach() {
        super.onDetach()
        videoActivity.unregisterAudioRouter()
        if (view?.findViewById<ImageView>(R.id.amin_bg) != null) {
            view?.findViewById<ImageView>(R.id.amin_bg)?.clearAnimation()
        }

    }


    /**
     * The linear interpolator keeps the spin at a constant speed, with no easing at each loop.
     * Setting up the queue view also registers the host's audio router.
     */
    private fun startRotation() {
        rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.rorate_anim)
        rotateAnimation!!.interpolator = LinearInterpolator()
        requireView().findViewById<ImageView>(R.id.amin_bg).startAnimation(rotateAnimation)
        videoActivity.registerAudioRouter()
    }

    override fun onDestroy() {
        super.onDestroy()
        videoActivity.unregisterAudioRouter()

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
