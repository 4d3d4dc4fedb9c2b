/*
 * Blocking dialog that reports a choice through VersionCallback.onDisableResult. The continue
 * button dismisses it and passes true; the back key dismisses it and passes false. Touches outside
 * are ignored.
 */
package com.elravia.coolify.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.elravia.coolify.R;
import com.elravia.coolify.update.VersionCallback;

public final class DisableDialog extends Dialog implements View.OnClickListener {
    
    /**
     * Stays null until setCallback is called; until then, both exits dismiss the dialog without
     * reporting.
     */
    private VersionCallback callback;

    public DisableDialog(Context context)
    {
        super(context, R.style.SampleDialog);
        
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.disableversionlayout);
        
        View continueButton = findViewById(R.id.continueButton);
        continueButton.setOnClickListener(this);
    }
    
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            if (callback != null) {
                callback.onDisableResult(false);
            }
            // Returning true consumes the back press, so the default cancel handling does not also
            // run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    public final void setCallback(VersionCallback callback) {
        this.callback = callback;
    }


    
    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.continueButton) {
            dismiss();
            if (callback != null) {
                callback.onDisableResult(true);
            }
        }
        
    }

}
