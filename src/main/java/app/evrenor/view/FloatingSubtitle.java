/*
 * Shows one TextView as an overlay window above other apps and lets the user drag it;
 * ScreenTranslator writes translations into it through getTextView. show builds the view with the
 * text size, color and vertical offset given to the constructor and adds it to the WindowManager;
 * hide removes it and clears textView. Adding an overlay window needs the draw-over-other-apps
 * permission.
 */
package app.evrenor.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.evrenor.R;

public class FloatingSubtitle {
    private WindowManager windowManager;
    private TextView textView;
    private  int textSize;
    private int textColor;
    private int offsetY;

    private Context context;
    public FloatingSubtitle(Context context, int textSize, int textColor, int offsetY) {
        this.context = context;
        this.textSize=textSize;
        this.textColor=textColor;
        this.offsetY=offsetY;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    }
    /**
     * Does nothing while textView is null.
     */
    public void hide(){
        if(textView!=null){
            windowManager.removeView(textView);
            textView=null;
        }

    }

    /**
     * Null before show and after hide, so callers check it before setting text.
     */
    public TextView getTextView() {
        return textView;
    }

    public void show(){
        textView=new TextView(context);
        textView.setText("there will be show native subtile");
        textView.setTextSize(textSize);
        textView.setTextColor(textColor);
        Log.e("aaaaa",String.valueOf(textView.getWidth()));
        // TYPE_APPLICATION_OVERLAY is required from Android O; older versions use TYPE_PHONE.
        int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;

        // The window wraps its text and is not focusable, so key input keeps going to the app
        // underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);

        params.x = 0;
        params.y = offsetY; // 设置悬浮窗的垂直位置



        windowManager.addView(textView, params);

        // isMove 0 marks a new drag, and x and y then record where the window started. Each move
        // adds a third of the finger's offset from the down point: 61.7 pixels right truncates to
        // 61 and moves the window 20. On ACTION_UP, a window that moved more than 20 pixels on
        // either axis from that start resets isMove, so the next drag records a fresh start.
        textView.setOnTouchListener(new View.OnTouchListener() {
            float downX, downY;
            int x,y;
            int isMove=0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                float tx = event.getX();
                float ty = event.getY();
                if (isMove==0) {
                    x=params.x;
                    y=params.y;
                }
                if (action == MotionEvent.ACTION_DOWN) {
                    // 记录触摸的位置
                    downX = tx;
                    downY = ty;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    // 更新悬浮窗的位置
                    params.x += (int) (tx - downX) / 3;
                    params.y += (int) (ty - downY) / 3;
                    isMove=1;
                    windowManager.updateViewLayout(textView, params);

                }else if(action == MotionEvent.ACTION_UP){
                    int curX=params.x;
                    int curY=params.y;
                    if(Math.abs(x-curX)>20||Math.abs(y-curY)>20){
                        isMove=0;
                    }
                }

                // Returning false leaves each event to the TextView's own handling as well.
                return false;
            }
        });
    }
}
