/*
 * Button that flips a public on flag each time it is clicked, through a ToggleClickListener
 * installed by every constructor.
 */
package app.ui.toggle;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ToggleButton extends Button {

    public interface OnStateChangeListener {

    }

    public boolean on;

    public ToggleButton(Context context) {
        super(context);
        setupClickListener();
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClickListener();
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupClickListener();
    }

    @TargetApi(21)
    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupClickListener();
    }

    /**
     * Final because the constructors call it, and an override would run before subclass fields are
     * set.
     */
    public final void setupClickListener() {
        setOnClickListener(new ToggleClickListener(this));
    }

    /**
     * Returns null in every case, and the setter below stores nothing.
     */
    public OnStateChangeListener getOnStateChangeListener() {
        return null;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {

    }

    public static boolean isOn(ToggleButton button) {
        return button.on;
    }

    /**
     * Assigns only when the value differs, so setting the same value again does nothing.
     */
    public void setOn(boolean on) {
        if (this.on != on) {
            this.on = on;
        }
    }
}
