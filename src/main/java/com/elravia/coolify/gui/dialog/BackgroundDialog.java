/*
 * Confirmation dialog over the share layout: tapping OK closes it and then calls the
 * RootResultListener's onConfirm, if one was given. Touching outside or pressing back closes it
 * without calling the listener.
 */
package com.elravia.coolify.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.elravia.coolify.R;

public final class BackgroundDialog extends Dialog implements View.OnClickListener {
    
    public BackgroundDialog(Context context, RootResultListener resultListener)
    {
        super(context, R.style.SampleDialog);
        this.resultListener = resultListener;
        setContentView(R.layout.sharedialoglayout);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        
        setCanceledOnTouchOutside(true);
        
        View okButton = findViewById(R.id.okButton);
        okButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.okButton) {
            dismiss();
            if (resultListener != null) {
                resultListener.onConfirm();
            }
        }
    }
    
    /**
     * May be null; onClick checks it before calling.
     */
    private RootResultListener resultListener;

}
