/*
 * Static helpers that play a one-off YoYo animation on a given view: a 500 ms pulse for the cart
 * counter and a 1000 ms shake for the product detail page.
 */
package com.dradato.ui.user.anim;

import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class CartAnimationUtils {

    public static void shakeCartCounter(View view){
        YoYo.with(Techniques.Pulse)
                .duration(500)
                .playOn(view);
    }

    public static void shakeCart(View view){

    }

    public static void shakeCartProductDetailPage(View view){
        YoYo.with(Techniques.Shake)
                .duration(1000)
                .playOn(view);
    }

}
