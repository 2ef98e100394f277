/*
 * Robolectric tests, using native graphics so drawing makes real pixels, for ColorPickerView and
 * the screens that hold it. A helper draws the picker into an off-screen bitmap and sends one
 * touch down. Each test then reads the picked colour from the picker or from the settings preview
 * text and compares it channel by channel with a tolerance, checks the listener callbacks, or
 * rebuilds the settings screen from a saved state that went through a parcel. Expected colours
 * follow the bar: red near both ends and cyan at its midpoint.
 */
package app.evrenor.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.evrenor.R;
import m.xz.evrenor.activity.MainActivity;
import m.xz.evrenor.activity.ParamSettActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPickerViewTest {
    /** Draws the picker as the screen does, then touches it at x, y. */
    private static int pick(ColorPickerView picker, float x, float y) {
        // The bitmap takes the picker's laid-out size, so the picker must already be laid out; a
        // zero width or height would make createBitmap throw.
        picker.draw(new Canvas(Bitmap.createBitmap(picker.getWidth(), picker.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, with the same down and event time, and the tests expect that
        // alone to set the colour.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        return picker.getColor();
    }

    /**
     * Compares red, green and blue separately, each on its 0–255 scale, with a tolerance of 12,
     * ignores alpha, and prints both colours in hex on failure. For example 0xff00f4ff still
     * passes for cyan, since 255 − 244 = 11.
     */
    private static void assertColor(int expected, int actual) {
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        assertEquals(message, Color.red(expected), Color.red(actual), 12);
        assertEquals(message, Color.green(expected), Color.green(actual), 12);
        assertEquals(message, Color.blue(expected), Color.blue(actual), 12);
    }

    @Test
    public void touchingTheBarColoursThePreview() {
        ParamSettActivity activity = Robolectric.buildActivity(ParamSettActivity.class).setup().get();
        ColorPickerView picker = activity.findViewById(R.id.color_picker);
        TextView preview = activity.findViewById(R.id.preview_text);
        // Half the picker's height lies across the bar, so only x chooses the colour in the picks
        // below.
        int y = picker.getHeight() / 2;
        // The bar runs from 24 to 396 on the 420 px wide picker.
        pick(picker, 26, y);
        // 26 is 2 px into the bar that starts at 24, so red is expected; 210 = (24 + 396) / 2 is
        // the midpoint and gives cyan; 394 is 2 px before the end and gives red again, so both
        // ends of the bar meet at the same colour.
        assertColor(Color.RED, preview.getCurrentTextColor());
        pick(picker, 210, y);
        assertColor(Color.CYAN, preview.getCurrentTextColor());
        pick(picker, 394, y);
        assertColor(Color.RED, preview.getCurrentTextColor());
    }

    @Test
    public void verticalPickerFromXmlPicksAlongItsHeight() {
        // Builds the picker from an attribute set instead of a layout, so the two-argument
        // constructor must read the orientation attribute itself.
        ColorPickerView picker = new ColorPickerView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.colorPickerOrientation, "vertical").build());
        // The bar now runs down the 420 px height, and the y values below reuse the horizontal
        // test's 26 and 210.
        picker.measure(View.MeasureSpec.makeMeasureSpec(70, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(420, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 70, 420);
        assertColor(Color.RED, pick(picker, 35, 26));
        assertColor(Color.CYAN, pick(picker, 35, 210));
        // Across the bar only the position along it counts.
        assertColor(Color.CYAN, pick(picker, 5, 210));
    }

    @Test
    public void aTouchStartsTrackingOnDownAndStopsOnUp() {
        ColorPickerView picker = new ColorPickerView(RuntimeEnvironment.getApplication(), null);
        // measure(0, 0) passes UNSPECIFIED specs in both directions, and layout then fixes the
        // size at 420 by 70.
        picker.measure(0, 0);
        picker.layout(0, 0, 420, 70);
        List<String> events = new ArrayList<>();
        // The listener records only the start and stop callbacks, so the list holds their order;
        // colour changes are ignored.
        picker.setOnColorPickerChangeListener(new ColorPickerView.OnColorPickerChangeListener() {
            @Override
            public void onColorChanged(ColorPickerView view, int color) {
            }

            @Override
            public void onStartTrackingTouch(ColorPickerView view) {
                events.add("start");
            }

            @Override
            public void onStopTrackingTouch(ColorPickerView view) {
                events.add("stop");
            }
        });
        long now = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 35, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 35, 0));
        // A down and then an up at the same point must give exactly one start followed by one
        // stop.
        assertEquals(Arrays.asList("start", "stop"), events);
    }

    @Test
    public void thePickedPlaceOutlivesTheProcessThroughSavedState() {
        // The controller is kept so the first screen's state can be saved after a pick at the
        // bar's midpoint.
        ActivityController<ParamSettActivity> first = Robolectric.buildActivity(ParamSettActivity.class).setup();
        ColorPickerView picker = first.get().findViewById(R.id.color_picker);
        pick(picker, 210, picker.getHeight() / 2);
        Bundle saved = new Bundle();
        first.saveInstanceState(saved);
        // The system keeps the state as a parcel while the process is gone.
        Parcel parcel = Parcel.obtain();
        // Writing the bundle to a parcel and reading it back sends every saved value through
        // parcelling, so state held only in memory would not come back.
        saved.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start.
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);

        ParamSettActivity second = Robolectric.buildActivity(ParamSettActivity.class).setup(restored).get();
        ColorPickerView again = second.findViewById(R.id.color_picker);
        // The restored picker is drawn, as pick does, before its colour is read.
        again.draw(new Canvas(Bitmap.createBitmap(again.getWidth(), again.getHeight(), Bitmap.Config.ARGB_8888)));
        assertColor(Color.CYAN, again.getColor());
    }

    @Test
    public void mainActivityOpensItsLayout() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Expects the content view's first child to be a group whose first child is the title
        // text.
        TextView title = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(activity.getString(R.string.app_name), title.getText().toString());
    }
}
