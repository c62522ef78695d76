/*
 * Click listener that inverts the on state of the ToggleButton given at construction.
 */
package app.ui.toggle;

import android.view.View;

public class ToggleClickListener implements View.OnClickListener {
    public final ToggleButton toggle;

    public ToggleClickListener(ToggleButton toggle) {
        this.toggle = toggle;
    }

    @Override
    public void onClick(View v) {
        // The clicked view v is ignored.
        toggle.setOn(!ToggleButton.isOn(toggle));
    }
}
