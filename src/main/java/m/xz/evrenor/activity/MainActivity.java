/*
 * Activity that only shows the activity_main layout.
 */
package m.xz.evrenor.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.evrenor.R;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

    }
}
