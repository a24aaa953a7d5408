package services;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import in.syvovo.doctorcphlebotomists.R;

/**
 * Shows the app icon as a bubble over other apps (the maps navigation) while it runs. A tap
 * brings the app back to the front and ends the service. Repeat starts keep the one bubble made
 * in onCreate.
 */
public class FloatingIcon extends Service {

    private WindowManager windowManager;
    private ImageView floatingIcon;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        floatingIcon = new ImageView(this);
        floatingIcon.setImageResource(R.mipmap.ic_launcher);

        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.y = 100;

        floatingIcon.setOnClickListener(v -> {
            // The launch intent brings the app's existing task forward instead of starting anew.
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            windowManager.removeView(floatingIcon);
            floatingIcon = null;
            stopSelf();
        });
        windowManager.addView(floatingIcon, params);
    }

    @Override
    public void onDestroy() {
        if (floatingIcon != null) {
            windowManager.removeView(floatingIcon);
        }
        super.onDestroy();
    }
}
