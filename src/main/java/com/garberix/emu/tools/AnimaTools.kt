/*
 * Provides ready-made view animations: a staggered slide-in for list items, a half-turn rotation
 * pair, horizontal slide-ins and an endless home animation. Only the home animation keeps state:
 * startHomeAnim stores its ObjectAnimator in objectAnimator so that stopHomeAnim can cancel it and
 * clear the field later.
 */
package com.garberix.emu.tools

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.support.v4.view.ViewCompat
import android.view.View
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.LayoutAnimationController
import android.view.animation.TranslateAnimation
import com.garberix.emu.cache.getValue

    private var objectAnimator: ObjectAnimator? = null
    /*列表数据*/
    val itemAnim: LayoutAnimationController get() {
        // Each child starts two of its own widths to the right and slides into place. A new
        // controller is built on every read.
        val animation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f)
        animation.interpolator = DecelerateInterpolator()
        animation.duration = 550
        // Children start 0.12 × 550 = 66 ms apart.
        val lac = LayoutAnimationController(animation, 0.12f)
        lac.interpolator = DecelerateInterpolator()
        return lac
    }

    /*旋转动画*/
    fun openRotaAnim(view: View) {
        // Rotation targets are absolute, so repeated opens stay at 180° and closeRotaAnim always
        // returns to 0°.
        ViewCompat.animate(view).setDuration(300).rotation(180F).start()
    }

    fun closeRotaAnim(view: View) {
        ViewCompat.animate(view).setDuration(300).rotation(0F).start()
    }

    /*移动动画*/
    fun View.translateLeftAnim() {
        // Offsets are pixels, not relative: the view starts 360 px to the left and slides in over
        // 400 ms.
        val ta = TranslateAnimation(-360F, 0F, 0F, 0F)
        ta.duration = 400//控制动画速度
        startAnimation(ta)
    }
    fun View.translateRightAnim() {
        val ta = TranslateAnimation(360F, 0F, 0F, 0F)
        ta.duration = 400//控制动画速度
        startAnimation(ta)
    }

    /*首页循环动画*/
    fun startHomeAnim(imageView: View) {
        val translateX = getValue(true).toFloat()
        val rotation = PropertyValuesHolder.ofFloat("rotation", 0f, -240f, 0f)
        val translationX = PropertyValuesHolder.ofFloat("translationX", 0f, translateX, 0f)
        // Keyframes are spread evenly over the 10 s cycle, so Y reaches 200 at 2.5 s and -200 at
        // 7.5 s, while X peaks at 5 s.
        val translationY = PropertyValuesHolder.ofFloat("translationY", 0f, 200f, 0f, -200f, 0f)
        objectAnimator = ObjectAnimator.ofPropertyValuesHolder(imageView, rotation!!, translationX!!, translationY!!)
        objectAnimator?.duration = 10000
        objectAnimator?.repeatCount = ObjectAnimator.INFINITE
        objectAnimator?.startDelay = 10
        objectAnimator?.start()
    }

    fun stopHomeAnim() {
        objectAnimator?.cancel()
        // Nulling the field makes a second stop call a no-op.
        objectAnimator = null
    }
