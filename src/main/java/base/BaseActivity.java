package base;

import android.support.v7.app.AppCompatActivity;

/* Base of the app's support-library activities */
public class BaseActivity extends AppCompatActivity {
}
