/*
 * Loading dialog that fades its battery image in and out while it is shown. show() starts a 300 ms
 * fade-in. FadeInListener and FadeOutListener each receive this dialog and the opposite animation.
 * onStart attaches the battery_layer background, and onStop clears the animation and the
 * background again.
 */
package com.elravia.coolify.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.common.callback.CancelCallback;
import com.elravia.coolify.R;

public final class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.SampleDialog);
        
        setContentView(R.layout.engineloadinglayout);
        batteryImage = (ImageView) findViewById(R.id.batteryBgImage);
        // Looked up by the same id as batteryImage, so both fields refer to one view.
        batteryImage2 = (ImageView) findViewById(R.id.batteryBgImage);
    }
    
    @Override
    protected final void onStart() {
        super.onStart();
        // The background is set on each start and removed on stop, so the drawable is attached
        // only between the two.
        if (batteryImage != null) {
            batteryImage.setBackgroundResource(R.drawable.battery_layer);
            batteryImage2.setBackgroundResource(R.drawable.battery_layer);
        }
        
    }
    
    @Override
    protected final void onStop() {
        super.onStop();
        if (batteryImage != null) {
            batteryImage.clearAnimation();
            batteryImage.setBackgroundDrawable(null);
            batteryImage2.setBackgroundDrawable(null);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnFlag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loadingCallback != null) {
                // The key is consumed here, and the dialog itself does not close.
                loadingCallback.onCancel(true);
            } else {
                returnFlag = super.onKeyDown(keyCode, event);
            }
        } else {
            returnFlag = super.onKeyDown(keyCode, event);
        }
        return returnFlag;
    }
    
    @Override
    public final void show() {
        super.show();
        
        try {
            // fade in and fade out hand over to each other
            Animation fadeinAnim = AnimationUtils.loadAnimation(getContext(), R.anim.enginefadein);
            fadeinAnim.setDuration(300);
            
            Animation fadeoutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.enginefadeout);
            fadeoutAnim.setDuration(300);
            fadeinAnim.setAnimationListener(new FadeInListener(this, fadeoutAnim));
            fadeoutAnim.setAnimationListener(new FadeOutListener(this, fadeinAnim));
            // Errors while loading or starting the animations, including OutOfMemoryError or a
            // null image, are swallowed; the dialog is already shown and stays up without them.
            batteryImage.startAnimation(fadeinAnim);
        } catch (OutOfMemoryError e) {
        } catch (Throwable e) {
        }
        
    }
    
    ImageView batteryImage;
    private ImageView batteryImage2;
    /**
     * Checked on back; when null, back falls through to Dialog's default handling.
     */
    private CancelCallback loadingCallback;
    

}
