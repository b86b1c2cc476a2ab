/*
 * Inflates the analysis layout and sets its three heading TextViews to the bundled aqua_group font
 * in bold. Unlike the other fragments here, it extends the framework android.app.Fragment rather
 * than the support-library one.
 */
package itech.innovation.lmtd.isecure;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FragmentAnalysis extends Fragment {



    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_analysis, container, false);
        TextView head1=view.findViewById(R.id.hdd);
        TextView head2=view.findViewById(R.id.hdd1);
        TextView head3=view.findViewById(R.id.hdd2);
        // The font is loaded through the activity's base context each time the view is created.
        Typeface typeface = ResourcesCompat.getFont(getActivity().getBaseContext(),R.font.aqua_group);
        head1.setTypeface(typeface,Typeface.BOLD);
        head2.setTypeface(typeface,Typeface.BOLD);
        head3.setTypeface(typeface,Typeface.BOLD);
        return view;
    }

}
