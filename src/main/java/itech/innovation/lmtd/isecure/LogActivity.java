/*
 * Shows a running on-screen log while the activity exists. addText appends a timestamped line to
 * the TextView held in static fields. When no instance is alive, addText writes to Android's log
 * under the tag "shareLocation" instead.
 */
package itech.innovation.lmtd.isecure;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogActivity extends AppCompatActivity {

    public static LogActivity cn;

    public static TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);

        cn = this;

        text = findViewById(R.id.text);
    }

    @Override
    protected void onDestroy() {
        // Clearing both statics is what makes later addText calls fall back to Log.e instead of
        // writing to a destroyed view.
        cn = null;
        text = null;
        super.onDestroy();
    }

    public static void addText(String s) {
        if(cn!=null) {
            String prev = text.getText().toString();
            // Yields a prefix such as "14: 05: 09 : " before each message.
            SimpleDateFormat sdf = new SimpleDateFormat("HH: mm: ss : ");
            String current = sdf.format(new Date());

            String new0 = prev + "\n" + current + s;

            text.setText(new0);

        } else {
            Log.e("shareLocation", s);
        }
    }
}
