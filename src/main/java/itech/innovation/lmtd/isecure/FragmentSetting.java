/*
 * Builds the settings screen: it applies a bundled font to the labels and wires rows that open the
 * PIN screen, the registration screen in change or reset mode, the store pages, and logout. Every
 * navigation intent here that uses the base context carries NEW_TASK. Logout clears the "all"
 * preferences that the other screens read user data from. It also unsubscribes from the messaging
 * topic named after the stored phone number, then returns to startActivity and finishes the host
 * activity.
 */
package itech.innovation.lmtd.isecure;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

public class FragmentSetting extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmnet_setting, container, false);
        // Declared final so the click listeners below can read the stored pin when they are
        // clicked.
        final SharedPreferences prefs = getActivity().getBaseContext().getSharedPreferences(
                "all", Context.MODE_PRIVATE);
        TextView pinText = view.findViewById(R.id.t3);
        // The pin label and the changePin row behave the same way, and both open the PIN screen.
        pinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity().getBaseContext(), pinActivity.class);
                // A stored pin longer than 2 characters opens the PIN screen in "change" mode
                // through the STRING_I_NEED extra. With no pin, the default "" has length 0 and
                // the extra is left out.
                if (prefs.getString("pin", "").length() > 2)
                    intent.putExtra("STRING_I_NEED", "change");
                // NEW_TASK is needed because the activity is started from the base context, not
                // from the activity itself.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().getBaseContext().startActivity(intent);
            }
        });
        Typeface aqua = ResourcesCompat.getFont(getActivity().getBaseContext(), R.font.aqua_group);
        LinearLayout playStoreLayout = view.findViewById(R.id.playstore);
        ((TextView) view.findViewById(R.id.textView0)).setTypeface(aqua);
        ((TextView) view.findViewById(R.id.textView1)).setTypeface(aqua);
        ((TextView) view.findViewById(R.id.textView3)).setTypeface(aqua);
        ((TextView) view.findViewById(R.id.textView4)).setTypeface(aqua);
        ((TextView) view.findViewById(R.id.textView9)).setTypeface(aqua);
        ((TextView) view.findViewById(R.id.virus)).setTypeface(aqua);
        ((TextView) view.findViewById(R.id.virus1)).setTypeface(aqua);
        ((TextView) view.findViewById(R.id.virus3)).setTypeface(aqua);
        ((TextView) view.findViewById(R.id.virus4)).setTypeface(aqua);
        ((TextView) view.findViewById(R.id.virus9)).setTypeface(aqua);
        ((TextView) view.findViewById(R.id.t5)).setTypeface(aqua);
        ((TextView) view.findViewById(R.id.t6)).setTypeface(aqua);
        ((TextView) view.findViewById(R.id.t7)).setTypeface(aqua);
        ((TextView) view.findViewById(R.id.t8)).setTypeface(aqua);
        RelativeLayout logout = view.findViewById(R.id.logout);
        RelativeLayout giveStar = view.findViewById(R.id.giveStar);
        RelativeLayout change = view.findViewById(R.id.changePassword);
        RelativeLayout forget = view.findViewById(R.id.forgetPassword);
        RelativeLayout pin = view.findViewById(R.id.changePin);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs = getActivity().getBaseContext().getSharedPreferences(
                        "all", Context.MODE_PRIVATE);
                // The number is read before the clear below, since the clear removes it. The topic
                // name is the number without its plus sign, or the literal "invalid" when no
                // number is stored.
                String mobileString = prefs.getString("mobile", "invalid");
                mobileString = mobileString.replace("+", "");
                // apply() writes to disk in the background, but the clear takes effect in memory
                // at once, so later reads see empty preferences.
                prefs.edit().clear().apply();
                FirebaseMessaging.getInstance().unsubscribeFromTopic(mobileString);
                Intent intent = new Intent(getActivity().getBaseContext(), startActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().getBaseContext().startActivity(intent);
                // Finishing the host activity means the back button cannot return to settings
                // after logout.
                getActivity().finish();
            }
        });
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity().getBaseContext(), RegisterActivity.class);
                // RegisterActivity is told which mode to open through the "extra" key: "change"
                // here and "reset" for the forgotten-password row.
                intent.putExtra("extra","change");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().getBaseContext().startActivity(intent);
            }
        });
        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity().getBaseContext(), RegisterActivity.class);
                intent.putExtra("extra","reset");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().getBaseContext().startActivity(intent);
            }
        });
        giveStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tries the market: URI first. If no app handles it, the ActivityNotFoundException
                // branch opens the store web page for the same id instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+"itech.innovation.limited.isecure")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+"itech.innovation.limited.isecure")));
                }
            }
        });
        // Same pin check and mode extra as the pin label above.
        pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity().getBaseContext(), pinActivity.class);
                if (prefs.getString("pin", "").length() > 2)
                    intent.putExtra("STRING_I_NEED", "change");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().getBaseContext().startActivity(intent);
            }
        });
        playStoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Uses the same market-first, web-fallback order as the rating row, but each
                    // row builds its URI from its own id string.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+"itech.innovation.ltd.isecure")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+"itech.innovation.ltd.isecure")));
                }
            }
        });

        return view;
    }
}
