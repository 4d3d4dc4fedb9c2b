/*
 * Shows an about dialog with four link lines in its text views; the look and animation come from
 * app resources, and a touch outside dismisses it. It asks PackageManager whether any activity
 * handles a web URL. If one does, each link gets LinkMovementMethod so that a tap opens it. If
 * none does, or the query or setup throws, the same HTML is set without that method, so the links
 * show as link text but do not respond to taps.
 */
package com.elravia.coolify.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.elravia.coolify.R;

import java.util.List;

public final class AboutDialog extends Dialog
{

    public AboutDialog(Context context)
    {
        super(context, R.style.SampleDialog);
                        
        setContentView(R.layout.recommenddialoglayout);
        
        // Changing the window's attributes in place selects the enter and exit animation used when
        // the dialog is shown.
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        setCanceledOnTouchOutside(true);
        boolean linksClickable = false;
        try {
            // links are only made clickable when something can open a web page
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.vendor.example"));
            PackageManager packageManager = getContext().getPackageManager();
            // A null or empty list means nothing on the device can open an http link.
            List<ResolveInfo> resolveinfos = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
            if (resolveinfos != null && resolveinfos.size() > 0) {
                // findViewById searches the content view set above, so the layout must contain all
                // four ids; otherwise a NullPointerException lands in the catch below.
                TextView opgproTextView = (TextView) findViewById(R.id.opgproText);
                opgproTextView.setMovementMethod(LinkMovementMethod.getInstance());
                opgproTextView.setText(Html.fromHtml("<a href='http://www.productone.example'>http://www.productone.example</a>"));
                
                TextView onetoucherTextView = (TextView) findViewById(R.id.onetoucherText);
                onetoucherTextView.setMovementMethod(LinkMovementMethod.getInstance());
                onetoucherTextView.setText(Html.fromHtml("<a href='http://www.producttwo.example'>http://www.producttwo.example</a>"));
                
                TextView opgTextView = (TextView) findViewById(R.id.opgText);
                opgTextView.setMovementMethod(LinkMovementMethod.getInstance());
                opgTextView.setText(Html.fromHtml("<a href='http://www.vendor.example/battery'>http://www.vendor.example/battery</a>"));
                
                TextView coolifyTextView = (TextView) findViewById(R.id.coolifyText);
                coolifyTextView.setMovementMethod(LinkMovementMethod.getInstance());
                coolifyTextView.setText(Html.fromHtml("<a href='http://www.vendor.example/coolify'>http://www.vendor.example/coolify</a>"));
                // linksClickable only marks that all four links were made tappable.
                linksClickable = true;
            }
            
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }
        
        // Reached when no handler exists or when anything above threw, including OutOfMemoryError.
        // Text set before a failure is overwritten with the same link markup.
        if (!linksClickable) {
            TextView opgproTextView = (TextView) findViewById(R.id.opgproText);
            opgproTextView.setText(Html.fromHtml("<a href='http://www.productone.example'>http://www.productone.example</a>"));
            
            TextView onetoucherTextView = (TextView) findViewById(R.id.onetoucherText);
            onetoucherTextView.setText(Html.fromHtml("<a href='http://www.producttwo.example'>http://www.producttwo.example</a>"));
            
            TextView opgTextView = (TextView) findViewById(R.id.opgText);
            opgTextView.setText(Html.fromHtml("<a href='http://www.vendor.example/battery'>http://www.vendor.example/battery</a>"));
            
            TextView coolifyTextView = (TextView) findViewById(R.id.coolifyText);
            coolifyTextView.setText(Html.fromHtml("<a href='http://www.vendor.example/coolify'>http://www.vendor.example/coolify</a>"));
        }
    }

}
