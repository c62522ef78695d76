package app.ui.toggle;

import android.view.View;

import spacemadness.com.lunarconsole.ui.ToggleImageButton;

public class ToggleImageClickListener implements View.OnClickListener {
    public final ToggleImageButton button;

    public ToggleImageClickListener(ToggleImageButton button) {
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        // Each click inverts the state of the button fixed at construction, read through
        // ToggleImageButton.isOn.
        button.setOn(!button.isOn());

    }
}
