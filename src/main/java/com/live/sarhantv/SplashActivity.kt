/*
 * Shows a splash screen that fades one image in with an animation, then opens MainActivity and
 * closes itself. onCreate turns off the StartApp SDK's own splash ad, attaches a listener whose
 * end callback does the navigation, starts the animation and then calls adilMokhtari. That method
 * reads the app's signing certificate from the package manager and compares its text form with one
 * fixed string. On a mismatch it shows a toast and finishes the activity; on a match it only
 * prints a word.
 */
package com.live.sarhantv

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.startapp.sdk.adsbase.StartAppAd

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Turns off the StartApp SDK's splash ad so that only this screen's own animation is shown
        // at launch.
        StartAppAd.disableSplash()
        val image = findViewById<ImageView>(R.id.imageView)
        val animation = AnimationUtils.loadAnimation(this, R.anim.fade_down)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationRepeat(animation: Animation) {
            }

            // Navigation happens only here, so the splash stays up for the whole fade_down
            // animation. finish() takes the splash off the back stack, so pressing back in
            // MainActivity does not return to it.
            override fun onAnimationEnd(animation: Animation) {
                val gotomain = Intent(this@SplashActivity, MainActivity::class.java)
                startActivity(gotomain)
                finish()
            }

        })
        image.startAnimation(animation)
        // Runs right after the animation starts, not after it ends, so the check is done while the
        // image is still animating.
        adilMokhtari()

    }

         private fun adilMokhtari() {
        // GET_SIGNATURES returns the signing certificates as an array, and only its first entry is
        // compared below.
        val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
        val signature = packageInfo.signatures[0]
        // toCharsString renders the certificate's encoded bytes as lowercase hex, which must equal
        // the literal exactly, character for character, for the first branch to run.
        when (signature.toCharsString()) {
                "308202bd308201a5a00302010202044ef9e4c5300d06092a864886f70d01010b0500300f310d300b060355040313046164696c301e170d3230303931323136343031385a170d3435303930363136343031385a300f310d300b060355040313046164696c30820122300d06092a864886f70d01010105000382010f003082010a028201010080d49d9593f8d37c6fb585e1476bcbe42f20e91c673a8e9db12814631224911ea3da31ee563cd325ec8a2ca362a20135552e7acb0f3d15ede9abf9cff4a5541a903899f55773b2e125b7bd263391dbded3791fbb666bcc8af326dc5d89c11a9aa2d22a38024ce737492ef7ecd232c8c44a395d933764554fdfed8c3c0f0c1d0b2028ba1f105494a7c713130d1881dfa3dbc742a1a5d6987f701cb80b63ab85c9f01a9236cf3a6c36849157caecfa16f0539779e7f4905c9866f74710cb1cfa169453eaad576f1ee7735678fce4403fcc128748649dff78fff3c725b74c342a54bac73bff68cbe1effaef5d1a4e28b221ac35dc57675ee3622d12f6d3dc527a8d0203010001a321301f301d0603551d0e04160414d001a915bdf395988b946049ceff1d1be97d6233300d06092a864886f70d01010b05000382010100772ab86d83009bc27a4738c64ef7284253847aa02766fdf98adb6cf8b3fc4c406e84344361faad8807d342f77cf46e7ab7f58bded1158d56fcd30f100053040028bc48aa30e309317a1ff999710293762798ff6bdf7d5272f01b34bb7768eb647905709e7443f26056d95246cef78b0f44497bab55e60518a0e0c0d5bda1f6e81225a5ebb0fd5f99ee3f74f7d950b1d76a6a6e22395aebeb17944a0631d06418c31598afdf4fda5d15eb122c0f28a6337928592e2f77f175b20d9f5d76e0c2a8f5e974e72cc4fc21935c8a23618daad95d8b97a5c24de3e844aa14fef988eb8b874b0ed1b49fc8b4e6b72f6d98a3a2f5e909b63a1f8e4223efbaead72dab983c" -> { // Signature clean
                    print("Clean")
                } else -> {
                // The message text comes from the R.string.imp resource. The activity is then
                // finished.
                Toast.makeText(applicationContext,R.string.imp,Toast.LENGTH_LONG).show()
                finish()
            }
            }
    }

}
