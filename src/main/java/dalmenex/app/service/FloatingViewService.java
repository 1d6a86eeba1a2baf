/*
 * Shows a draggable overlay window with a review suggestion. onCreate inflates the layout once,
 * adds it to the WindowManager and wires the buttons and the touch handler; onStartCommand only
 * puts each new suggestion into the text view. The window switches between a collapsed view and an
 * expanded container: a tap on the collapsed widget expands it, the expanded close button
 * collapses it again, and the other close button stops the service. onDestroy removes the window,
 * so stopping the service is what takes the overlay off the screen.
 */
package dalmenex.app.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import dalmenex.app.R;

public class FloatingViewService extends Service {

    private WindowManager windowManager;
    private View floatingView;
    String suggestion;
    TextView suggestionView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Expects an intent carrying a "reviewSuggestion" extra; a sticky restart redelivers none.
        // onCreate has already run, so suggestionView is set.
        if (intent != null) {
            suggestion = (String) intent.getExtras().get("reviewSuggestion");
            suggestionView.setText(suggestion);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater inflater = LayoutInflater.from(this);
        floatingView = inflater.inflate(R.layout.layout_floating_widget, null);

        suggestionView = floatingView.findViewById(R.id.suggestionTextTV);

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With TOP|LEFT gravity, params.x and params.y are offsets from the top-left corner, so
        // drag deltas can be added to them directly; the widget starts 100 px below the top.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 100;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(floatingView, params);

        final View collapseView = floatingView.findViewById(R.id.collapse_view);
        final View expandedContainer = floatingView.findViewById(R.id.expanded_container);

        ImageView closeBtn = floatingView.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSelf();
            }
        });

        ImageView closeBtnExpanded = floatingView.findViewById(R.id.close_btn_expanded);
        closeBtnExpanded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collapseView.setVisibility(View.VISIBLE);
                expandedContainer.setVisibility(View.GONE);
            }
        });

        floatingView.findViewById(R.id.root_container).setOnTouchListener(new View.OnTouchListener() {
            // Window position and raw touch point saved at ACTION_DOWN; every MOVE is measured
            // from them rather than from the previous event.
            private int paramX, paramY;
            private float touchedX, touchedY;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        paramX = params.x;
                        paramY = params.y;

                        // Raw coordinates are screen-based, so they stay steady while the window
                        // moves under the finger, which view-relative getX/getY would not.
                        touchedX = motionEvent.getRawX();
                        touchedY = motionEvent.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        int xDiff = (int) (motionEvent.getRawX() - touchedX);
                        int yDiff = (int) (motionEvent.getRawY() - touchedY);
                        // A release close to the press point counts as a tap and expands the widget
                        if (Math.abs(xDiff) < 10 && Math.abs(yDiff) < 10 && isCollapsed()) {
                            collapseView.setVisibility(View.GONE);
                            expandedContainer.setVisibility(View.VISIBLE);
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        params.x = paramX + (int) (motionEvent.getRawX() - touchedX);
                        params.y = paramY + (int) (motionEvent.getRawY() - touchedY);
                        // Each move applies the total offset since the press: a press with the
                        // window at (0, 100) and a move of (+40, +25) puts it at (40, 125).
                        windowManager.updateViewLayout(floatingView, params);
                        return true;
                }

                // Other actions, such as a cancel, are not consumed.
                return false;
            }
        });
    }

    private boolean isCollapsed() {
        // A missing view counts as collapsed.
        return floatingView == null || floatingView.findViewById(R.id.collapse_view).getVisibility() == View.VISIBLE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The window is removed only when it was added; onCreate sets floatingView before addView.
        if (floatingView != null)
            windowManager.removeView(floatingView);
    }
}
