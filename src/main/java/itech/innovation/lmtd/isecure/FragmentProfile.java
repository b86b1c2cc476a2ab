/*
 * Shows the signed-in user's stored name, email and phone, and offers buttons that share the app's
 * promotional message. onCreateView reads the "all" preferences, applies a bundled font to the
 * text, and registers the fragment itself as the click listener for five share buttons. onClick
 * sends one button to the Facebook share dialog and passes each of the other four to
 * SharingToSocialMedia with a target package name. SharingToSocialMedia first checks through
 * checkAppInstall that the package is installed before it launches anything.
 */
package itech.innovation.lmtd.isecure;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

public class FragmentProfile extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile,container,false);
        TextView n,e,m,f,b;
        n = v.findViewById(R.id.name);
        e = v.findViewById(R.id.email);
        m = v.findViewById(R.id.phone4);
        f = v.findViewById(R.id.faul);
        b = v.findViewById(R.id.bal);
        // A missing key falls back to a single space, so a field shows blank instead of failing.
        // The settings screen clears this same "all" store on logout.
        SharedPreferences prefs = getActivity().getBaseContext().getSharedPreferences(
                "all", Context.MODE_PRIVATE);
        String phone = prefs.getString("mobile", " ");
        String name = prefs.getString("name", " ");
        String email = prefs.getString("email", " ");
        n.setText(name);
        e.setText("Email: "+email);
        m.setText("Phone: "+phone);
        // f and b only get the font here; their text comes from the layout.
        Typeface aqua = ResourcesCompat.getFont(getActivity().getBaseContext(), R.font.aqua_group);
        n.setTypeface(aqua,Typeface.BOLD);
        e.setTypeface(aqua, Typeface.BOLD);
        m.setTypeface(aqua, Typeface.BOLD);
        f.setTypeface(aqua);
        b.setTypeface(aqua);
        View facebook,messenger,whatsapp,instagram,twitter;
        facebook = v.findViewById(R.id.fbb);
        messenger = v.findViewById(R.id.mess);
        whatsapp = v.findViewById(R.id.wpp);
        instagram = v.findViewById(R.id.inss);
        twitter = v.findViewById(R.id.twitt);
        // All five buttons share this fragment as their listener, and onClick tells them apart by
        // view id. A new button therefore needs both a listener here and a matching case there.
        facebook.setOnClickListener(this);
        messenger.setOnClickListener(this);
        whatsapp.setOnClickListener(this);
        instagram.setOnClickListener(this);
        twitter.setOnClickListener(this);
        return v;
    }

    /**
     * Builds a plain-text ACTION_SEND intent with the share message (getShareMessage with true)
     * and pins it to the given package, so no app chooser appears. If the package is not
     * installed, the user only sees a toast and nothing is launched.
     */
    public void SharingToSocialMedia(String str){
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, MainActivity.getShareMessage(getActivity().getBaseContext(), true));
        if (checkAppInstall(str))
        {
            sharingIntent.setPackage(str);
            // NEW_TASK is required because the intent is started from the base context, not from
            // an activity.
            sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().getBaseContext().startActivity(sharingIntent);
        }
        else
        {
            Toast.makeText(getActivity().getBaseContext(),"Install application first",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true when the package manager knows the given package name. A NameNotFoundException
     * means it is not installed, and that case falls through to false.
     */
    private boolean checkAppInstall(String uri) {
        PackageManager pm = getActivity().getBaseContext().getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.fbb:  //fb
                // canShow reports whether the SDK can present a link-share dialog. If it cannot, a
                // toast is shown using settingsActivity.cn as its context.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=itech.innovation.ltd.isecure");
                    // This path passes false to getShareMessage, while the plain-text shares pass
                    // true. The text becomes the quote shown with the store link and the hashtag.
                    String message =  MainActivity.getShareMessage(getActivity().getBaseContext(),false);
                    ShareHashtag shareHashtag = new ShareHashtag.Builder()
                            .setHashtag("#iSecure")
                            .build();
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentUrl(uri)
                            .setQuote(message)
                            .setShareHashtag(shareHashtag)
                            .build();
                    ShareDialog.show(getActivity(), linkContent);
                } else
                    Toast.makeText(settingsActivity.cn,"Sharing is not allowed by facebook.", Toast.LENGTH_SHORT).show();
                break;
            case R.id.mess:  //messenger
                // Each remaining button passes its target app's package name, which is checked for
                // installation before the share intent is sent.
                SharingToSocialMedia("com.facebook.orca");
                break;
            case R.id.wpp:   //watsapp
                SharingToSocialMedia("com.whatsapp");
                break;
            case R.id.inss:   //instagram
                SharingToSocialMedia("com.instagram.android");
                break;
            case R.id.twitt:  //twitter
                SharingToSocialMedia("com.twitter.android");
                break;
        }
    }
}
