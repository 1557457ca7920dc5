/*
 * Acts as a splash screen: it shows its layout, turns on Crashlytics collection and applies the
 * saved locale ("mr" if stored, otherwise "en"). Two seconds later a spring rotation runs on the
 * root layout. When the spring ends, the layout slides down and to the right. When that slide
 * finishes, the activity opens the dashboard or the login screen, depending on the stored login
 * flag, and then finishes itself.
 */
package com.garlaren.acquisition.view.activity

import android.animation.Animator
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.garlaren.acquisition.R
import com.garlaren.acquisition.utils.ACU
import java.util.Locale

class FullscreenActivity : AppCompatActivity() {
    /**
     * The activity itself, used as the Context for preference reads and intents inside the
     * animation callbacks.
     */
    internal val mContext: FullscreenActivity = this
    /**
     * Assigned only inside the delayed callback, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var springForce : SpringForce

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fullscreen)

        //region Enabling Firebase crashlytics
        try {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        //endregion

        if(ACU.MySP.getSPString(mContext, ACU.SELECTED_LOCALE, "en") == "mr") setLocale("mr") else setLocale("en")

        // The no-argument Handler binds to this thread's looper, so the callback runs on the main
        // thread after 2000 ms.
        Handler().postDelayed({


            springForce = SpringForce(0F)

            // A pivot at the top-left corner makes the rotation turn around that corner instead of
            // the view's centre.
            findViewById<LinearLayout>(R.id.relative_layout).pivotX = 0F
            findViewById<LinearLayout>(R.id.relative_layout).pivotY = 0F


            var spring = SpringAnimation(
                findViewById<LinearLayout>(R.id.relative_layout),
                DynamicAnimation.ROTATION)
            springForce.dampingRatio = SpringForce.DAMPING_RATIO_LOW_BOUNCY
            springForce.stiffness = SpringForce.STIFFNESS_VERY_LOW
            spring.spring = springForce

            spring.setStartValue(0F)
            // Runs once the spring settles or is cancelled, then chains the slide-out animation.
            spring.addEndListener { _, canceled, value, velocity ->

                val metrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(metrics)
                val height = metrics.heightPixels.toFloat()
                val width = metrics.widthPixels

                // `width/2.toFloat()` divides the Int by 2f, so a width of 1080 moves the view 540
                // px right, and the height moves it a full screen down.
                findViewById<LinearLayout>(R.id.relative_layout).animate()
                    .setStartDelay(1)
                    .translationXBy(width/2.toFloat())
                    .translationYBy(height)
                    .setListener(object: Animator.AnimatorListener{
                        override fun onAnimationRepeat(p0: Animator?) {

                        }

                        override fun onAnimationEnd(p0: Animator?) {
                            // With no stored flag the default is false, so the login screen opens.
                            if(ACU.MySP.getSPBoolean(mContext, ACU.LOGIN_FLAG, false))
                            {
                                val intent = Intent(mContext, MainDashboard::class.java)
                                // Clearing the task leaves the dashboard as the only activity, so
                                // Back cannot return here.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                startActivity(intent)
                                finish()
                            }
                            else {
                                val intent = Intent(applicationContext, LoginActivity::class.java)
                                startActivity(intent)
                                finish()
                                // Passing 0 for both arguments turns off the transition animation
                                // between the two screens.
                                overridePendingTransition(0, 0)
                            }
                        }

                        override fun onAnimationCancel(p0: Animator?) {

                        }

                        override fun onAnimationStart(p0: Animator?) {

                        }
                    })
                    .setInterpolator(DecelerateInterpolator(1.0F))
                    .start()

            }
            spring.start()



        }, 2000)

    }

    private var myLocale: Locale? = null

    fun setLocale(lang: String?) {
        myLocale = Locale(lang)
        val res: Resources = getResources()
        val dm: DisplayMetrics = res.getDisplayMetrics()
        val conf: Configuration = res.getConfiguration()
        // Views already inflated by setContentView keep their text; later resource lookups,
        // including those of the next activities, use this locale.
        conf.locale = myLocale
        res.updateConfiguration(conf, dm)
        onConfigurationChanged(conf)
    }
}
