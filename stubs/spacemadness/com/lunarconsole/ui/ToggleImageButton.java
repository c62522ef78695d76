// Small working stand-in for the console UI's ToggleImageButton (spacemadness.com.lunarconsole.ui),
// which no registry serves: an image button that flips its on state on each click.
package spacemadness.com.lunarconsole.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import app.ui.toggle.ToggleImageClickListener;

public class ToggleImageButton extends ImageButton {
    private boolean on;

    public ToggleImageButton(Context context) {
        this(context, null);
    }

    public ToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new ToggleImageClickListener(this));
    }

    public boolean isOn() {
        return on;
    }

    /** The on state shows as the selected state, so a selector drawable pictures it. */
    public void setOn(boolean on) {
        this.on = on;
        setSelected(on);
    }
}
