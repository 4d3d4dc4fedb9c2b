/*
 * Shows the about layout with the app version added to the about text, plus two social links. The
 * version is added only when VersionUtils returns a non-empty name other than "unknow"; any
 * exception leaves the text as it was. As in AboutDialog, the links get LinkMovementMethod only
 * when some activity handles a web URL. Otherwise they get the same HTML without it, so they show
 * but cannot be tapped.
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

import com.common.update.VersionUtils;
import com.common.util.StringUtils;
import com.elravia.coolify.R;

import java.util.List;

public final class UpgradeDialog extends Dialog
{
    
    public UpgradeDialog(Context context)
    {
        super(context, R.style.SampleDialog);
        setContentView(R.layout.aboutdialoglayout);
        
        try {
            String version = VersionUtils.getVersionName(getContext());
            if (!StringUtils.isEmpty(version) && !"unknow".equals(version)) {
                TextView aboutTextView = (TextView) findViewById(R.id.aboutText);
                String oldText = getContext().getString(R.string.about);
                // Example: an about string "About" and version 2.1 give "About V2.1".
                aboutTextView.setText(oldText + " V" + version);
            }
        } catch(Exception e) {
            
        }
        
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        setCanceledOnTouchOutside(true);
        boolean linksClickable = false;
        try {
            // links are only made clickable when something can open a web page
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.vendor.example"));
            PackageManager packageManager = getContext().getPackageManager();
            List<ResolveInfo> resolveinfos = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
            // When nothing can open an http link, the links stay non-clickable text.
            if (resolveinfos != null && resolveinfos.size() > 0) {
                TextView weiboTextView = (TextView) findViewById(R.id.weiboText);
                weiboTextView.setMovementMethod(LinkMovementMethod.getInstance());
                weiboTextView.setText(Html.fromHtml("<a href='http://weibo.com/vendorapp'>http://weibo.com/vendorapp</a>"));
                
                TextView twitterTextView = (TextView) findViewById(R.id.twitterText);
                twitterTextView.setMovementMethod(LinkMovementMethod.getInstance());
                twitterTextView.setText(Html.fromHtml("<a href='https://twitter.com/vendorapp'>https://twitter.com/vendorapp</a>"));
                // linksClickable only records that the links were made clickable.
                linksClickable = true;
            }
            
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }
        
        // Also reached after any exception above, which resets both views to the same markup.
        if (!linksClickable) {
            TextView weiboTextView = (TextView) findViewById(R.id.weiboText);
            weiboTextView.setText(Html.fromHtml("<a href='http://weibo.com/vendorapp'>http://weibo.com/vendorapp</a>"));
            
            TextView twitterTextView = (TextView) findViewById(R.id.twitterText);
            twitterTextView.setText(Html.fromHtml("<a href='https://twitter.com/vendorapp'>https://twitter.com/vendorapp</a>"));
        }
    }
}
