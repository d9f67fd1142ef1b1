package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of the app's screens; fragments reach the action bar and fragment manager through
 * it (getSupportActionBar, getSupportFragmentManager).
 */
public class HostActivity extends AppCompatActivity {
}
