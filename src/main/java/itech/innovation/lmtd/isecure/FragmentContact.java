/*
 * Inflates the contact screen, styles its labels with the bundled aqua_group font, and makes one
 * text view open the privacy policy page. The name, phone, website and email2 labels are bold,
 * while the faul labels and email3 use the regular style. Tapping email3 sends an ACTION_VIEW
 * intent for the policy address, which the system hands to an app that can show it.
 */
package itech.innovation.lmtd.isecure;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FragmentContact extends Fragment {



    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_fragment_contact, container, false);
        // One Typeface instance is loaded here and reused for every label below.
        Typeface type = ResourcesCompat.getFont(getActivity().getBaseContext(),R.font.aqua_group);
        TextView name=view.findViewById(R.id.name);
        name.setTypeface(type,Typeface.BOLD);
        TextView name1=view.findViewById(R.id.name1);
        name1.setTypeface(type,Typeface.BOLD);
        TextView name2=view.findViewById(R.id.name2);
        name2.setTypeface(type,Typeface.BOLD);
        TextView ctphone=view.findViewById(R.id.ctphone);
        ctphone.setTypeface(type,Typeface.BOLD);
        TextView kolphone=view.findViewById(R.id.kolphone);
        kolphone.setTypeface(type,Typeface.BOLD);
        TextView faul=view.findViewById(R.id.faul);
        // The faul labels and email3 use the font without bold styling.
        faul.setTypeface(type);
        TextView faul1=view.findViewById(R.id.faul1);
        faul1.setTypeface(type);
        TextView faul2=view.findViewById(R.id.faul2);
        faul2.setTypeface(type);
        TextView website=view.findViewById(R.id.website);
        website.setTypeface(type,Typeface.BOLD);
        TextView email2=view.findViewById(R.id.email2);
        email2.setTypeface(type,Typeface.BOLD);
        TextView email3=view.findViewById(R.id.email3);
        email3.setTypeface(type);
        // email3 is the only view here that reacts to a tap.
        email3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent n=new Intent(Intent.ACTION_VIEW, Uri.parse("http://privacy-site.example/privecyPolicy.php"));
                // startActivity is called on the activity's base context, which is not an
                // Activity, and Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity
                // from such a context.
                n.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().getBaseContext().startActivity(n);
            }
        });
        return  view;
    }

}
