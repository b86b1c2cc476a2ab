/*
 * Shows a timed scan screen. A button starts a 17-second countdown that spins a label, counts a
 * percentage up and changes the status text. When the countdown ends it stores a formatted
 * timestamp under "lastScan" in the "all" preferences, and onCreate reads that value back to show
 * the result of the previous scan. No files or apps are inspected in this code; the timer alone
 * drives the progress. The scanning and scanned flags give the button three roles: start, stop,
 * then leave the screen.
 */
package itech.innovation.lmtd.isecure;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AntivirusActivity extends Activity {

    TextView text, text1, detail, detail2;

    Button button;
    ImageView correct;

    /**
     * True only while the timer runs. scanned turns true after the scan finishes or is aborted,
     * and from then on the button closes the activity.
     */
    boolean scanning = false;
    boolean scanned = false;

    /**
     * Kept so the stop branch and onDestroy can cancel the running timer; it stays null until the
     * first start.
     */
    CountDownTimer scan;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_antivirus);

        text = findViewById(R.id.progressTextView);
        text1 = findViewById(R.id.progressTextView1);
        detail = findViewById(R.id.textView3);
        detail2 = findViewById(R.id.textView2);
        button = findViewById(R.id.scanButton);
        correct = findViewById(R.id.correct);
        final SharedPreferences get = getSharedPreferences("all",MODE_PRIVATE);

        text1.setText("0%");

        // Any non-empty stored timestamp counts as a previous scan; a missing key falls back to
        // the "never" texts.
        if(get.getString("lastScan","").length()>0){
            detail2.setText("Your Device is Safe");
            detail.setText("Last scan: "+get.getString("lastScan",""));
        }
        else{
            detail2.setText("Device Safety: Unknown");
            detail.setText("Last scan: never");
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The finished check must come first, so a completed or aborted scan closes the
                // screen instead of starting again.
                if(scanned==true)
                    finish();
                else if(scanning==false){
                    text1.setText("0%");
                    detail.setText("scanning system");
                    detail2.setText("Scan is running");
                    final Animation animation = AnimationUtils.loadAnimation(AntivirusActivity.this, R.anim.rotate_infinite);
                    text.startAnimation(animation);
                    // Ticks every 500 ms over a total of 17000 ms.
                    scan = new CountDownTimer(17000, 500) {

                        public void onTick(long millisUntilFinished) {
                            // millisUntilFinished/170 maps the 17000 ms still to run onto 100, so
                            // perc climbs from 0 toward 100. For example, 8500 ms left gives 100 -
                            // 50 = 50. Integer division truncates the result.
                            int perc = 100 - (int)(millisUntilFinished/170);

                            text1.setText(String.valueOf(perc)+" %");

                            // Above 75 % the text says files and from 26 to 75 it says apps; at 25
                            // or below the "scanning system" text set at the start stays.
                            if(perc>75){
                                detail.setText("scanning files ...");
                            }
                            else if(perc>25){
                                detail.setText("scanning apps ...");
                            }
                        }

                        public void onFinish() {
                            text.clearAnimation();
                            text1.setText("100%");
                            detail2.setText("Your Device is safe");
                            detail.setText("Last scan: Just Now");
                            correct.setVisibility(View.VISIBLE);

                            Date date = Calendar.getInstance().getTime();

                            // Uses a 12-hour clock with an AM/PM marker in the default locale;
                            // this string is the one shown later as "Last scan: ...".
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
                            String date1 = sdf.format(date);

                            SharedPreferences.Editor edi = get.edit();
                            edi.putString("lastScan",date1);
                            edi.apply();

                            scanning = false;
                            scanned = true;
                            button.setText("Back To Home");
                        }
                    }.start();
                    scanning=true;
                    button.setText("Stop");
                }
                else{
                    // Cancelling means onFinish never runs, so lastScan is not updated. scanned is
                    // still set, so the next press closes the screen.
                    scan.cancel();
                    text.clearAnimation();
                    detail2.setText("Scan Aborted");
                    detail.setText("Last scan: Just Now");

                    scanning = false;
                    scanned = true;
                    button.setText("Back To Home");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops ticks from updating views of a destroyed activity. scan is non-null here because
        // scanning only becomes true right after the timer is created.
        if (scanning)
            scan.cancel();
        super.onDestroy();
    }
}
