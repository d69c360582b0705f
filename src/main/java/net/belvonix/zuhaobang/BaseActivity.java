/*
 * Base activity that logs lifecycle events and gives subclasses a window hook. onCreate calls
 * configureWindow before super.onCreate, so window features such as the no-title request in
 * setFullScreen are applied before any content view exists.
 */
package net.belvonix.zuhaobang;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    private void logLifecycle(String event) {
        String className = getClass().getSimpleName();
        new StringBuilder().append(event).append(": ").append(className);
    }
    protected void setFullScreen() {
        // requestWindowFeature only works before content is added, which is why setFullScreen is
        // meant to be called from configureWindow.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        // Lays content out behind a transparent status bar and asks for dark status-bar icons.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logLifecycle("onCreate");
        configureWindow();
        super.onCreate(savedInstanceState);
    }

    /**
     * Does nothing by default; override it to change the window before the activity is created.
     */
    protected void configureWindow() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logLifecycle("onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        logLifecycle("onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        logLifecycle("onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        logLifecycle("onStop");
    }

}
